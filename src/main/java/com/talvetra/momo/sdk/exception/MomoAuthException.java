/*
 * Checked exception holding only a message, which MomoAuthHandler passes to listeners when
 * authorization fails.
 */
package com.talvetra.momo.sdk.exception;

public class MomoAuthException extends Exception {
    private static final long serialVersionUID = 5169167664949923123L;

    public MomoAuthException(String errmsg) {
        super(errmsg);
    }

}
