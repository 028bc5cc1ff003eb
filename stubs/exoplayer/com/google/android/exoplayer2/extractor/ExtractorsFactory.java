// Stand-in for ExoPlayer r2.4's ExtractorsFactory (not served at this version): the container formats a source can read.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
