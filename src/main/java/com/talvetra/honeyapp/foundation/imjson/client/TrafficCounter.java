/*
 * Accepts sent and received byte counts; this base version discards both.
 */
package com.talvetra.honeyapp.foundation.imjson.client;

public class TrafficCounter {

    public void addSentBytes(long byteCount) {}

    public void addReceivedBytes(long byteCount) {}
}
