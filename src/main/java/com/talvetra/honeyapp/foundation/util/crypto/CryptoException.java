package com.talvetra.honeyapp.foundation.util.crypto;

import com.talvetra.honeyapp.exception.AppException;

/**
 * Thrown by the IM body ciphers when data cannot be encoded or decoded.
 */
public class CryptoException extends AppException {

    public CryptoException(String message) {
        super(message, null);
    }
}
