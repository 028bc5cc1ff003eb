/*
 * Checked IM exception that carries an integer error code with its message, read back through
 * getErrorCode.
 */
package com.talvetra.im.core.error;

public class CodedException extends ImException {

    private static final long serialVersionUID = 1L;

    private int errorCode = -1;

    public CodedException(int errorcode, String errMessage) {
        super(errMessage);
        errorCode = errorcode;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
