package com.drarelio.location.exception;

/**
 * Thrown when the device allows mock locations, so no real fix can be trusted.
 */
public class MockLocationException extends Exception {
    public MockLocationException(String message) {
        super(message);
    }
}
