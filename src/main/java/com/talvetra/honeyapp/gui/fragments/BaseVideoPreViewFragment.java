/*
 * Base for fragments that preview a recorded video file named in the hosting activity's intent.
 * loadIntentData resets the filter manager, reads the path, orientation and filter index, parses
 * the file into a VideoInfo and a VideoTools, then asks the subclass for a SurfaceView and starts
 * its preview. Subclasses supply createSurfaceView and startPreview and build or free the player
 * with createPlayer and releasePlayer. The player is attached to the surface at most once per
 * surface creation: surfaceCreated sets surfaceReady and the first surfaceChanged that finds a
 * player clears it. createIntent writes the same extras the loader reads.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talvetra.framework.log.DebugLogger;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.media.VideoInfo;
import com.talvetra.honeyapp.media.VideoPlayer;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.moment.listener.MediaListeners;
import com.talvetra.moment.mediautils.tools.VideoTools;
import com.talvetra.moment.player.PlayerCore;

import java.io.File;

@Deprecated
public abstract class BaseVideoPreViewFragment extends BaseHoneyLifeHoldFragment implements SurfaceHolder.Callback,
        MediaListeners.OnStateListener, PlayerCore.OnPlayListener {
    //指定化视频的路径
    public static final String VIDEO_PATH = "video_path";
    public static final String VIDEO_EFFECT_TYPE = "video_effect_type";
    public static final String VIDEO_IS_LAND = "video_is_land";
    public static final String VIDEO_FILTER_INDEX = "video_filter_index";

    protected SurfaceHolder surfaceHolder;
    protected SurfaceView surfaceView;

    protected VideoTools videoTools;

    protected boolean isLand = false;
    protected int filterIndex;

    /**
     * These stay 0 unless the parsed video reports a format.
     */
    protected int videoWidth = 0, videoHeight = 0;
    public int previewWidth, previewHeight;

    /**
     * True from surfaceCreated until a surfaceChanged call has attached the player.
     */
    protected boolean surfaceReady = false;
    protected VideoInfo videoInfo;
    protected VideoPlayer player;

    @Override
    protected void loadIntentData() {
        loadVideoFromIntent();
    }

    protected void loadVideoFromIntent() {
        // Filter state is reset before every load, even when the intent carries no path.
        FilterManager.getInstance().reset();

        // Without a path extra nothing else happens: no surface is bound and no preview starts.
        if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra(VIDEO_PATH)) {
            try {
                String videoPath = getActivity().getIntent().getStringExtra(VIDEO_PATH);
                isLand = getActivity().getIntent().getBooleanExtra(VIDEO_IS_LAND, false);

                videoInfo = VideoInfo.parse(videoPath);

                videoTools = videoInfo.createVideoTools(getContext(), false, true);

                filterIndex = getActivity().getIntent().getIntExtra(VIDEO_FILTER_INDEX, 0);

            } catch (Exception e) {
                // Any failure while reading or parsing is logged and ends the load before binding,
                // so videoInfo or videoTools may still be null.
                DebugLogger.getDefault().error(e);
                return;
            }

            // Dimensions are copied only when a format was found.
            if (videoInfo.getVideoFormat() != null) {
                videoWidth = videoInfo.width;
                videoHeight = videoInfo.height;
            }

            // Surface callbacks are registered before startPreview runs.
            bindSurface();

            startPreview();
        }
    }

    protected void bindSurface() {
        surfaceView = createSurfaceView();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    protected abstract SurfaceView createSurfaceView();

    public abstract void startPreview();

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void releasePlayer() {
        if (player != null) {
            // Clearing the field lets a later createPlayer build a new player.
            player.release();
            player = null;
        }
    }

    protected void createPlayer() {
        // Does nothing if a player exists. It needs videoInfo and videoTools from a successful
        // load, since it reads both.
        if (player == null) {
            player = new VideoPlayer(getActivity());
            player.prepare(false, videoInfo.width, videoInfo.height);
            // The cast passes this fragment as its PlayerCore.OnPlayListener type; the class also
            // implements MediaListeners.OnStateListener.
            player.setPlayListener((PlayerCore.OnPlayListener) this);
            player.setSource(videoTools, "", true);
            player.setOrientation(videoTools, isLand);
        }
    }

    protected String getVideoFileName() {
        String videoPath = getActivity().getIntent().getStringExtra(VIDEO_PATH);
        File videoFile = new File(videoPath);
        String fileName = videoFile.getName();
        // The name is cut at the first dot, so "clip.v2.mp4" gives "clip", "clip" stays as it is,
        // and ".hidden" gives an empty string.
        if (fileName.contains(".")) {
            int end = fileName.indexOf(".");
            fileName = fileName.substring(0, end);
        }
        return fileName;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DebugLogger.getDefault().debug("dev:surfaceCreated");
        surfaceReady = true;
        // The surface buffer is fixed to the video's own size rather than the view's size.
        holder.setFixedSize(videoInfo.width, videoInfo.height);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DebugLogger.getDefault().debug("dev:surfaceChanged");
        // If no player exists yet the flag stays true, so a later surfaceChanged can still attach
        // one.
        if (player != null && surfaceReady) {
            this.player.setSurface(true, holder, videoInfo.width, videoInfo.height);
            // Cleared so that later size changes on the same surface do not attach the player
            // again.
            surfaceReady = false;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DebugLogger.getDefault().debug("dev:surfaceDestroyed");
    }

    /**
     * Builds an intent for cls carrying the extras that loadVideoFromIntent reads, plus the effect
     * type.
     */
    public static Intent createIntent(Context context, Class cls, String videoPath, int effectType, boolean isLand, int filterIndex) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(VIDEO_PATH, videoPath);
        intent.putExtra(VIDEO_EFFECT_TYPE, effectType);
        intent.putExtra(VIDEO_IS_LAND, isLand);
        intent.putExtra(VIDEO_FILTER_INDEX, filterIndex);
        return intent;
    }

}
