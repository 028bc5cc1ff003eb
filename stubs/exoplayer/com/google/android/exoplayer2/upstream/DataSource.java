// Stand-in for ExoPlayer r2.4's DataSource (not served at this version): where media bytes come from, made by its factory.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
