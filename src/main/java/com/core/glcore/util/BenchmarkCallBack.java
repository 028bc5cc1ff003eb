/*
 * Receives a benchmark's outcome: a performance level and an H.265 support flag.
 */
package com.core.glcore.util;

public interface BenchmarkCallBack {
    void onLevel(int level);

    void onH265Supported(boolean h265Supported);
}
