/*
 * Callback type that the goto handlers accept for reporting results, with BaseCallback's two
 * methods.
 */
package com.talvetra.honeyapp.callback;

public interface GotoCallback extends  BaseCallback{}
