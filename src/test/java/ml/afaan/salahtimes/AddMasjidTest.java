/*
 * Drives the AddMasjid screen with AppTest's helpers. A verified admin fills the form, and the
 * stored record is read back from the database and then found in SetMasjid's list. The second test
 * checks that blank fields, a signed-out user and an unverified user are each turned away without
 * writing anything.
 */
package ml.afaan.salahtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ml.afaan.salahtimes.models.Masjid;
import ml.afaan.salahtimes.models.SalahTime;

public class AddMasjidTest extends AppTest {

    @Test
    public void verifiedUserAddsMasjid() {
        signIn(ADMIN);
        AddMasjid screen = start(AddMasjid.class);
        fill(screen, "12 Park Road");
        click(screen, R.id.btn_add_masjid);
        assertEquals("Masjid added successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // read("masjids") returns the whole node. Its first child is the only masjid, since each
        // test starts with an empty database.
        DataSnapshot stored = read("masjids").getChildren().iterator().next();
        Masjid masjid = stored.getValue(Masjid.class);
        // The name was typed as " Masjid Noor ", so this also shows that the input is trimmed.
        assertEquals("Masjid Noor", masjid.getName());
        assertEquals("12 Park Road, Leeds, England, UK", masjid.getAddress().asString());
        // A new masjid gets every time, Juma included, as "00:00AM".
        for (SalahTime time : new SalahTime[]{masjid.getFajr(), masjid.getZuhr(), masjid.getAsr(),
                masjid.getMaghrib(), masjid.getIsha(), masjid.getJuma()}) {
            assertEquals("00:00AM", time.asString());
        }
        // Both fields hold the signed-in email rather than a user id.
        assertEquals(ADMIN, masjid.getAdded_by());
        assertEquals(ADMIN, masjid.getAdmin_email());
        assertTrue(masjid.getUpdater_emails().containsValue("admin@salahtimes.example"));

        SetMasjid list = start(SetMasjid.class);
        // The list row's masjidId must equal the key the record was pushed under, since that key
        // is what a tap stores as the chosen masjid.
        assertEquals(stored.getKey(), ((MasjidListItem) ((android.widget.ListView) list.findViewById(R.id.masjid_list)).getAdapter().getItem(0)).masjidId);
    }

    @Test
    public void refusesEmptyFieldsUnverifiedAndSignedOutUsers() {
        // With nobody signed in, the screen starts LoginActivity and finishes itself.
        AddMasjid signedOut = start(AddMasjid.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(signedOut).getComponent().getClassName());
        assertTrue(signedOut.isFinishing());

        signIn(ADMIN);
        AddMasjid screen = start(AddMasjid.class);
        // An extra line of only spaces counts as empty once it is trimmed.
        fill(screen, "   ");
        click(screen, R.id.btn_add_masjid);
        assertEquals("Please fill in the fields.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A null value at masjids means nothing was written.
        assertNull(read("masjids").getValue(Object.class));

        FirebaseAuth.getInstance().signOut();
        signIn(UNVERIFIED);
        AddMasjid unverified = start(AddMasjid.class);
        // The unverified account is signed out and the screen closes.
        assertEquals("Please verify your email first!", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(unverified.isFinishing());
    }

    /**
     * The name carries outer spaces to test trimming; only the extra line differs between the
     * tests.
     */
    private static void fill(AddMasjid screen, String extra) {
        type(screen, R.id.masjid_name, " Masjid Noor ");
        type(screen, R.id.masjid_addr_country, "UK");
        type(screen, R.id.masjid_addr_state, "England");
        type(screen, R.id.masjid_addr_city, "Leeds");
        type(screen, R.id.masjid_addr_extra, extra);
    }
}
