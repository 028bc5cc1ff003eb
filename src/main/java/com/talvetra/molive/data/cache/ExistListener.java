/*
 * Receives the true-or-false outcome of EntityTable's asynchronous existence checks through
 * onResult.
 */
package com.talvetra.molive.data.cache;

import java.io.Serializable;

public abstract class ExistListener implements Serializable {

    protected static final long SERIAL_ID = 10000012L;

    public abstract void onResult(boolean result);

}
