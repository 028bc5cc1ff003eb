/*
 * Abstract factory whose subclasses supply the SecurityProvider implementation.
 */
package com.talvetra.im.security;

public abstract class SecurityProviderFactory {
	public abstract SecurityProvider createProvider();
}
