/*
 * ImException subclass that takes only a message and adds no state.
 */
package com.talvetra.im.core.error;

public class ReceiveFailedException extends ImException {

    private static final long serialVersionUID = 1L;

    public ReceiveFailedException(String errormsg) {
        super(errormsg);
    }

}
