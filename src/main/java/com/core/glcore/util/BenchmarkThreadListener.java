/*
 * Benchmark threads report a measured rate in operations per nanosecond here, despite the
 * parameter name.
 */
package com.core.glcore.util;

public interface BenchmarkThreadListener {
    void onFlops(double time);
    void onIops(double time) ;

}
