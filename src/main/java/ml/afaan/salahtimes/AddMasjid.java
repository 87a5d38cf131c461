/*
 * Lets a signed-in user create a new masjid record in the Firebase Realtime Database. At start it
 * signs out and closes for a user whose email is unverified, and it sends a signed-out user to
 * LoginActivity. The add button reads five trimmed text fields into shared fields, and checkEmpty
 * rejects the form if any of them is empty. Otherwise it writes a Masjid with placeholder times
 * under a fresh push key in masjids. On a successful write it adds one entry to that masjid's
 * updater_emails, and either outcome dismisses the progress dialog and finishes the activity.
 */
package ml.afaan.salahtimes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import ml.afaan.salahtimes.models.Address;
import ml.afaan.salahtimes.models.Masjid;
import ml.afaan.salahtimes.models.SalahTime;

public class AddMasjid extends AppCompatActivity {
    private FirebaseAuth auth;
    private DatabaseReference ref;

    /**
     * Trimmed form values, refilled by each click before checkEmpty reads them; they are null
     * until the first click.
     */
    private String name, addr_country, addr_state, addr_city, addr_extra;

    /**
     * Email of the user signed in at onCreate, stored as both the creator and the admin of each
     * new masjid.
     */
    private String curUserEmail;

    ProgressDialog progressDialog;

    /**
     * Kept so onDestroy can unregister the same listener object that was added.
     */
    private FirebaseAuth.AuthStateListener authListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_masjid);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        auth = FirebaseAuth.getInstance();
        // Firebase calls this listener once on registration and again on each sign-in or sign-out,
        // so an unverified user is signed out and the activity closed straight away.
        auth.addAuthStateListener(authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null && !firebaseAuth.getCurrentUser().isEmailVerified()) {
                    Toast.makeText(AddMasjid.this, "Please verify your email first!", Toast.LENGTH_LONG).show();
                    auth.signOut();
                    AddMasjid.this.finish();
                }
            }
        });

        // With no user, the login screen opens and this activity finishes, but the click handler
        // below is still set up with curUserEmail left null.
        if(auth.getCurrentUser() != null) {
            curUserEmail = auth.getCurrentUser().getEmail();
        }else{
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        ref = FirebaseDatabase.getInstance().getReference();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((Button) findViewById(R.id.btn_add_masjid)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so it blocks the screen until the empty-field
                // check or one of the write listeners dismisses it.
                progressDialog = new ProgressDialog(AddMasjid.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setTitle("Salah Times");
                progressDialog.setMessage("Adding Masjid...");
                progressDialog.show();

                name = ((EditText) findViewById(R.id.masjid_name)).getText().toString().trim();
                addr_country = ((EditText) findViewById(R.id.masjid_addr_country)).getText().toString().trim();
                addr_state = ((EditText) findViewById(R.id.masjid_addr_state)).getText().toString().trim();
                addr_city = ((EditText) findViewById(R.id.masjid_addr_city)).getText().toString().trim();
                addr_extra = ((EditText) findViewById(R.id.masjid_addr_extra)).getText().toString().trim();

                // Example: a name of only spaces trims to "", so checkEmpty returns true and
                // nothing is written.
                if(checkEmpty()){
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Please fill in the fields.", Toast.LENGTH_LONG).show();
                }else{
                    // push() creates a new time-ordered child key locally with no network round
                    // trip; the same key names the record and its updater list.
                    final String key = ref.child("masjids").push().getKey();

                    Address newAddress = new Address(addr_country, addr_state, addr_city, addr_extra);
                    // One placeholder time of 0, 0, AM fills all six prayer slots until an updater
                    // sets them.
                    SalahTime blankTime = new SalahTime(0,0,"AM");
                    Masjid newMasjid = new Masjid(name, newAddress, blankTime,blankTime,blankTime,blankTime,blankTime,blankTime);

                    // The creator becomes admin; MainActivity compares against this value to show
                    // the add-updater menu item.
                    newMasjid.setAdded_by(curUserEmail);
                    newMasjid.setAdmin_email(curUserEmail);

                    // Both listeners are attached to the same task: the complete listener acts
                    // only on success and the failure listener handles errors, so the dialog is
                    // dismissed exactly once.
                    ref.child("masjids").child(key)
                            .setValue(newMasjid)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // A failed write is reported by the failure listener below.
                                    if (!task.isSuccessful()) return;
                                    progressDialog.dismiss();
                                    // After the masjid write succeeds, a fixed address is added
                                    // under updater_emails with its own push key. This second
                                    // write has no listener.
                                    String updaterKey = ref.child("masjids").child(key).child("updater_emails").push().getKey();
                                    ref.child("masjids").child(key).child("updater_emails").child(updaterKey).setValue("admin@salahtimes.example");
                                    Toast.makeText(getApplicationContext(), "Masjid added successfully!", Toast.LENGTH_LONG).show();
                                    // The activity closes without waiting for the updater_emails
                                    // write to finish.
                                    AddMasjid.this.finish();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Failed to add Masjid! Please check your connection.", Toast.LENGTH_LONG).show();
                                    AddMasjid.this.finish();
                                }
                            });
                }
            }
        });
    }

    /**
     * Returns true as soon as any of the five trimmed fields is empty, and false only when all
     * five have text. The fields must be filled by a click first.
     */
    private boolean checkEmpty() {
        if(name.isEmpty()) return true;
        if(addr_country.isEmpty()) return true;
        if(addr_state.isEmpty()) return true;
        if(addr_city.isEmpty()) return true;
        if(addr_extra.isEmpty()) return true;
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the listener from signing out or finishing an activity that is
        // already destroyed.
        auth.removeAuthStateListener(authListener);
    }
}
