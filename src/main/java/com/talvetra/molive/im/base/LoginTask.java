/*
 * Runnable that, when run, calls IMGlobalSessionService.runLogin for the service passed to of.
 */
package com.talvetra.molive.im.base;

final class LoginTask implements Runnable {
	
	private final IMGlobalSessionService service;
	
	
	private LoginTask(IMGlobalSessionService service) {
		this.service = service;
	}

	public static Runnable of(IMGlobalSessionService pService) {
		return new LoginTask(pService);
	}

	@Override
	public void run() {
		IMGlobalSessionService.runLogin(service);
	}
	
	
}
