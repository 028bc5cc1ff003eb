/*
 * Calling lock only briefly takes and releases this object's monitor.
 */
package com.talvetra.honeyapp.foundation.imjson.client;

public class SyncGuard {

    synchronized public void lock() {}
}
