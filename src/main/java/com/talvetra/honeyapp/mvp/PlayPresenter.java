package com.talvetra.honeyapp.mvp;

/**
 * A presenter that plays one video and can reset it.
 */
public interface PlayPresenter {

    void playVideo();

    void resetPlayback();

    void onItemClick(Object item, int page);

    /** The URL of the video once fetched (null before). */
    String getCachedUrl();
}
