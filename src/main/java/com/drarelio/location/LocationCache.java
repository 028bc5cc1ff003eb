/*
 * Contract for a cache read by integer timestamp; CachedLocation bundles a Location with its
 * locater type, result code and corrected flag.
 */
package com.drarelio.location;

import android.location.Location;

public interface LocationCache {
    int TIMEOUT_MS = 60000;
    int MAX_SIZE = 100;

    CachedLocation get(int timestamp);

    void put(CachedLocation loc);

    static class CachedLocation {
        protected Location location;
        protected LocaterType locaterType;
        protected ResultCode resultCode;
        protected boolean corrected;
    }
}
