package com.optimizely.core;

/**
 * Interface to be implemented by objects who want to know when a {@link DataFileLoader} load finished.
 */
public interface DataLoadListener {
    /**
     * Called on the loader's worker thread after a load; false also reports a failed or
     * interrupted blocking wait.
     */
    void onLoadComplete(boolean success);
}
