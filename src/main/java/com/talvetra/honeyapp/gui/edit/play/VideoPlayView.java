/*
 * View contract for one video screen. VideoPlayPresenter calls it to run the enter animation,
 * start and pause the player, read position and duration, push progress and show or hide the
 * cover. The other callbacks carry the source, id, counts, profile and like data to the view.
 */
package com.talvetra.honeyapp.gui.edit.play;

import android.graphics.Bitmap;

import com.talvetra.honeyapp.api.beans.UserProfileIndex;

/** The screen that plays one video for a VideoPresenter: its player, cover, progress and animations. */
public interface VideoPlayView {

    void playEnterAnimation();

    void playExitAnimation();

    void startPlayback(String url);

    void pausePlayer();

    void stopPlayer();

    void seekTo(long position);

    long getDuration();

    long getCurrentPosition();

    /**
     * While playing, this is called about every 100 ms with getCurrentPosition and getDuration
     * passed straight through.
     */
    void updateProgress(long current, long total);

    void showCover();

    void hideCover();

    Bitmap captureFrame();

    void onVideoReady();

    void onPlaybackEnd();

    void onBufferingChanged(int state);

    void onSourceChanged(int src, String videoId);

    void onVideoIdReceived(String videoId);

    void onInfoUpdated(int commentCount, int favorCount, boolean favored, String avatarUrl, String name);

    void onUserProfileLoaded(UserProfileIndex userProfileIndex);

    void onFavorStateChanged();

    void onCommentClicked();

    void onLikeChanged(int isLike, int favorCount);
}
