// Stand-in for play-services-auth's GooglePlayServicesAvailabilityException (the Drive client's
// credential catches it; the token stand-in never throws it).
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    public GooglePlayServicesAvailabilityException(String message) {
        super(message);
    }
}
