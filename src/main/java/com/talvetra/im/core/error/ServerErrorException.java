/*
 * ImException carrying an integer error code with its message; it does not extend CodedException,
 * so catching CodedException does not catch it.
 */
package com.talvetra.im.core.error;

public class ServerErrorException extends ImException {
    private static final long serialVersionUID = 8492456588019366614L;

    private int errorCode = -1;


    public ServerErrorException(int errorcode,String message) {
        super(message);
        this.errorCode = errorcode;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
