/*
 * CodedException that also keeps a second message, returned by getOriginalMessage, while the code
 * and main message go to CodedException.
 */
package com.talvetra.honeyapp.foundation.imjson.client.errors;

public class CodedDetailedException extends CodedException {

	private static final long SERIAL_VERSION_UID = 1L;
	private String originalMessage = null;

	public CodedDetailedException(int errorcode, String errMessage, String originalMessage) {
		super(errorcode, errMessage);
		this.originalMessage = originalMessage;
	}

	public String getOriginalMessage() {
		return originalMessage;
	}
}
