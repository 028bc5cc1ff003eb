// Stand-in for ExoPlayer r2.4's TransferListener (not served at this version): told of data transfers of a source.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
