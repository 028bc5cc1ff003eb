/*
 * Lazily creates one shared ImSessionSingleton dispatcher on the first call and returns that same
 * instance on later calls.
 */
package com.talvetra.molive.im.base;

public class ImSessionSingleton extends TaskDispatcher {
	
	private static ImSessionSingleton instance = null;
	public static ImSessionSingleton createDispatchers() {
		if(instance == null) {
			instance = new ImSessionSingleton();
		}
		
		return instance;
	}
}
