// Stand-in for Firebase Authentication's signed-in user.
package com.google.firebase.auth;

/**
 * Far narrower than the real user, which also offers getUid and other account details.
 */
public class FirebaseUser {
    private final String email;
    private final boolean emailVerified;

    FirebaseUser(String email, boolean emailVerified) {
        this.email = email;
        this.emailVerified = emailVerified;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }
}
