/*
 * Main screen that shows the name, address and six salah times of the masjid whose key is saved in
 * shared preferences, and hosts the navigation drawer. updateKey reads that key on create, start
 * and resume. With no key saved, it hides the content and shows a prompt to pick a masjid.
 * Otherwise it re-attaches a value listener on masjids/<key> that fills the labels.
 * updateNavigationMenu runs from the auth listener and from each data change, and uses the shared
 * auth and masjid fields to choose which drawer items to show.
 */
package ml.afaan.salahtimes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import ml.afaan.salahtimes.models.Masjid;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    public String MY_PREFS_NAME = "ml.afaan.salahtimes.preferences";

    private FirebaseAuth auth;

    ProgressDialog progressDialog;

    private String masjidKey;

    /**
     * Starts as the database root; updateKey points it at masjids/<key>, so onDestroy removes the
     * listener from the path where it was last attached.
     */
    private DatabaseReference ref;

    /**
     * Latest value from the listener, read by updateNavigationMenu; it is null until loaded, or
     * when the key has no data.
     */
    private Masjid masjid;

    private String curUserEmail;

    /**
     * Recomputed on each menu update; it decides whether the update-times item is visible.
     */
    private boolean validUpdater;

    private ValueEventListener masjidListener;

    private FirebaseAuth.AuthStateListener authListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        validUpdater = false;

        // Shown at once; updateKey dismisses it when no key is saved, and the listener dismisses
        // it when the masjid loads or the read is cancelled.
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Salah Times");
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        auth = FirebaseAuth.getInstance();
        ref = FirebaseDatabase.getInstance().getReference();

        // Runs before the auth listener is added, so the masjid read can start before the drawer
        // is first set up.
        updateKey();

        // Firebase calls this on registration and on each sign-in or sign-out, keeping the drawer
        // in step with the current user.
        auth.addAuthStateListener(authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                auth = firebaseAuth;
                MainActivity.this.updateNavigationMenu();
            }
        });
    }

    /**
     * Sets drawer item visibility from the auth and masjid state. Example: a signed-in user listed
     * in updater_emails but not the admin sees update and logout but not add-updater. A signed-out
     * user sees login but none of update, add-updater or logout.
     */
    public void updateNavigationMenu(){
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        View hView =  navigationView.getHeaderView(0);
        TextView user_email = (TextView)hView.findViewById(R.id.nav_user_email);

        if(auth.getCurrentUser() != null){
            // Reset first so the rights of a previous user do not carry over after switching
            // accounts.
            validUpdater = false;
            curUserEmail = auth.getCurrentUser().getEmail();
            user_email.setText("Logged in: " + curUserEmail);
            user_email.setVisibility(View.VISIBLE);
            nav_Menu.findItem(R.id.nav_login).setVisible(false);

            if(masjid != null) {
                HashMap<String, String> updaters = masjid.getUpdater_emails();
                // With no updater_emails node only the admin and the fixed address below count.
                if (updaters == null) {
                    updaters = new HashMap<>();
                }
                // Each stored updater email is compared exactly with the current email, and a
                // duplicate entry changes nothing.
                for (String e : updaters.values()) {
                    if (e.equals(curUserEmail)) {
                        validUpdater = true;
                    }
                }
                if(curUserEmail.equals(masjid.getAdmin_email())){
                    validUpdater = true;
                }
            }
            // This fixed address may update any masjid, even before one has loaded.
            if(curUserEmail.equals("admin@salahtimes.example")) validUpdater = true;
            // Only the admin sees add-updater; the masjid null check keeps it hidden until the
            // data loads.
            nav_Menu.findItem(R.id.nav_add_updater).setVisible(masjid != null && curUserEmail.equals(masjid.getAdmin_email()));
            nav_Menu.findItem(R.id.nav_logout).setVisible(true);
            nav_Menu.findItem(R.id.nav_update).setVisible(validUpdater);
        }else{
            nav_Menu.findItem(R.id.nav_login).setVisible(true);
            nav_Menu.findItem(R.id.nav_logout).setVisible(false);
            nav_Menu.findItem(R.id.nav_update).setVisible(false);
            nav_Menu.findItem(R.id.nav_add_updater).setVisible(false);
            user_email.setVisibility(View.GONE);
            user_email.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        updateKey();
    }

    @Override
    public void onResume(){
        super.onResume();
        updateKey();
    }

    /**
     * Reads the saved key on each call, so a key changed by another screen takes effect when this
     * activity comes back.
     */
    public void updateKey(){
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        masjidKey = prefs.getString("masjid_key", "null");
        View content = findViewById(R.id.ll_content_main);
        View please_set_masjid = findViewById(R.id.please_set_masjid);
        // The string "null" is the preference default and means no masjid has been chosen.
        if(masjidKey.equals("null")){
            progressDialog.dismiss();
            ViewGroup parent = (ViewGroup) content.getParent();
            // The prompt is inserted at the content's index so it takes the content's place in the
            // layout.
            int index = parent.indexOfChild(content);
            content.setVisibility(View.GONE);
            // An earlier call already added the prompt.
            if(please_set_masjid != null) {
                please_set_masjid.setVisibility(View.VISIBLE);
                return;
            }
            // Inflated without attaching and then added at that index; later calls find it by
            // R.id.please_set_masjid and only change its visibility.
            content = getLayoutInflater().inflate(R.layout.please_set_masjid, parent, false);
            parent.addView(content, index);

            ((Button) content.findViewById(R.id.btn_set_masjid)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, SetMasjid.class));
                }
            });
        }else{
            content.setVisibility(View.VISIBLE);
            if(please_set_masjid != null) please_set_masjid.setVisibility(View.GONE);

            // The listener stays registered and runs on each change to this masjid, so the shown
            // times follow later updates. Each call replaces the listener of the call before.
            if(masjidListener != null) ref.removeEventListener(masjidListener);
            // ref now points at this masjid's node, so the listener can later be removed from the
            // same place.
            ref = FirebaseDatabase.getInstance().getReference().child("masjids").child(masjidKey);
            masjidListener = ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Get the masjid and use its values to update the UI
                    masjid = dataSnapshot.getValue(Masjid.class);
                    // The menu refreshes before the null check, so it also updates when the key
                    // has no data.
                    updateNavigationMenu();
                    if(masjid != null) {
                        ((TextView) MainActivity.this.findViewById(R.id.lbl_masjid_name)).setText(masjid.getName());
                        ((TextView) MainActivity.this.findViewById(R.id.lbl_masjid_address)).setText(masjid.getAddress().asString());
                        ((TextView) MainActivity.this.findViewById(R.id.st_fajr)).setText(masjid.getFajr().asString());
                        ((TextView) MainActivity.this.findViewById(R.id.st_zuhr)).setText(masjid.getZuhr().asString());
                        ((TextView) MainActivity.this.findViewById(R.id.st_asr)).setText(masjid.getAsr().asString());
                        ((TextView) MainActivity.this.findViewById(R.id.st_maghrib)).setText(masjid.getMaghrib().asString());
                        ((TextView) MainActivity.this.findViewById(R.id.st_isha)).setText(masjid.getIsha().asString());
                        ((TextView) MainActivity.this.findViewById(R.id.st_juma)).setText(masjid.getJuma().asString());
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Loading the masjid failed, log a message
                    progressDialog.dismiss();
                    // The dialog is dismissed first so a read error does not leave the screen
                    // blocked.
                    Log.w("SalahTimes-MainActivity", "loadPost:onCancelled", databaseError.toException());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        auth.removeAuthStateListener(authListener);
        // Whenever masjidListener is set, ref is the masjid path it was added on.
        if(masjidListener != null) ref.removeEventListener(masjidListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every branch falls through to closing the drawer below.
        if (id == R.id.nav_update) {
            startActivity(new Intent(this, UpdateTime.class));
        } else if(id == R.id.nav_add_updater) {
            startActivity(new Intent(this, AddUpdaterActivity.class));
        } else if (id == R.id.nav_add_masjid) {
            startActivity(new Intent(this, AddMasjid.class));
        } else if (id == R.id.nav_set_masjid) {
            startActivity(new Intent(this, SetMasjid.class));
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.nav_share) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            String shareBody = "Salah Times - Easily remain up to date with the salah times of your masjid! https://play.google.com/store/apps/details?id=ml.afaan.salahtimes";
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

            startActivity(Intent.createChooser(sharingIntent, "Share Salah Times"));
        } else if (id == R.id.nav_login) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if(id == R.id.nav_logout) {
            // Signing out fires the auth listener, which then hides the signed-in items.
            auth.signOut();
            Toast.makeText(this, "Signed out successfully!", Toast.LENGTH_LONG).show();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
