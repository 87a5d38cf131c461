/*
 * Exercises UpdateTime. An updater picks a new time in the picker, and the stored SalahTime, its
 * updater email, its seconds timestamp and MainActivity's display all follow. The other tests
 * cover users who are turned away, an updater removed while the screen is open, no chosen masjid,
 * a masjid with no updater map, and no signed-in user.
 */
package ml.afaan.salahtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // Opened from MainActivity's drawer so home keeps listening, and its asr label can be
        // checked after the write.
        UpdateTime screen = Robolectric.buildActivity(UpdateTime.class, select(home, R.id.nav_update)).setup().get();
        idle();
        assertEquals("Masjid Noor", text(screen, R.id.lbl_masjid_name));
        assertEquals("12 Park Road, Leeds, England, UK", text(screen, R.id.lbl_masjid_address));
        assertEquals("04:30PM", text(screen, R.id.tm_asr));

        click(screen, R.id.tm_asr);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 13:05 on the 24-hour clock becomes "01:05PM".
        picker.updateTime(13, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("01:05PM", text(screen, R.id.tm_asr));
        assertEquals("Time updated successfully!", ShadowToast.getTextOfLatestToast());
        SalahTime stored = read("masjids/" + key + "/asr").getValue(SalahTime.class);
        assertEquals("01:05PM", stored.asString());
        assertEquals(UPDATER, stored.getUpdated_by());
        // updated_at is in seconds, hence the millisecond clock is divided by 1000. The 60-second
        // margin allows for slow runs.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - stored.getUpdated_at()) < 60);
        // MainActivity's label changed too, so it follows the database rather than reading it
        // once.
        assertEquals("01:05PM", text(home, R.id.st_asr));

        click(screen, R.id.tm_zuhr);
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 12 is noon and must show as 12:30PM, not 00:30PM.
        picker.updateTime(12, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("12:30PM", text(screen, R.id.tm_zuhr));
        assertEquals("12:30PM", read("masjids/" + key + "/zuhr").getValue(SalahTime.class).asString());
        click(screen, R.id.tm_zuhr);
        // Reopening the picker starts at hour 12, so the stored 12 PM maps back to hour-of-day 12
        // rather than 0 or 24.
        assertEquals(12, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
    }

    @Test
    public void turnsAwayOtherAndUnverifiedUsers() {
        String key = storeMasjid("Masjid Noor");
        chooseMasjid(key);
        signIn(UNVERIFIED);
        UpdateTime unverified = start(UpdateTime.class);
        assertTrue(ShadowToast.showedToast("Please verify your email first!"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(unverified.isFinishing());

        signIn(OTHER);
        // Counted before start, so the next assertion proves exactly one new toast and not a
        // repeat.
        int toasts = ShadowToast.shownToastCount();
        UpdateTime other = start(UpdateTime.class);
        assertEquals("You are not authorized to update the time.", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(other.isFinishing());

        signIn(UPDATER);
        UpdateTime dropped = start(UpdateTime.class);
        assertFalse(dropped.isFinishing());
        // Replacing u1 drops UPDATER from the map, and the open screen notices and closes.
        write("masjids/" + key + "/updater_emails/u1", OTHER);
        assertTrue(dropped.isFinishing());
    }

    @Test
    public void handlesNoMasjidNoUpdaterListAndNoUser() {
        signIn(ADMIN);
        // No masjid has been chosen yet, so the screen shows the prompt once instead of times.
        assertEquals(1, prompts(start(UpdateTime.class)));

        String key = storeMasjid("Masjid Noor");
        // Writing null deletes the updater map; the admin is still let in.
        write("masjids/" + key + "/updater_emails", null);
        chooseMasjid(key);
        UpdateTime admin = start(UpdateTime.class);
        assertFalse(admin.isFinishing());
        assertEquals("01:15PM", text(admin, R.id.tm_zuhr));

        FirebaseAuth.getInstance().signOut();
        // Android runs no onStart or onResume once onCreate has called finish().
        UpdateTime signedOut = Robolectric.buildActivity(UpdateTime.class).create().get();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted(signedOut).getComponent().getClassName());
        assertTrue(signedOut.isFinishing());
    }
}
