/*
 * Lets a signed-in user with a verified email edit the six salah times of the masjid whose key is
 * saved in shared preferences. onCreate sends a user who is not signed in to LoginActivity, and an
 * auth listener signs out and closes the screen when the email is unverified. updateKey, run on
 * create, start and resume, shows either a prompt to choose a masjid or the content, then attaches
 * a listener on masjids/<key> that checks the user's email and fills the name, address and time
 * buttons. Tapping a time opens a picker seeded from the button text; the chosen time is written
 * to the matching child of ref. The fields dateAndTime and curTime carry the tapped view and
 * calendar from the click to the time-set callback.
 */
package ml.afaan.salahtimes;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.HashMap;

import ml.afaan.salahtimes.models.Masjid;
import ml.afaan.salahtimes.models.SalahTime;

public class UpdateTime extends AppCompatActivity {
    /**
     * Set by clickListener and read by timeSetListener, so it is only meaningful after a time
     * button was tapped.
     */
    Calendar dateAndTime;
    /**
     * The tapped time view; timeSetListener writes the new text into it and maps its id to a salah
     * key.
     */
    TextView curTime;
    ProgressDialog progressDialog;
    /**
     * Points to masjids/<masjidKey> once updateKey finds a key; time writes go to its children.
     */
    private DatabaseReference ref;
    private FirebaseAuth auth;
    private String curUserEmail;
    String masjidKey;
    /**
     * Reset to false and recomputed on each masjid snapshot.
     */
    boolean validUpdater;
    private ValueEventListener masjidListener;
    private FirebaseAuth.AuthStateListener authListener;
    public String MY_PREFS_NAME = "ml.afaan.salahtimes.preferences";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_time);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Firebase
        validUpdater = false;
        auth = FirebaseAuth.getInstance();
        // The listener is kept in a field so onDestroy can remove the same instance.
        auth.addAuthStateListener(authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    if (!firebaseAuth.getCurrentUser().isEmailVerified()) {
                        Toast.makeText(UpdateTime.this, "Please verify your email first!", Toast.LENGTH_LONG).show();
                        auth.signOut();
                        finish();
                    }
                }
            }
        });
        // check if user is signed in (non null) and update UI accordingly.
        if (auth.getCurrentUser() != null) {
            // The masjid listener compares this email with the updater and admin emails; it is set
            // here before updateKey attaches that listener.
            curUserEmail = auth.getCurrentUser().getEmail();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // finish() from onCreate leads straight to onDestroy, where masjidListener is still
            // null, so only the auth listener is removed there.
            return;
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // Show the Up button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateKey();
    }

    @Override
    public void onStart() {
        super.onStart();
        // updateKey runs again on start and resume, so a masjid chosen elsewhere takes effect on
        // return. Each run replaces the value listener of the run before.
        updateKey();
        ((TextView)findViewById(R.id.tm_fajr)).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.tm_zuhr)).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.tm_asr)).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.tm_maghrib)).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.tm_isha)).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.tm_juma)).setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateKey();
    }

    /**
     * Shared by all six time views and registered in onStart.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dateAndTime = Calendar.getInstance();
            curTime = (TextView)v;
            // Parsing needs the seven-character form hh:mmAM or hh:mmPM; shorter text makes
            // substring throw.
            String ctime = curTime.getText().toString();
            // 12:30PM
            // 01234567
            int hour = Integer.parseInt(ctime.substring(0, 2));
            int min = Integer.parseInt(ctime.substring(3, 5));

            String amOrPm = ctime.substring(5, 7);

            // An hour of 00 marks a time not yet set, so the picker starts from the current clock
            // instead.
            if (hour == 0)
                min = dateAndTime.get(Calendar.MINUTE);

            if (hour == 0)
                hour = dateAndTime.get(Calendar.HOUR);
            else if (hour == 12)
                hour = 0;

            // The picker takes 0-23 hours. For example, "01:15PM" becomes 13 and "12:30PM" 12.
            if (amOrPm.equals("PM"))
                hour += 12;

            // false selects the 12-hour picker; the chosen time goes to timeSetListener as a 0-23
            // hour.
            new TimePickerDialog(UpdateTime.this, timeSetListener, hour, min, false).show();
        }
    };

    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // A new dialog per pick, dismissed by the complete or the failure listener.
            progressDialog = new ProgressDialog(UpdateTime.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Salah Times");
            progressDialog.setMessage("Updating time...");
            progressDialog.show();

            // Only hour and minute change; the date taken at click time stays as it is.
            dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            dateAndTime.set(Calendar.MINUTE, minute);

            // Derived from HOUR_OF_DAY. For example, hourOfDay 13 and minute 5 give HOUR 1 and
            // "PM", stored and shown as "01:05PM". HOUR 0 is stored as 12, as 00 means no time set.
            String am_pm = (dateAndTime.get(Calendar.AM_PM)==Calendar.AM)?"AM":"PM";
            int hour = dateAndTime.get(Calendar.HOUR) == 0 ? 12 : dateAndTime.get(Calendar.HOUR);

            // Upload to firebase
            SalahTime theTime;
            // Seconds since the epoch, parsed into an int for setUpdated_at.
            Long tsLong = System.currentTimeMillis() / 1000;
            String ts = tsLong.toString();
            theTime = new SalahTime(hour, dateAndTime.get(Calendar.MINUTE), am_pm);
            theTime.setUpdated_at(Integer.parseInt(ts));
            theTime.setUpdated_by(curUserEmail);
            // Zero-padded so the click handler can parse it back as hh:mm
            curTime.setText(String.format("%02d:%02d", hour, dateAndTime.get(Calendar.MINUTE)) + am_pm);
            String salahKey;
            // Maps the tapped view's id to its child name under the masjid node.
            switch (curTime.getId()){
                case R.id.tm_fajr: salahKey = "fajr"; break;
                case R.id.tm_zuhr: salahKey = "zuhr"; break;
                case R.id.tm_asr: salahKey = "asr"; break;
                case R.id.tm_maghrib: salahKey = "maghrib"; break;
                case R.id.tm_isha: salahKey = "isha"; break;
                case R.id.tm_juma: salahKey = "juma"; break;
                default: salahKey = "null"; break;
            }
            // setValue replaces the whole child, for example masjids/<key>/fajr, with the new
            // SalahTime.
            ref.child(salahKey).setValue(theTime)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // A failed write is reported by the failure listener below.
                            if (!task.isSuccessful()) return;
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Time updated successfully!", Toast.LENGTH_LONG).show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Failed to update time! Please check your connection.", Toast.LENGTH_LONG).show();
                        }
                    });

        }
    };

    /**
     * Reads the saved masjid key and switches the screen between two states: with no key it hides
     * the content and shows the please_set_masjid prompt; with a key it shows the content, hides
     * any prompt and attaches a fresh value listener on masjids/<key>. Running it again after the
     * key changes moves the listener to the new masjid.
     */
    public void updateKey(){
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // The string "null" is both the default when nothing is saved and the value the check
        // below treats as no masjid.
        masjidKey = prefs.getString("masjid_key", "null");

        View content = findViewById(R.id.ll_content_main);
        View promptView = findViewById(R.id.please_set_masjid);

        if (masjidKey.equals("null")){
            ViewGroup parent = (ViewGroup) content.getParent();
            // The prompt is inserted at the content's index, so it takes the content's place in
            // the layout.
            int indexOfContent = parent.indexOfChild(content);
            content.setVisibility(View.GONE);
            // An earlier call already added the prompt.
            if (promptView != null) {
                promptView.setVisibility(View.VISIBLE);
                return;
            }
            content = getLayoutInflater().inflate(R.layout.please_set_masjid, parent, false);
            // The inflated prompt has the id please_set_masjid, so later calls find it as
            // promptView and only make it visible again.
            parent.addView(content, indexOfContent);
        }else{
            content.setVisibility(View.VISIBLE);
            if (promptView != null)
                promptView.setVisibility(View.GONE);
            // Removed from the old ref before ref is replaced, so at most one masjid listener is
            // live.
            if (masjidListener != null)
                ref.removeEventListener(masjidListener);
            ref = FirebaseDatabase.getInstance().getReference("masjids").child(masjidKey);
            masjidListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Null when the node does not exist; the screen then stays as it is.
                    Masjid masjid = dataSnapshot.getValue(Masjid.class);
                    if (masjid != null){
                        HashMap<String, String> updater_emails = masjid.getUpdater_emails();
                        // Its admin may open a masjid that has no updater list.
                        if (updater_emails == null && curUserEmail.equals(masjid.getAdmin_email()))
                            updater_emails = new HashMap<>();
                        if (updater_emails != null){
                            // The user is authorized if their email is among the updater_emails
                            // values, equals admin_email, or equals the fixed address below.
                            // Each change to the masjid checks this anew.
                            validUpdater = false;
                            for (String s: updater_emails.values()){
                                if (s.equals(curUserEmail))
                                    validUpdater = true;
                            }
                            if (curUserEmail.equals(masjid.getAdmin_email()))
                                validUpdater = true;
                            if (curUserEmail.equals("owner@updater.example"))
                                validUpdater = true;

                            // A rejected user gets a toast and the screen closes.
                            if (!validUpdater){
                                Toast.makeText(UpdateTime.this, "You are not authorized to update the time.", Toast.LENGTH_LONG).show();
                                finish();
                            }

                            ((TextView)findViewById(R.id.lbl_masjid_name)).setText(masjid.getName());
                            ((TextView)findViewById(R.id.lbl_masjid_address)).setText(masjid.getAddress().asString());
                            ((Button)findViewById(R.id.tm_fajr)).setText(masjid.getFajr().asString());
                            ((Button)findViewById(R.id.tm_zuhr)).setText(masjid.getZuhr().asString());
                            ((Button)findViewById(R.id.tm_asr)).setText(masjid.getAsr().asString());
                            ((Button)findViewById(R.id.tm_maghrib)).setText(masjid.getMaghrib().asString());
                            ((Button)findViewById(R.id.tm_isha)).setText(masjid.getIsha().asString());
                            ((Button)findViewById(R.id.tm_juma)).setText(masjid.getJuma().asString());
                        }else{
                            // With no updater_emails at all, every user but the admin is turned
                            // away.
                            Toast.makeText(UpdateTime.this, "You are not authorized to update the time.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Only logged; the screen keeps what it last showed.
                    Log.w("SalahTimes-UpdateTime", "loadPost:onCancelled", databaseError.toException());
                }
            };
            ref.addValueEventListener(masjidListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are detached so neither calls back into the destroyed activity.
        auth.removeAuthStateListener(authListener);
        // Stays null when updateKey never found a saved key, so there is nothing to remove.
        if (masjidListener != null)
            ref.removeEventListener(masjidListener);
    }
}
