package ml.afaan.salahtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ml.afaan.salahtimes.models.SalahTime;

public class UpdateTimeTest extends AppTest {

    @Test
    public void updaterSetsATime() {
        String key = storeMasjid("Masjid Noor");
        chooseMasjid(key);
        signIn(UPDATER);
        MainActivity home = start(MainActivity.class);
        UpdateTime screen = Robolectric.buildActivity(UpdateTime.class, select(home, R.id.nav_update)).setup().get();
        idle();
        assertEquals("Masjid Noor", text(screen, R.id.lbl_masjid_name));
        assertEquals("12 Park Road, Leeds, England, UK", text(screen, R.id.lbl_masjid_address));
        assertEquals("04:30PM", text(screen, R.id.tm_asr));

        click(screen, R.id.tm_asr);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(13, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("01:05PM", text(screen, R.id.tm_asr));
        assertEquals("Time updated successfully!", ShadowToast.getTextOfLatestToast());
        SalahTime stored = read("masjids/" + key + "/asr").getValue(SalahTime.class);
        assertEquals("01:05PM", stored.asString());
        assertEquals(UPDATER, stored.getUpdated_by());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - stored.getUpdated_at()) < 60);
        assertEquals("01:05PM", text(home, R.id.st_asr));
    }

    @Test
    public void turnsAwayOtherAndUnverifiedUsers() {
        chooseMasjid(storeMasjid("Masjid Noor"));
        signIn(UNVERIFIED);
        UpdateTime unverified = start(UpdateTime.class);
        assertTrue(ShadowToast.showedToast("Please verify your email first!"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(unverified.isFinishing());

        signIn(OTHER);
        UpdateTime other = start(UpdateTime.class);
        assertEquals("You are not authorized to update the time.", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }
}
