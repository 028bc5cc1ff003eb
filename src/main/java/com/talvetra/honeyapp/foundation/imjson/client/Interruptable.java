/*
 * Callback that AbstractConnection invokes on each registered entry during disconnect or
 * interruptAllPackets.
 */
package com.talvetra.honeyapp.foundation.imjson.client;

public interface Interruptable {
    public void interrupt();
}
