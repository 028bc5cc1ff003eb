/*
 * Supplies the authenticator for a connection; it always returns an HaAuthHandler, never
 * AuthHandler.
 */
package com.talvetra.molive.impb.auth;

import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.auth.Authenticator;
import com.talvetra.im.core.auth.AuthenticationFactory;

public class AuthHandlerFactory extends AuthenticationFactory {

	@Override
	public Authenticator createAuthenticator(ImConnection connection) {
		return new HaAuthHandler(connection);
	}

}
