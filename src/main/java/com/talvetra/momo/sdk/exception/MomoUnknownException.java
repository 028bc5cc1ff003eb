/*
 * Bare checked exception with only the implicit constructor, so its message is null.
 */
package com.talvetra.momo.sdk.exception;

public class MomoUnknownException extends Exception {

	private static final long serialVersionUID = -2151038286895363241L;
}
