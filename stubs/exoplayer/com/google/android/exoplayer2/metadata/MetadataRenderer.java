// Stand-in for ExoPlayer r2.4's MetadataRenderer (not served at this version): the type of the timed-metadata output the player is given.
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {

    public interface Output {
    }

    private MetadataRenderer() {
    }
}
