// Stand-in for ExoPlayer r2.4's RenderersFactory (not served at this version): what a player renders with.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
