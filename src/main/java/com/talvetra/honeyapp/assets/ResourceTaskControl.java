/*
 * Lifecycle contract for a resource task, with running and finished queries plus start, stop and
 * release.
 */
package com.talvetra.honeyapp.assets;

public interface ResourceTaskControl {
    boolean isRunning();
    boolean isFinished();
    void start();
    void stop();
    void release();
}
