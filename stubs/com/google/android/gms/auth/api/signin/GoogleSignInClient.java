// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in intent names this app's package
// only; the account comes from GoogleSignIn's run setting.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static boolean signedOut = false;
    private final Context context;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
    }

    public Task<Void> signOut() {
        signedOut = true;
        return Tasks.forResult(null);
    }
}
