// Stand-in for play-services-auth's GoogleAuthException (the Drive client's credential catches it).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
