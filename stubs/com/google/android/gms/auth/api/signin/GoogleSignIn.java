// Stand-in for Google Sign-In (play-services-auth), GoogleSignIn: signs in the account that the
// run names in the system property "google_sign_in_account" (an e-mail), else no account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String PROPERTY = "google_sign_in_account";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = System.getProperty(PROPERTY, "");
        return email.isEmpty() || GoogleSignInClient.signedOut ? null : new GoogleSignInAccount(email);
    }

    /**
     * Ignores data, unlike the library, which reads the sign-in activity's result from it; here
     * the account comes from the system property.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = System.getProperty(PROPERTY, "");
        if (email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        GoogleSignInClient.signedOut = false;
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
