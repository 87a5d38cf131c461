// Stand-in for Firebase Authentication, which no registry here serves. It signs in the accounts
// listed in stubs/firebase-accounts.txt and keeps the signed-in user for the process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new ArrayList<>();

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The listener is called once now and on each sign-in and sign-out, on the main thread, until
     * it is removed.
     */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /**
     * Completes at once: the account is read from a resource and the user is set before a finished
     * task is returned. Firebase answers over the network with a pending task and fails with its
     * own FirebaseAuthException types.
     */
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        try (BufferedReader accounts = new BufferedReader(new InputStreamReader(
                FirebaseAuth.class.getResourceAsStream("/firebase-accounts.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = accounts.readLine()) != null) {
                String[] account = line.trim().split("\\s+");
                if (account.length == 3 && account[0].equals(email) && account[1].equals(password)) {
                    currentUser = new FirebaseUser(email, Boolean.parseBoolean(account[2]));
                    notifyListeners();
                    return Tasks.<AuthResult>forResult(new AuthResult() {
                    });
                }
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forException(new Exception("There is no user with this email and password."));
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
