/*
 * Base of the Robolectric screen tests. freshState clears shared singletons before each test, and
 * static helpers sign in, seed the database, set the chosen masjid, build activities and drive
 * views. Helpers that set off callbacks end with idle(), because auth and database callbacks are
 * posted to the main looper and would not run before the next assertion otherwise. Tests call
 * signIn, storeMasjid and chooseMasjid before start when the screen needs that state while it is
 * being created.
 */
package ml.afaan.salahtimes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import ml.afaan.salahtimes.models.Address;
import ml.afaan.salahtimes.models.Masjid;
import ml.afaan.salahtimes.models.SalahTime;

/**
 * Common ground of the screen tests: a new database and sign-in state for each test (the stand-ins
 * keep one of each per process), and the few steps every test takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Accounts signIn can use. Only ADMIN is admin, and only UPDATER is an updater, of masjids
     * made by storeMasjid.
     */
    static final String ADMIN = "amina@salahtimes.example";
    static final String UPDATER = "bilal@salahtimes.example";
    static final String OTHER = "hamza@salahtimes.example";
    static final String UNVERIFIED = "yusuf@salahtimes.example";

    @Before
    public void freshState() throws Exception {
        // Nulls each class's static instance field. FirebaseAuth's getInstance builds a new object
        // when that field is null, so no signed-in user or auth listener from an earlier test
        // survives.
        for (Class<?> stub : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            java.lang.reflect.Field instance = stub.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static void idle() {
        // Runs the tasks already queued on the main looper, so posted listener callbacks are
        // delivered before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in a stand-in account; each password is the name before the @ with "-pass". */
    static void signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, email.split("@")[0] + "-pass");
        idle();
    }

    /** Stores a masjid as AddMasjid does, with ADMIN as its admin and UPDATER listed. */
    static String storeMasjid(String name) {
        DatabaseReference masjids = FirebaseDatabase.getInstance().getReference("masjids");
        // push() is used only to get a fresh key; the record is written by setValue below.
        String key = masjids.push().getKey();
        // Single-digit parts such as 5 and 7 let tests see zero padding, shown as "05:07AM".
        Masjid masjid = new Masjid(name, new Address("UK", "England", "Leeds", "12 Park Road"),
                new SalahTime(5, 7, "AM"), new SalahTime(1, 15, "PM"), new SalahTime(4, 30, "PM"),
                new SalahTime(7, 2, "PM"), new SalahTime(8, 45, "PM"), new SalahTime(1, 30, "PM"));
        masjid.setAdmin_email(ADMIN);
        HashMap<String, String> updaters = new HashMap<>();
        updaters.put("u1", UPDATER);
        masjid.setUpdater_emails(updaters);
        masjids.child(key).setValue(masjid);
        idle();
        return key;
    }

    static void chooseMasjid(String key) {
        // Same file and key that SetMasjid writes on a tap. commit() finishes the write before the
        // next screen is built.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("ml.afaan.salahtimes.preferences", Context.MODE_PRIVATE)
                .edit().putString("masjid_key", key).commit();
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start and resume; idle() then delivers the
        // first callbacks of any listeners registered there.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    static Intent nextStarted(Activity activity) {
        // Takes the oldest started intent the test has not yet consumed; null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static MenuItem item(MainActivity home, int id) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** Chooses a drawer item as the NavigationView does, and returns the screen it starts. */
    static Intent select(MainActivity home, int id) {
        // Calls the handler directly instead of tapping the drawer, then returns the intent it
        // started, or null if it started none.
        home.onNavigationItemSelected(item(home, id));
        idle();
        return nextStarted(home);
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The data at path now, as a listener first gets it. */
    static DataSnapshot read(String path) {
        // A one-slot array, since the anonymous listener cannot assign a local variable. Only the
        // first snapshot is kept, so later changes do not replace it.
        final DataSnapshot[] first = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (first[0] == null) first[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        // Null if the callback did not run during idle().
        return first[0];
    }

    /** How many "please set masjid" prompts stand beside the content. */
    static int prompts(Activity activity) {
        // Counts among the content's siblings, so a prompt added twice gives 2.
        ViewGroup parent = (ViewGroup) activity.findViewById(R.id.ll_content_main).getParent();
        int count = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == R.id.please_set_masjid) count++;
        }
        return count;
    }

    static boolean shown(View view) {
        // A view missing from the layout counts as not shown.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
