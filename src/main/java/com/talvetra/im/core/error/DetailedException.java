/*
 * Coded exception that also keeps a second message string; the first becomes the exception message
 * and the second is returned by getOriginalMessage.
 */
package com.talvetra.im.core.error;

public class DetailedException extends CodedException {

    private static final long serialVersionUID = 1L;

    private String originalMessage = null;

    public DetailedException(int errorcode, String errMessage, String originalMessage) {
        super(errorcode, errMessage);
        this.originalMessage = originalMessage;
    }

    public String getOriginalMessage() {
        return originalMessage;
    }

}
