/*
 * Empty class that declares no members or behaviour.
 */
package com.talvetra.momo.sdk.exception;

public class MomoSdkExceptions {
}
