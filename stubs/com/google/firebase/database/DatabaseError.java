// Stand-in for the Firebase Realtime Database client's error. The in-memory tree never refuses a
// read, so nothing in the stand-in makes one.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /**
     * The real client returns a DatabaseException here, not a plain RuntimeException.
     */
    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
