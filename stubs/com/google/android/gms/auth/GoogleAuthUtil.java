// Stand-in for play-services-auth's GoogleAuthUtil, which the Drive client's GoogleAccountCredential
// asks for OAuth tokens: hands out a local token naming the account, with no server.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account selected.");
        }
        return "token:" + accountName;
    }

    /**
     * Nothing is cached here, so nothing is cleared; the SDK drops the token from its cache.
     */
    public static void clearToken(Context context, String token) {
    }
}
