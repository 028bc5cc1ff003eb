// Stand-in for ExoPlayer r2.4's BandwidthMeter (not served at this version): estimates the bandwidth.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
