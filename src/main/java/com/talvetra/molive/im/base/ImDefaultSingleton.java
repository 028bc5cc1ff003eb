/*
 * Lazily creates one shared ImDefaultSingleton dispatcher on the first call and returns that same
 * instance on later calls.
 */
package com.talvetra.molive.im.base;

public class ImDefaultSingleton extends TaskDispatcher {
	
	private static ImDefaultSingleton instance = null;
	public static ImDefaultSingleton createDispatchers() {
		if(instance == null) {
			instance = new ImDefaultSingleton();
		}
		
		return instance;
	}
	
}
