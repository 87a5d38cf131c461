/*
 * Lets the admin of the selected masjid see its updater emails and add a new one. The masjid key
 * comes from shared preferences. A value listener on masjids/<key> reloads the Masjid on each
 * change, closes the screen if the record is missing or the signed-in email is not the admin, and
 * fills the list with the stored updater emails. The add button pushes the trimmed email as a new
 * child of updater_emails and closes the activity after the write succeeds or fails. onDestroy
 * removes the value listener.
 */
package ml.afaan.salahtimes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.HashMap;

import ml.afaan.salahtimes.models.Masjid;

public class AddUpdaterActivity extends AppCompatActivity {
    private FirebaseAuth auth;
    private DatabaseReference ref;
    /**
     * Key of the masjid being edited, read from preferences; the same key is used both to add and
     * to remove the listener.
     */
    String masjidKey;
    /**
     * Latest value from the database listener, replaced on each change.
     */
    Masjid masjid;
    private String curUserEmail;
    /**
     * Same file name that MainActivity reads, so both screens use one saved masjid_key.
     */
    public String MY_PREFS_NAME = "ml.afaan.salahtimes.preferences";
    ProgressDialog progressDialog;
    private ValueEventListener masjidListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_updater);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        auth = FirebaseAuth.getInstance();
        // Closes the activity for a user whose email is unverified; unlike AddMasjid, this
        // listener does not sign the user out.
        auth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null && !firebaseAuth.getCurrentUser().isEmailVerified()) {
                    Toast.makeText(AddUpdaterActivity.this, "Please verify your email first!", Toast.LENGTH_LONG).show();
                    AddUpdaterActivity.this.finish();
                }
            }
        });

        if(auth.getCurrentUser() != null) {
            curUserEmail = auth.getCurrentUser().getEmail();
            SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            // Falls back to the text "null" when no key was saved, which MainActivity treats as no
            // masjid chosen.
            masjidKey = prefs.getString("masjid_key", "null");

            // addValueEventListener keeps firing after the first load, so changes made elsewhere
            // refresh the list. The returned listener is stored for onDestroy.
            masjidListener = FirebaseDatabase.getInstance().getReference("masjids").child(masjidKey)
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // getValue maps the snapshot to a Masjid and returns null when the
                            // node has no data, as with a deleted or unknown key.
                            masjid = dataSnapshot.getValue(Masjid.class);
                            if(masjid == null){
                                finish();
                            }else{
                                // A masjid with no admin_email fails this check, as does one whose
                                // admin differs. The comparison is exact, so a difference in
                                // letter case counts as a mismatch.
                                if(masjid.getAdmin_email() == null || curUserEmail.equals(masjid.getAdmin_email()) == false){
                                    Toast.makeText(AddUpdaterActivity.this, "You are not authorized to add an updater!", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                                HashMap<String, String> updaters = masjid.getUpdater_emails();
                                // Only the map's values are shown, so push keys are dropped, and a
                                // missing updater_emails node gives an empty list. Example: {k1:
                                // a, k2: b} shows two rows, a and b, in HashMap iteration order.
                                String[] vals = updaters == null ? new String[0] : updaters.values().toArray(new String[0]);
                                ListView lv_updater_emails = (ListView) findViewById(R.id.lv_updater_emails);
                                // A new adapter is built on each data change instead of updating
                                // the old one.
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AddUpdaterActivity.this, android.R.layout.simple_list_item_1,
                                        android.R.id.text1, vals);
                                lv_updater_emails.setAdapter(arrayAdapter);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(AddUpdaterActivity.this, "Network error!", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
        }else{
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        ((Button) findViewById(R.id.btn_add_updater)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new ProgressDialog(AddUpdaterActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setTitle("Salah Times");
                progressDialog.setMessage("Adding updater...");
                progressDialog.show();

                final EditText updater_email = (EditText) findViewById(R.id.updater_email);
                // Blank or all-space input is refused before any database work.
                if(updater_email.getText().toString().trim().equals("")) {
                    progressDialog.dismiss();
                    Toast.makeText(AddUpdaterActivity.this, "Please enter an email ID", Toast.LENGTH_LONG).show();
                }else {
                    // ref is assigned only here, just before the write that uses it.
                    ref = FirebaseDatabase.getInstance().getReference();
                    // push() gives a unique child key each time, so adding the same email twice
                    // stores two entries.
                    String key = ref.child("masjids").child(masjidKey).child("updater_emails").push().getKey();
                    // The field is read and trimmed again at write time.
                    ref.child("masjids").child(masjidKey).child("updater_emails").child(key)
                            .setValue(updater_email.getText().toString().trim())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // A failed write is reported by the failure listener below.
                                    if (!task.isSuccessful()) return;
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Updater added successfully!", Toast.LENGTH_LONG).show();
                                    AddUpdaterActivity.this.finish();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Failed to add updater! Please check your connection.", Toast.LENGTH_LONG).show();
                                    AddUpdaterActivity.this.finish();
                                }
                            });
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed from the same masjids/<key> path it was added on; the null check
        // covers the signed-out case, where no listener was added.
        if (masjidListener != null)
            FirebaseDatabase.getInstance().getReference("masjids").child(masjidKey).removeEventListener(masjidListener);
    }
}
