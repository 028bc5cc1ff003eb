/*
 * A frame that shows an upload's status. It inflates its layout, keeps references to a video view,
 * a title view, play, retry and cancel buttons and a progress bar, and registers itself as a
 * player listener on the video view. The fields are package-private, so code in this package can
 * drive them directly.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.talvetra.framework.view.loadingview.SingleLineProgressView;
import com.talvetra.framework.view.videoviews.HoneyVideoView;
import com.talvetra.framework.view.videoviews.VideoPlayer;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.EmoteTextView;

public class HoneyUploadStatusView extends FrameLayout implements VideoPlayer.PlayerListener{

    HoneyVideoView videoView;
    EmoteTextView titleView;
    ImageButton playButton;
    ImageButton retryButton;
    ImageButton cancelButton;

    SingleLineProgressView progressBar;

    public HoneyUploadStatusView(Context context) {
        super(context);
        init(context,null);
    }

    public HoneyUploadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public HoneyUploadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    @RequiresApi(api = 21)
    public HoneyUploadStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    /**
     * Protected and called from every constructor, so an override in a subclass runs before that
     * subclass's field initializers and constructor body.
     */
    protected void init(Context context, AttributeSet attrs){
        inflate(context, R.layout.honey_view_upload_status, this);

        videoView = (HoneyVideoView) this.findViewById(R.id.video_view);
        titleView = (EmoteTextView) this.findViewById(R.id.cell_first_title);
        playButton = (ImageButton) this.findViewById(R.id.video_play);
        retryButton = (ImageButton) this.findViewById(R.id.retry_btn);
        cancelButton = (ImageButton) this.findViewById(R.id.cancel_btn);

        // Player state, error and size events from videoView arrive at the three callbacks below,
        // and none of them changes this view.
        videoView.addPlayerListener(this);

        progressBar = (SingleLineProgressView) findViewById(R.id.progress_bar);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }
}
