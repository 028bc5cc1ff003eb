/*
 * Receives each frame rate FrameRateMonitor computes, in frames per second.
 */
package com.talvetra.monitor.probe;

public interface FpsListener {
    void onFps(double fps);
}
