// Stand-in for the ARCore developer preview's NotTrackingException (not served at that version): the session is not tracking.
package com.google.ar.core.exceptions;

public class NotTrackingException extends Exception {

    public NotTrackingException(String message) {
        super(message);
    }
}
