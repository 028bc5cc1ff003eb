// Stand-in for ExoPlayer r2.4's DefaultExtractorsFactory (not served at this version): every format the platform player reads.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
