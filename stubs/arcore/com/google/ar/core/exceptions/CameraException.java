// Stand-in for the ARCore developer preview's CameraException (not served at that version): no camera frame could be had.
package com.google.ar.core.exceptions;

public class CameraException extends Exception {

    public CameraException(String message) {
        super(message);
    }
}
