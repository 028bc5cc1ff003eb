/*
 * Receives per-run averages of FLOPS and IOPS rates, each in operations per nanosecond.
 */
package com.core.glcore.util;

public interface CpuBenchmarkListener {
    void onFlops(double flops);
    void onIops(double iops);

}
