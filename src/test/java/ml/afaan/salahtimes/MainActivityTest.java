package ml.afaan.salahtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void showsPromptUntilMasjidIsChosenThenItsTimes() {
        MainActivity home = start(MainActivity.class);
        assertTrue(shown(home.findViewById(R.id.please_set_masjid)));
        assertFalse(shown(home.findViewById(R.id.ll_content_main)));
        click(home, R.id.btn_set_masjid);
        assertEquals(SetMasjid.class.getName(), nextStarted(home).getComponent().getClassName());

        chooseMasjid(storeMasjid("Masjid Noor"));
        home = start(MainActivity.class);
        assertTrue(shown(home.findViewById(R.id.ll_content_main)));
        assertEquals("Masjid Noor", text(home, R.id.lbl_masjid_name));
        assertEquals("12 Park Road, Leeds, England, UK", text(home, R.id.lbl_masjid_address));
        assertEquals("05:07AM", text(home, R.id.st_fajr));
        assertEquals("01:15PM", text(home, R.id.st_zuhr));
        assertEquals("04:30PM", text(home, R.id.st_asr));
        assertEquals("07:02PM", text(home, R.id.st_maghrib));
        assertEquals("08:45PM", text(home, R.id.st_isha));
        assertEquals("01:30PM", text(home, R.id.st_juma));
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
    }
}
