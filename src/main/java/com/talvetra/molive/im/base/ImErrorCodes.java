/*
 * HTTP-style error codes that RetryingImSession switches on when the server sends an error packet.
 */
package com.talvetra.molive.im.base;

public interface ImErrorCodes {
	public int BAD_REQUEST = 400;
	public int FORBIDDEN = 403;
	public int CONFLICT = 409;
	public int METHOD_NOT_ALLOWED = 405;
	public int GONE = 410;
}
