/*
 * Plays one video URL on the shared player inside an ExoTextureLayout, showing a cover image until
 * frames should be visible. play attaches the player, remembers the URL and asks for playback.
 * Player state events update playState (1 idle, 2 buffering, 3 ready, 4 ended) and schedule
 * delayed UI changes that take effect only if playState is unchanged when they run. pauseVideo and
 * resumeVideo act on the player only while it plays this layout's URL, and otherwise restart it.
 */
package com.talvetra.honeyapp.player;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvetra.framework.utils.Logger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.molive.gui.common.view.MoliveImageView;

public class VideoPlayNoLoadingTextureLayout extends ExoTextureLayout {

    protected Logger logger = new Logger("VideoPlayTextureLayout");

    private FrameLayout loadingContainer;
    private MoliveImageView coverView;

    private GenerateVideoEntity videoEntity;
    private int videoWidth, videoHeight;
    /**
     * The delayed runnables compare against this value, so any later state change cancels a
     * pending UI update.
     */
    private int playState = 1;

    protected AnimationDrawable loadingAnimation;
    private boolean pausedByUser = false;
    private boolean loadingRunning = false;
    private String videoUrl;

    public VideoPlayNoLoadingTextureLayout(Context context) {
        super(context);
        initView();
    }

    public VideoPlayNoLoadingTextureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPlayNoLoadingTextureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.honey_view_player, this, true);
        coverView = (MoliveImageView) findViewById(R.id.player_video_cover);
        ImageView loadingImg = (ImageView) findViewById(R.id.player_loading_img);
        // This variant keeps the shared layout's loading image hidden.
        loadingImg.setVisibility(GONE);
        afterInit();
    }

    private void afterInit() {
    }


    public void play(Context context, VideoPlayerManager player, String videoUrl) {
        super.attachPlayer(context, player);
        this.videoUrl = videoUrl;
        pausedByUser = false;
        startLoading();
        playState = 2;
        if (this.player != null) {
            this.player.setPlayWhenReady(true);
        }
    }

    /**
     * Size is stored before the cover request because setCoverViewUrl resizes the image to
     * videoWidth by videoHeight.
     */
    public void setData(GenerateVideoEntity data,int w, int h) {
        this.videoEntity = data;
        this.videoWidth = w;
        this.videoHeight = h;
        setCoverViewUrl(data.getGuid());
        logger.log(" setData getIName:" + data.getName());
    }

    /**
     * Affects only cover loads made after this call.
     */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setCoverViewUrl(String url) {
        String coverUrl = DeviceInfoUtil.getVideoLargeUrl(url);
        logger.log(" setData cover:= fa" + coverUrl);
        coverView.setTag(R.id.imageloader_uri, coverUrl);
        coverView.loadUriResized(Uri.parse(coverUrl), videoWidth, videoHeight);
    }


    @Override
    public void onReset() {
        stopLoading();
        playState = 1;
        coverView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets playState to 1 now and resets the UI 200 ms later only if nothing else arrived, so an
     * idle followed within 200 ms by buffering or ready leaves the UI alone.
     */
    public void scheduleIdleReset() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playState == 1) {
                    onReset();
                }
            }
        }, 200);
        playState = 1;
    }

    private void onEnded() {

    }

    private void stopLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingRunning = false;
        }
    }

    private void startLoading() {
        if (!loadingRunning) {
            if (loadingAnimation == null) {
                loadingAnimation = (AnimationDrawable) DeviceInfoUtil.getResources().getDrawable(R.drawable.triangle_loading_animation);
            }
            coverView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            loadingRunning = true;
        }
    }

    /**
     * Same delayed check with 200 ms, starting the loading state only if still buffering.
     */
    private void scheduleStartLoading() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playState == 2) {
                    startLoading();
                }
            }
        }, 200);
        playState = 2;
    }

    /**
     * Stops the loading animation at once, but hides the cover only if the player is still ready
     * 300 ms later.
     */
    private void scheduleHideCover() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playState == 3) {
                    coverView.setVisibility(View.GONE);
                }
            }
        }, 300);

        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingRunning = false;
        }
        playState = 3;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        playState = playbackState;
        switch (playbackState) {
            case 1: // idle
                scheduleIdleReset();
                break;
            case 2: // buffering
                scheduleStartLoading();
                break;
            case 3: // ready
                rendered = true;
                // Ready without playWhenReady means playback is held: the cover stays and the
                // pause counts as the user's; otherwise the cover is hidden after the delay.
                if (!player.isPlayWhenReady()) {
                    pausedByUser = true;
                    stopLoading();
                } else {
                    scheduleHideCover();
                }
                break;
            case 4: // ended
                onEnded();
                break;
        }
        onStateChanged();
    }

    /**
     * Compares only URI paths, so two URIs differing only in host or query count as the same
     * video; any null among player, its current URI or videoUrl gives false.
     */
    public boolean isCurrentVideo() {
        if (player != null && player.getCurrentUri() != null && videoUrl != null) {
            return player.getCurrentUri().getPath().equals(Uri.parse(videoUrl).getPath());
        }
        return false;
    }

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    /**
     * Both the pause and the user flag apply only while this layout's URL is the one playing.
     */
    public void pauseVideo() {
        if (isCurrentVideo()) {
            player.pause();
            pausedByUser = true;
        }
    }

    public void resumeVideo() {
        if (isCurrentVideo()) {
            player.resume();
            pausedByUser = false;
        } else {
            // When this is not the current video, it resets and plays videoUrl from the start on
            // the shared player.
            onReset();
            coverView.setVisibility(View.VISIBLE);
            VideoPlayerManager.getInstance().playFromStart(Uri.parse(videoUrl), null);
            // play then re-attaches this layout to the shared player, starts the loading state and
            // requests playback.
            play(getContext(), VideoPlayerManager.getInstance(), videoUrl);
        }
    }

    private void onStateChanged() {

    }

    @Override
    public void detachPlayer() {
        super.detachPlayer();
        // super.detachPlayer already stopped loading through onReset; stopLoading is queued once
        // more on the main thread.
        ThreadManager.getMainPoster().post(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.pause();
        }
    }
}
