/*
 * Hands out SyncParameter objects through a one-entry static cache keyed by path and creates a new
 * NetworkMonitor on each request. When the first construction fails, the file at that path is
 * deleted and construction is tried once more.
 */
package com.talvetra.im.core.sync;

import java.io.File;

public class SyncParameterManager {
    private static SyncParameter cached = null;

    /**
     * The cache is static, so every manager shares it, and a request for a different path replaces
     * it.
     */
    public final SyncParameter getSyncParameter(String path) throws Exception {
        SyncParameter obj = null;
        if (cached != null && cached.getPath().equals(path)) {
            obj = cached;
        } else {
            obj = createSyncParameter(path);
            cached = obj;
        }
        return obj;
    }

    /**
     * A second constructor failure propagates to the caller.
     */
    protected SyncParameter createSyncParameter(String path) throws Exception {
        SyncParameter obj = null;
        try {
            obj = new SyncParameter(path);
        } catch (Exception e) {
            File file = new File(path);
            file.delete();
            obj = new SyncParameter(path);
        }
        return obj;
    }

    public NetworkMonitor createNetworkMonitor() {
        return new NetworkMonitor();
    }
}
