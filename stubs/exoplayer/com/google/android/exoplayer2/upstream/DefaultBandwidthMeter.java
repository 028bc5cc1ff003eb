// Stand-in for ExoPlayer r2.4's DefaultBandwidthMeter (not served at this version): the bandwidth meter the player is built with.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
