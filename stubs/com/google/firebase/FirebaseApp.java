// Stand-in for Firebase's FirebaseApp (firebase-common): initializes nothing and connects to no
// server; it only remembers that the app asked for it.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
