/*
 * Checks MainActivity's two states and its drawer. With no masjid chosen it shows one prompt in
 * place of the content, and the prompt's button opens SetMasjid. With a masjid chosen it shows the
 * stored name, address and six padded times. The drawer test steps through signed-out, updater,
 * plain user, newly added updater and admin, checking which of login, logout, update and
 * add-updater are visible after each change. It then checks the intents for share, about, add
 * masjid and set masjid.
 */
package ml.afaan.salahtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void showsPromptUntilMasjidIsChosenThenItsTimes() {
        MainActivity home = start(MainActivity.class);
        assertTrue(shown(home.findViewById(R.id.please_set_masjid)));
        assertFalse(shown(home.findViewById(R.id.ll_content_main)));
        assertEquals(1, prompts(home));
        click(home, R.id.btn_set_masjid);
        assertEquals(SetMasjid.class.getName(), nextStarted(home).getComponent().getClassName());

        // The masjid is chosen before a new screen is built, so that screen starts with it.
        chooseMasjid(storeMasjid("Masjid Noor"));
        home = start(MainActivity.class);
        assertTrue(shown(home.findViewById(R.id.ll_content_main)));
        assertEquals("Masjid Noor", text(home, R.id.lbl_masjid_name));
        assertEquals("12 Park Road, Leeds, England, UK", text(home, R.id.lbl_masjid_address));
        // SalahTime(5, 7, "AM") from storeMasjid shows as "05:07AM", with both parts padded to two
        // digits.
        assertEquals("05:07AM", text(home, R.id.st_fajr));
        assertEquals("01:15PM", text(home, R.id.st_zuhr));
        assertEquals("04:30PM", text(home, R.id.st_asr));
        assertEquals("07:02PM", text(home, R.id.st_maghrib));
        assertEquals("08:45PM", text(home, R.id.st_isha));
        assertEquals("01:30PM", text(home, R.id.st_juma));
        // The loading dialog is closed once the data has arrived.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void drawerOffersItemsByRole() {
        String key = storeMasjid("Masjid Noor");
        chooseMasjid(key);
        MainActivity home = start(MainActivity.class);
        // Signed out, so only login shows.
        assertItems(home, true, false, false, false);

        signIn(UPDATER);
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Logged in: " + UPDATER, ((TextView) header.findViewById(R.id.nav_user_email)).getText().toString());
        // UPDATER is in the masjid's updater map, so update shows, while add-updater is kept for
        // the admin.
        assertItems(home, false, true, true, false);

        select(home, R.id.nav_logout);
        assertTrue(ShadowToast.showedToast("Signed out successfully!"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertItems(home, true, false, false, false);
        // The header email label is hidden rather than emptied after sign-out.
        assertFalse(shown(header.findViewById(R.id.nav_user_email)));

        signIn(OTHER);
        // OTHER is signed in but is not an updater yet. The write below adds it under key u2, and
        // the drawer follows without a restart, which shows that the screen listens to the
        // database.
        assertItems(home, false, true, false, false);
        write("masjids/" + key + "/updater_emails/u2", OTHER);
        assertItems(home, false, true, true, false);
        FirebaseAuth.getInstance().signOut();
        signIn(ADMIN);
        // ADMIN is the masjid's admin_email, so every role item shows.
        assertItems(home, false, true, true, true);

        Intent chooser = select(home, R.id.nav_share);
        // Share is wrapped in a chooser whose inner intent, read from EXTRA_INTENT, carries the
        // text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Salah Times - Easily remain up to date"));

        Intent about = select(home, R.id.nav_about);
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(text(aboutScreen, R.id.lbl_about).contains("salah times of your masjid"));
        assertEquals(AddMasjid.class.getName(), select(home, R.id.nav_add_masjid).getComponent().getClassName());
        assertEquals(SetMasjid.class.getName(), select(home, R.id.nav_set_masjid).getComponent().getClassName());
    }

    /**
     * Arguments are in the order login, logout, update, add-updater, and each must match the
     * item's visibility exactly.
     */
    private static void assertItems(MainActivity home, boolean login, boolean logout, boolean update, boolean addUpdater) {
        assertEquals(login, item(home, R.id.nav_login).isVisible());
        assertEquals(logout, item(home, R.id.nav_logout).isVisible());
        assertEquals(update, item(home, R.id.nav_update).isVisible());
        assertEquals(addUpdater, item(home, R.id.nav_add_updater).isVisible());
    }
}
