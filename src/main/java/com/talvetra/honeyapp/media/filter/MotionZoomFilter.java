/*
 * Builds a zoom transition from two ZoomTypeFilter chains of opposite types that both feed one
 * MixFilter, whose output is the group output. The group's own input goes to the primary zoom, and
 * a source inserted at index 1 goes to the secondary zoom. A keyframe animator from 0 to 1 is
 * built with this filter as its listener. onValueChanged splits progress into two halves, runs
 * both zooms through a full pass in each half and flips the mix level between them. setTimeStamp
 * reports render start and finish to an optional listener.
 */
package com.talvetra.honeyapp.media.filter;

import com.core.glcore.util.DebugLog;
import com.talvetra.honeyapp.animation.AnimationSet2;
import com.talvetra.honeyapp.animation.KeyframeAnimator;
import com.talvetra.honeyapp.animation.ValueListener;
import com.talvetra.molive.gui.common.view.sticker.ZKInterpolator;

import project.android.imageprocessing.filter.FilterGroup;

public class MotionZoomFilter extends FilterGroup implements ValueListener, SourceManager, PlaybackControl, project.android.imageprocessing.e.PlaybackTimeListener {
    ZoomTypeFilter primaryZoom;
    ZoomTypeFilter secondaryZoom;
    MixFilter mixFilter;

    long startTime;
    long duration;
    private long elapsedTime;
    private long firstFrameTime = 0;
    private int zoomType;

    private project.android.imageprocessing.filter.BasicFilter boundFilter;
    AnimationSet2 animationPlayer;
    private TransactionFilter.RenderListener renderListener;

    public void setRenderListener(TransactionFilter.RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public MotionZoomFilter(long startTime, long duration, int zoomType) {
        this.zoomType = zoomType;
        if (zoomType == ZoomTypeFilter.ZOOM_OUT) {
            primaryZoom = new ZoomTypeFilter(ZoomTypeFilter.ZOOM_OUT);
            secondaryZoom = new ZoomTypeFilter(ZoomTypeFilter.ZOOM_IN);
        } else {
            primaryZoom = new ZoomTypeFilter(ZoomTypeFilter.ZOOM_IN);
            secondaryZoom = new ZoomTypeFilter(ZoomTypeFilter.ZOOM_OUT);
        }

        mixFilter = new MixFilter(1);
        primaryZoom.addTarget(mixFilter);
        secondaryZoom.addTarget(mixFilter);
        // Slot 0 holds the secondary zoom and slot 1 the primary one; the mix levels 1 and 0 set
        // in onValueChanged refer to this layout.
        mixFilter.registerFilterLocation(secondaryZoom, 0);
        mixFilter.registerFilterLocation(primaryZoom, 1);

        registerInitialFilter(primaryZoom);
        registerFilter(secondaryZoom);
        registerTerminalFilter(mixFilter);
        mixFilter.addTarget(this);

        this.startTime = startTime;
        this.duration = duration;
        setupAnimation();
    }

    private void setupAnimation() {
        animationPlayer = new AnimationSet2();
        // Built with this filter as its ValueListener and the CircularEaseOut interpolator;
        // duration is cast to int, and setTiming does not rebuild these keyframes.
        KeyframeAnimator animation = new KeyframeAnimator(this,new ZKInterpolator("CircularEaseOut"));
        animation.setDuration((int)duration);
        animation.addKeyframe(0, 0);
        animation.addKeyframe((int)duration, 1.0f);
        animationPlayer.addAnimation(animation);
    }

    @Override
    public void insertSource(project.android.imageprocessing.source.TextureSource source, int sourceIndex) {
        // Only the source at index 1 is moved from this group to the secondary zoom; other indexes
        // are ignored.
        if (sourceIndex == 1) {
            source.removeTarget(this);
            source.addTarget(secondaryZoom);
        }
    }

    @Override
    public void removeSource(project.android.imageprocessing.source.TextureSource source, int sourceIndex) {
        if (sourceIndex == 1) {
            source.removeTarget(secondaryZoom);
        }
    }

    @Override
    public void addSource(project.android.imageprocessing.source.TextureSource source) {
    }

    @Override
    public void newTextureReady(int texture, project.android.imageprocessing.source.TextureSource source, boolean newData) {
        super.newTextureReady(texture, source, newData);
    }

    @Override
    public void onValueChanged(float value) {
        float animateValue;

        // each half of the progress runs a full zoom pass; the mix level picks which zoom is shown
        if (value < 0.5) {
            // Example: value 0.3 gives 0.6 in the first half, and value 0.75 gives 0.5 in the
            // second; for ZOOM_OUT these become 0.4 and 0.5.
            animateValue = value * 2;
            mixFilter.setMixLevel(1);
        } else {
            animateValue = (value - 0.5f) * 2;
            mixFilter.setMixLevel(0);
        }

        if (zoomType == ZoomTypeFilter.ZOOM_OUT) {
            animateValue = 1.0f - animateValue;
        }

        primaryZoom.onValueChanged(animateValue);
        secondaryZoom.onValueChanged(animateValue);
    }

    @Override
    public void seekTo(float progress) {
        DebugLog.log("MotionzoomValue","motionzoom progress"+progress);
        animationPlayer.updateProgress(progress);
    }

    @Override
    public long getCurrentPosition() {
        // Returns the start time set at construction or by setTiming, not the elapsed time.
        return startTime;
    }

    @Override
    public long getTotalDuration() {
        return duration;
    }

    public void setTiming(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public void destroy() {
        if (boundFilter != null) {
            boundFilter.removeTarget(secondaryZoom);
            boundFilter = null;
        }

        super.destroy();
    }

    @Override
    public void setTimeStamp(long timeStamp) {
        // Zero means no frame has been seen since construction or the last finish, so the first
        // timestamp triggers onRenderStart; a timestamp of 0 itself leaves this at 0.
        if (firstFrameTime == 0) {
            firstFrameTime = timeStamp;

            if (renderListener != null) {
                renderListener.onRenderStart();
            }
        }

        elapsedTime = timeStamp - startTime;
        // Example: startTime 1000, duration 500 and timestamp 1600 give 600 > 500, so
        // onRenderFinish fires. The reset to 0 happens only when a listener is set, and a later
        // frame past the end then fires start and finish again.
        if (elapsedTime > duration) {
            if (renderListener != null) {
                renderListener.onRenderFinish(this);
                firstFrameTime = 0;
            }
        }
    }
}
