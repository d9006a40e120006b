// Stand-in for Firebase Auth's GoogleAuthProvider: wraps the Google ID token in a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /**
     * The access token is dropped here; the SDK's credential carries it as well.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
