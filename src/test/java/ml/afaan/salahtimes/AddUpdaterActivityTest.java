/*
 * Checks that a masjid's admin sees its current updaters and can add another by email, and that
 * the new updater's drawer then offers the update item. It also checks that a blank email is
 * refused without any write and that a non-admin is turned away. Each test stores one masjid with
 * storeMasjid and picks it through chooseMasjid before starting screens.
 */
package ml.afaan.salahtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import ml.afaan.salahtimes.models.Masjid;

public class AddUpdaterActivityTest extends AppTest {

    @Test
    public void adminAddsUpdaterWhoThenSeesUpdate() {
        String key = storeMasjid("Masjid Noor");
        chooseMasjid(key);
        signIn(ADMIN);
        MainActivity home = start(MainActivity.class);
        // Built from the intent the drawer item started, which also checks that MainActivity
        // routes nav_add_updater to this screen.
        AddUpdaterActivity screen = Robolectric.buildActivity(AddUpdaterActivity.class, select(home, R.id.nav_add_updater)).setup().get();
        idle();
        ListView emails = (ListView) screen.findViewById(R.id.lv_updater_emails);
        // storeMasjid lists exactly one updater, UPDATER, under key u1.
        assertEquals(1, emails.getAdapter().getCount());
        assertEquals(UPDATER, emails.getAdapter().getItem(0));

        // The trailing space checks that the email is trimmed before it is stored.
        type(screen, R.id.updater_email, OTHER + " ");
        click(screen, R.id.btn_add_updater);
        assertEquals("Updater added successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(read("masjids/" + key).getValue(Masjid.class).getUpdater_emails().containsValue(OTHER));

        FirebaseAuth.getInstance().signOut();
        signIn(OTHER);
        // home's listeners run again on the new sign-in and find OTHER in the updater map, so the
        // update item appears without restarting the screen.
        assertTrue(item(home, R.id.nav_update).isVisible());
    }

    @Test
    public void refusesBlankEmailAndNonAdmin() {
        String key = storeMasjid("Masjid Noor");
        chooseMasjid(key);
        signIn(ADMIN);
        AddUpdaterActivity screen = start(AddUpdaterActivity.class);
        type(screen, R.id.updater_email, "  ");
        click(screen, R.id.btn_add_updater);
        assertEquals("Please enter an email ID", ShadowToast.getTextOfLatestToast());
        // Still only the u1 entry.
        assertEquals(1, read("masjids/" + key + "/updater_emails").getValue(HashMap.class).size());
        assertFalse(screen.isFinishing());

        FirebaseAuth.getInstance().signOut();
        signIn(UPDATER);
        AddUpdaterActivity notAdmin = start(AddUpdaterActivity.class);
        assertEquals("You are not authorized to add an updater!", ShadowToast.getTextOfLatestToast());
        assertTrue(notAdmin.isFinishing());
    }
}
