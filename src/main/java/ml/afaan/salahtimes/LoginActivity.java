/*
 * Reads an email and password from the form and refuses the attempt if either is blank after
 * trimming. Otherwise it asks FirebaseAuth to sign in while a non-cancelable progress dialog
 * covers the screen. On success it dismisses the dialog, shows a toast and finishes, so a listener
 * on the calling screen sees the new user. On failure it dismisses the dialog and shows a toast,
 * leaving the form open for another try.
 */
package ml.afaan.salahtimes;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs a user in with email and password, then returns to the screen that opened it.
 */
public class LoginActivity extends AppCompatActivity {
    private FirebaseAuth auth;

    /**
     * Both are overwritten on every click before the sign-in call reads them.
     */
    private String email, password;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        auth = FirebaseAuth.getInstance();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((Button) findViewById(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so " x@y " still matches the account, and a password of only spaces
                // becomes empty and is refused below.
                email = ((EditText) findViewById(R.id.login_email)).getText().toString().trim();
                password = ((EditText) findViewById(R.id.login_password)).getText().toString().trim();

                // Returns before any dialog is created or request sent, so a blank field leaves
                // the user and the screen unchanged.
                if(email.isEmpty() || password.isEmpty()){
                    Toast.makeText(getApplicationContext(), "Please fill in the fields.", Toast.LENGTH_LONG).show();
                    return;
                }

                // A new dialog is made on each click. setCancelable(false) keeps the back key from
                // closing it, so only the listeners below dismiss it.
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setTitle("Salah Times");
                progressDialog.setMessage("Signing in...");
                progressDialog.show();

                auth.signInWithEmailAndPassword(email, password)
                        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                // Dismissed before finish so the dialog does not outlive the
                                // finishing activity's window.
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Signed in successfully!", Toast.LENGTH_LONG).show();
                                // Finishing returns to whichever screen started this one. The
                                // AuthResult itself is never read.
                                LoginActivity.this.finish();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Failed to sign in! Please check your email and password.", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
    }
}
