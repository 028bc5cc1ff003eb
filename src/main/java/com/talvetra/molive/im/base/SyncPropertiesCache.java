package com.talvetra.molive.im.base;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.imjson.client.sync.NetworkMonitor;
import com.talvetra.honeyapp.foundation.imjson.client.sync.SyncProperties;

import java.io.File;

public class SyncPropertiesCache extends com.talvetra.honeyapp.foundation.imjson.client.sync.SyncPropertiesCache {

    /**
     * One cached instance is shared by all SyncPropertiesCache objects, so a request for a
     * different name replaces it.
     */
    private static SyncProperties cachedProperties = null;

    public final SyncProperties getSyncProperties2(String name) throws Exception {
        SyncProperties cp = null;
        // The cached object is reused only when its path equals the given name exactly; otherwise
        // a new one is built and becomes the cache.
        if (cachedProperties != null && cachedProperties.getPath().equals(name)) {
            cp = cachedProperties;
        } else {
            cp = createProperties(name);
            cachedProperties = cp;
        }

        return cp;
    }

    @Override
    protected SyncProperties createProperties(String name) throws Exception {
        File cachePath = new File(DeviceInfoUtil.getAppContext().getFilesDir(), "molivesync");

        String path = null;
        // The molivesync folder under the app files directory is created on first use.
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }

        path = new File(cachePath, name).getAbsolutePath();
        MoliveSyncProperties properties = null;
        try {
            // A failed first load falls through to deletion; if the second attempt fails, its
            // exception goes to the caller.
            properties = new MoliveSyncProperties(path);
            return properties;
        } catch (Exception e) {
        }
        // An unreadable file is deleted and created anew
        new File(path).delete();
        properties = new MoliveSyncProperties(path);
        return properties;
    }

    @Override
    public NetworkMonitor createMonitor() {

        return new NetworkMonitor();
    }

}
