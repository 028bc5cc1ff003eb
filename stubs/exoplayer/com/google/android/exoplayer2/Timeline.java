// Stand-in for ExoPlayer r2.4's Timeline (not served at this version): the windows of what is played.
package com.google.android.exoplayer2;

public abstract class Timeline {

    public abstract int getWindowCount();

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }
}
