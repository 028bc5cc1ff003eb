/*
 * ImException subclass that takes only a message and adds no state.
 */
package com.talvetra.im.core.error;

public class SendFailedException extends ImException {

    private static final long serialVersionUID = 1L;

    public SendFailedException(String errormsg) {
        super(errormsg);
    }

}
