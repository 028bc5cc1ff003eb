package com.talvetra.honeyapp.gui.video.preload;

/**
 * A feed entry whose video VideoPreloader may load ahead.
 */
public interface FeedItem {

    boolean isPreloadable();

    String getVideoUrl();
}
