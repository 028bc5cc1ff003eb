package com.talvetra.honeyapp.gui.video.preload;

import com.talvetra.honeyapp.media.device.RecordManager;

/**
 * A video card, as its VideoDetailPresenter drives it.
 */
public interface CardListener {

    void onShow();

    void onHide();

    void onOrientationChanged(RecordManager.OrientationChangedListener.Orientation orientation, boolean force);

    /** Whether the card may play now (the URL that arrives is only played then). */
    boolean isPlayable();

    void showComments();

    void pauseVideo();

    void setCoverViewUrl(String url);

    void refreshViews();

    void release();

    void onPlayVideo(String videoId, String videoUrl);

    void onOpenStateChanged(int state);

    void onAlreadyFollowed();

    void onDataUpdated();
}
