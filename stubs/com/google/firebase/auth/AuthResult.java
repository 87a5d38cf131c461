// Stand-in for Firebase Authentication's result of a sign-in; the app reads nothing from it.
package com.google.firebase.auth;

/**
 * Empty here, unlike Firebase's AuthResult, which offers getUser().
 */
public interface AuthResult {
}
