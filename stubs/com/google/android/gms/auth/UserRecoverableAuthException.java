// Stand-in for play-services-auth's UserRecoverableAuthException (the Drive client's credential
// catches it; the token stand-in never throws it).
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {

    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
