/*
 * Drives LoginActivity with the accounts AppTest signs in. A correct email padded with spaces
 * signs in and updates MainActivity's drawer header and items. A wrong password and a blank
 * password each leave the user signed out, each with its own toast.
 */
package ml.afaan.salahtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void signsInFromTheDrawerAndReturnsHome() {
        MainActivity home = start(MainActivity.class);
        // Built from the intent the drawer's login item started, so home stays alive to receive
        // the auth change.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, select(home, R.id.nav_login)).setup().get();
        type(login, R.id.login_email, " " + OTHER + " ");
        type(login, R.id.login_password, "hamza-pass");
        // OTHER's password under the convention in AppTest.signIn.
        click(login, R.id.btn_login);

        assertTrue(login.isFinishing());
        TextView header = (TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_user_email);
        assertEquals("Logged in: " + OTHER, header.getText().toString());
        assertTrue(item(home, R.id.nav_logout).isVisible());
    }

    @Test
    public void refusesWrongPasswordAndEmptyField() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_email, OTHER);
        type(login, R.id.login_password, "wrong-pass");
        click(login, R.id.btn_login);
        assertEquals("Failed to sign in! Please check your email and password.", ShadowToast.getTextOfLatestToast());

        // Spaces only, so the trimmed password is empty and no sign-in is attempted.
        type(login, R.id.login_password, "   ");
        click(login, R.id.btn_login);
        assertEquals("Please fill in the fields.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }
}
