/*
 * Texture layout with a play icon, loading animation, error message and seek bar, tied to a
 * PlayPresenter whose cached URL identifies the video. play attaches the player, shows the cover
 * and loading state and starts a 50 ms polling loop that feeds the seek bar. Player events update
 * playState immediately, swap the loading image between animation and play icon, and are then
 * forwarded to an optional eventListener. The cover is hidden by the first frame that arrives
 * while the player is ready.
 */
package com.talvetra.honeyapp.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.utils.Logger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.mvp.PlayPresenter;
import com.talvetra.honeyapp.gui.edit.seekbar.VideoSeekBar;
import com.talvetra.honeyapp.gui.video.preload.VideoDetailPresenter;
import com.talvetra.molive.gui.common.view.MoliveImageView;

import java.util.function.Function;

public class VideoPlayTextureLayout extends ExoTextureLayout {

    protected Logger logger = new Logger("VideoPlayTextureLayout");

    protected AnimationDrawable loadingAnimation;

    private VideoSeekBar seekBar;//进度条
    private TextView messageView;
    private FrameLayout loadingContainer;
    private ImageView loadingImage;
    private MoliveImageView coverView;

    private GenerateVideoEntity videoEntity;
    private int videoWidth, videoHeight;
    /**
     * Last player state code (1 idle, 2 buffering, 3 ready, 4 ended); hideCover and resumeLoading
     * act only in their own state.
     */
    private int playState = 1;

    private boolean pausedByUser = false;
    /**
     * True while the animation drawable is installed and running; every path that stops it clears
     * this, so the next startLoading puts it back on the image view.
     */
    private boolean loadingRunning = false;
    private Function playCallback;
    private PlayPresenter playPresenter;
    private VideoPlayerManager.PlayerListener eventListener;

    public VideoPlayTextureLayout(Context context) {
        super(context);
        initView();
    }

    public VideoPlayTextureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPlayTextureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.honey_view_player, this, true);
        coverView = (MoliveImageView) findViewById(R.id.player_video_cover);
        loadingImage = (ImageView) findViewById(R.id.player_loading_img);

        messageView = (TextView) findViewById(R.id.play_msg);
        messageView.setVisibility(View.GONE);
        seekBar = (VideoSeekBar) findViewById(R.id.video_seek_bar);
        afterInit();
    }

    /**
     * Receives state, error and size events after this layout has handled them.
     */
    public void setEventListener(VideoPlayerManager.PlayerListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setPlayCallBack(Function playCallback) {
        this.playCallback = playCallback;
    }

    private void afterInit() {
    }


    public void showErrorMessage() {
        messageView.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.honey_icon_edit_play);
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * While a player is attached, each run updates the seek bar with duration and position when
     * the player is ready (state 3) and schedules the next run 50 ms later, about 20 per second.
     * Removing pending messages first keeps a single loop; once player is null the loop ends.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (player != null) {
                if (seekBar != null
                    && player.getState() == 3) {
                    seekBar.setMax(player.getDuration());
                    seekBar.setProgress(player.getCurrentPosition(), 1);
                }
                progressHandler.removeMessages(MSG_PROGRESS);
                progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL);
            }
            return false;
        }
    });
    private static final int MSG_PROGRESS = 0;
    private static final int PROGRESS_INTERVAL = 50;

    public void play(Context context, VideoPlayerManager player, PlayPresenter presenter) {
        this.playPresenter = presenter;
        super.attachPlayer(context, player);
        startLoading();
        coverView.setVisibility(VISIBLE);
        playState = 2;
        if (this.player != null) {
            this.player.setPlayWhenReady(true);
            progressHandler.removeMessages(MSG_PROGRESS);
            progressHandler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    /**
     * Size is set before the cover request because setCoverViewUrl resizes to it.
     */
    public void setData(GenerateVideoEntity data,int w, int h) {
        this.videoEntity = data;
        this.videoWidth = w;
        this.videoHeight = h;
        setCoverViewUrl(data.getGuid());
        showPlayIcon();
    }

    /**
     * The presenter also becomes the source of the cached URL that isCurrentVideo and resumeVideo
     * use.
     */
    public void setPresenterData(VideoDetailPresenter presenter,int w, int h) {
        this.playPresenter = presenter;
        this.videoEntity = presenter.getVideo();
        this.videoWidth = w;
        this.videoHeight = h;
        setCoverViewUrl(videoEntity.getGuid());
        showPlayIcon();
    }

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
        showPlayIcon();
        playState = 1;
        coverView.setVisibility(View.VISIBLE);
    }

    /**
     * onStateChanged sets playState to 1 before calling this, so an idle event always resets the
     * UI.
     */
    public void resetIfIdle() {
        if (playState == 1) {
            onReset();
            playState = 1;
        }
    }

    private void onEnded() {

    }

    /**
     * Puts the static play icon back into the image view that startLoading fills with the
     * animation.
     */
    private void showPlayIcon() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingRunning = false;
        }
        messageView.setVisibility(View.GONE);
        loadingImage.setImageResource(R.drawable.honey_icon_edit_play);
        loadingImage.setVisibility(View.VISIBLE);
    }


    private void hidePlayIcon() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingRunning = false;
        }
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * The guard keeps repeated buffering events from restarting the animation.
     */
    private void startLoading() {
        if (!loadingRunning) {
            if (loadingAnimation == null) {
                loadingAnimation = (AnimationDrawable) DeviceInfoUtil.getResources().getDrawable(R.drawable.triangle_loading_animation);
            }
            messageView.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.setImageDrawable(loadingAnimation);
            loadingAnimation.start();
            loadingRunning = true;
        }
    }

    private void resumeLoading() {
        if (playState == 2) {
            startLoading();
            playState = 2;
        }
    }

    /**
     * Runs on frame updates; only in the ready state does it hide the cover along with the loading
     * and message views, so frames drawn while buffering leave the cover showing.
     */
    private void hideCover() {
        if (playState == 3) {
            coverView.setVisibility(View.GONE);
            if (loadingAnimation != null) {
                loadingAnimation.stop();
                loadingRunning = false;
            }
            messageView.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
            playState = 3;
        }
    }


    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        playState = playbackState;
        switch (playbackState) {
            case 1: // idle
                resetIfIdle();
                break;
            case 2: // buffering
                resumeLoading();
                break;
            case 3: // ready
                rendered = true;
                // A ready player that will not play counts as paused by the user and shows the
                // play icon; otherwise the icon is hidden, while the cover stays until a frame
                // arrives.
                if (!player.isPlayWhenReady()) {
                    pausedByUser = true;
                    showPlayIcon();
                } else {
                    pausedByUser = false;
                    hidePlayIcon();
                }
                break;
            case 4: // ended
                onEnded();
                break;
        }
        onStateChanged();

        // The listener sees the layout already updated.
        if(eventListener != null) {
            eventListener.onStateChanged(playWhenReady, playbackState);
        }
    }

    /**
     * Path-only comparison against the presenter's cached URL; false when player, current URI,
     * presenter or cached URL is missing.
     */
    public boolean isCurrentVideo() {
        if (player != null && player.getCurrentUri() != null && playPresenter!=null && playPresenter.getCachedUrl()!=null) {
            return player.getCurrentUri().getPath().equals(Uri.parse(playPresenter.getCachedUrl()).getPath());
        }
        return false;
    }

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    public void pauseVideo() {
        if (isCurrentVideo()) {
            player.pause();
            pausedByUser = true;
        }
    }

    //暂停后播放
    public void resumeVideo() {
        if (isCurrentVideo()) {
            player.resume();
            pausedByUser = false;
        } else {
            onReset();
            coverView.setVisibility(View.VISIBLE);
            // The shared player replaces the field first; with a cached URL that file restarts and
            // this layout re-attaches through play, and with none the presenter starts playback
            // itself.
            player = VideoPlayerManager.getInstance();
            if (playPresenter != null) {
                if (!TextUtils.isEmpty(playPresenter.getCachedUrl())) {
                    player.playFromStart(Uri.parse(playPresenter.getCachedUrl()), null);
                    play(getContext(), player, playPresenter);
                } else {
                    playPresenter.playVideo();
                }
            }
        }
    }

    private void onStateChanged() {

    }

    @Override
    public void detachPlayer() {
        // super.detachPlayer already showed the play icon through onReset; it is queued again on
        // the main thread.
        super.detachPlayer();
        ThreadManager.getMainPoster().post(new Runnable() {
            @Override
            public void run() {
                showPlayIcon();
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

    @Override
    public void onError() {
        showErrorMessage();
        if(eventListener != null) {
            eventListener.onError();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotationDegree, float pixelWidthHeightRatio) {
        // The superclass records the size on the player and rescales the texture before the
        // listener is told.
        super.onVideoSizeChanged(width, height, rotationDegree, pixelWidthHeightRatio);
        if(eventListener != null) {
            eventListener.onVideoSizeChanged(width, height, rotationDegree, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if(coverView!=null && coverView.getVisibility()==View.VISIBLE) {
            hideCover();
        }
    }
}
