package com.talvetra.im.core.sync;

/**
 * The network monitor of the core IM synchronizer; the same monitor as the JSON client's.
 */
public class NetworkMonitor extends com.talvetra.honeyapp.foundation.imjson.client.sync.NetworkMonitor {
}
