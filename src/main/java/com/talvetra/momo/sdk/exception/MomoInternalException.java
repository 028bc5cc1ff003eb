/*
 * Bare checked exception with only the implicit no-argument constructor, so its message is null.
 */
package com.talvetra.momo.sdk.exception;

public class MomoInternalException extends Exception {

	private static final long serialVersionUID = 5496765483363651825L;
}
