/*
 * Drives the activity's preview from the TextureView surface lifecycle, reading and writing the
 * activity's fields directly. When the surface becomes available, it creates the PreviewHelper if
 * none exists and loads the draft into it. It then attaches the play-state, progress, process,
 * stop and first-frame listeners, binds the surface and may start playback. Destroying the surface
 * releases the helper and filters. Each frame update may apply a pending render size.
 */
package com.talvetra.honeyapp.gui.activities;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.core.glcore.util.DebugLog;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.media.PreviewHelper;
import com.talvetra.mdlog.MDLog;

class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    final VideoControllerActivity activity;

    PreviewSurfaceListener(final VideoControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        MDLog.i("mediaProcessTextureView", "onSurfaceTextureAvailable");
        // Set first, so the surface binding further down can go ahead on this call.
        activity.isFirstCreate = true;
        activity.mSurfaceTexture = surface;
        // The buffer takes the render size, not the view size, which goes to setOutputSize
        // instead.
        activity.mSurfaceTexture.setDefaultBufferSize(activity.renderWidth, activity.renderHeight);

        // A helper is built only when none exists; onSurfaceTextureDestroyed nulls it, so a
        // recreated surface gets a fresh one.
        if (activity.mPreviewHelper == null) {
            activity.mPreviewHelper = new PreviewHelper(activity.thisActivity());
            activity.mPreviewHelper.setUndoManager(activity.getPresenter().getUndoManager());
            // Renderer, timeline, draft and filters are set up only for a draft with at least one
            // block; an empty or missing draft leaves a bare helper.
            if (activity.getVideoDraft() != null &&
                    activity.getVideoDraft().getBlockModels() != null &&
                    activity.getVideoDraft().getBlockModels().size() > 0) {
                activity.mPreviewHelper.setupRenderer(DeviceInfoUtil.isLandscape(activity.thisActivity()), activity.renderWidth, activity.renderHeight);
                DebugLog.log("music", "controller bg " + activity.getVideoDraft().getBackgroundMusic());
                // The timeline gets the draft's clips here; the presenter's prepare() plays them.
                activity.resetSpliced(activity.getVideoDraft().getBlockModels());
                activity.mPreviewHelper.setVideoDraft(activity.getVideoDraft());
                activity.mPreviewHelper.setupFilters(activity.getVideoDraft().filterIndex);
                activity.log.debug("lisi:setFilter");
                activity.hiddenActionsBtn();
            }
        }

        activity.initFilterPreview(activity.getVideoDraft());
        if (activity.mPlayPositionListener == null) {
            // Made once and reused across surfaces, while the play-state and process listeners
            // below are new on each call.
            activity.mPlayPositionListener = activity.new PlayPositionListener();
        }
        activity.mPreviewHelper.setPlayStateListener(new PreviewPlayStateListener(this));
        activity.mPreviewHelper.setProgressListener(activity.mPlayPositionListener);
        activity.mPreviewHelper.setProcessListener(new PreviewProcessListener(this));
        activity.mPreviewHelper.setStopListener(() -> {
            if (activity.mSeekBarContainer != null) {
                activity.mSeekBarContainer.refresh();
            }
        });
        // Decides whether a new effect model is prepared; pauses while the preview is not complete
        activity.mPreviewHelper.setFirstFrameCallback(effectModel -> {
            // Example: with hasComplete false the preview pauses and false is returned. With it
            // true and a model given, the model is prepared and true is returned. With no model,
            // playback starts once if firstPause is set, and the flag is then cleared.
            if (!activity.hasComplete) {
                activity.pause();
                return false;
            }
            if (effectModel != null) {
                activity.prepare(effectModel);
                return true;
            }
            if (activity.firstPause) {
                if (activity.mPreviewHelper != null) {
                    activity.mPreviewHelper.play();
                }
                activity.firstPause = false;
            }
            return false;
        });

        activity.mPreviewHelper.stopRecording();
        if (activity.mPreviewHelper != null
                && activity.mPreviewHelper.getPlayer() != null
                && activity.isFirstCreate) {
            activity.mPreviewHelper.setupSurface(true, surface, activity.renderWidth, activity.renderHeight);
            activity.mPreviewHelper.setOutputSize(width, height);
            //开始预览播放
            if (!activity.mPreviewHelper.isSeekable() && !activity.hasComplete) {
                activity.mPreviewHelper.play();
            }
        }
        activity.appendEffects();

        // The clip style panel is told last, after the surface and effects are in place.
        if (activity.clipStyleFragment != null) {
            activity.clipStyleFragment.onPreviewReady();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        MDLog.i("mediaProcessTextureView", "onSurfaceTextureSizeChanged");

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        MDLog.i("mediaProcessTextureView", "onSurfaceTextureDestroyed");
        if (activity.mPreviewHelper != null) {
            activity.mPreviewHelper.release();
            // Nulled so the next available surface builds a new helper.
            activity.mPreviewHelper = null;
        }
        if (activity.preview != null) {
            activity.preview.clearAll();
        }
        if (activity.bitmapBlenderFilter != null) {
            activity.bitmapBlenderFilter.destroy();
        }
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // A pending render size is applied on the next frame that is not during playback and the
        // flag is cleared, so the resize happens once.
        if (activity.mPreviewHelper != null && activity.mPreviewHelper.getPlayer() != null
                && activity.shouldUpdateRenderSize && !activity.mPreviewHelper.getPlayer().isPlaying()) {
            surface.setDefaultBufferSize(activity.renderWidth, activity.renderHeight);
            activity.mSurfaceTexture = surface;
            activity.shouldUpdateRenderSize = false;
        }
        // With no helper or no player, nothing is playing, so the pending size is applied at once
        // and the flag is cleared.
        if (activity.shouldUpdateRenderSize
                && (activity.mPreviewHelper == null || activity.mPreviewHelper.getPlayer() == null)) {
            surface.setDefaultBufferSize(activity.renderWidth, activity.renderHeight);
            activity.mSurfaceTexture = surface;
            activity.shouldUpdateRenderSize = false;
        }
    }
}
