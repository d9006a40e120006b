// Stand-in for Firebase Auth's FirebaseAuth: signs in locally, with no server, the account whose
// Google ID token (the sign-in stand-in's "id-token:" + e-mail) the credential carries.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        if (token == null || !token.startsWith("id-token:")) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed."));
        }
        currentUser = new FirebaseUser(token.substring("id-token:".length()));
        return Tasks.forResult(new AuthResult());
    }
}
