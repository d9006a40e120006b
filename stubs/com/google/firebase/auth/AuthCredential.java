// Stand-in for Firebase Auth's AuthCredential: the Google ID token that a sign-in exchanges.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
