/*
 * Completion hook passed through RefereeHandler.sendRequest to HostEntry.request.
 */
package com.talvetra.referee;

public interface RequestCallback {

	 void onFinished();
	
}
