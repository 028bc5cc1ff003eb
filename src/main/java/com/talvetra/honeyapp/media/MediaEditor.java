/*
 * Wraps a MediaProcessor for video editing: initEditor creates it, registers two internal
 * listeners and caches the video size, and the later setters and controls act on it. Those
 * listeners divide each time by 1000 and forward it to the VideoEffectFilter chain made by
 * buildFilterChain, which is also added to the processor. captureBitmap hangs a one-shot
 * BitmapReader on that chain. release hands cached filters back to the processor, clears the
 * cache, then frees the processor and chain. prepareMedia and setMute have no null check, so
 * initEditor must run first.
 */
package com.talvetra.honeyapp.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.core.glcore.config.MRConfig;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.media.filter.EventCallback;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.honeyapp.media.filter.VideoEffectFilter;
import com.talvetra.moment.listener.MediaListeners;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.moment.pipeline.MediaProcessor;
import project.android.imageprocessing.filter.basic.NormalFilter;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

public class MediaEditor {

    private project.android.imageprocessing.renderer.BitmapReader outputTarget;
    public long lastPtsMs = -1;
    TaggedLogger handler = new TaggedLogger(MediaEditor.this);
    MediaProcessor processor;


    Context context;
    /**
     * 5 * 1024 * 1024 = 5,242,880, passed as the last argument to setOutputParams.
     */
    private final int bufferSize = 5 * 1024 * 1024;
    VideoEffectFilter filterGroup;
    int videoWidth;
    int videoHeight;
    /**
     * Reset by each captureBitmap so its callback delivers at most one bitmap.
     */
    boolean bitmapDelivered;
    /**
     * True from initEditor until release; pausing or resuming does not change it.
     */
    boolean recording = false;

    public MediaEditor(Context context) {
        this.context = context;
    }

    /**
     * Must precede buildFilterChain, which reads videoWidth and videoHeight, since a chain built
     * earlier gets 0 by 0.
     */
    public void initEditor(boolean isLand, MRConfig config) {
        processor = new MediaProcessor(config);
        recording = true;
        processor.setTimeListener(progressListener);
        processor.setPtsListener(ptsListener);
        videoWidth = config.getVideoSize().getWidth();
        videoHeight = config.getVideoSize().getHeight();
    }

    /**
     * crop rect
     */
    public void setCropRect(float[] cropRectForEdit) {
        if (processor != null) {
            processor.setCrop(cropRectForEdit);
        }
    }

    /**
     * Goes to setTimeListener, the same setter initEditor used for the internal progressListener
     * that feeds the filter chain.
     */
    public void setProgressListener(MediaProcessor.TimeListener mProgressListener) {
        if (processor != null && mProgressListener != null) {
            processor.setTimeListener(mProgressListener);
        }
    }

    public void setPtsListener(MediaProcessor.PtsListener ptsListener) {
        if (processor != null && ptsListener != null) {
            processor.setPtsListener(ptsListener);
        }
    }

    public void setEventListener(MediaListeners.ProcessListener mEventListener) {
        if (processor != null && mEventListener != null) {
            processor.setProgressListener(mEventListener);
        }
    }

    public void setStopListener(MediaProcessor.StopListener mStopListener) {
        if (processor != null && mStopListener != null) {
            processor.setStopListener(mStopListener);
        }
    }

    /**
     * No null check: throws NullPointerException if initEditor has not run.
     */
    public void prepareMedia(EditProject editProject, String path, boolean isMute) {
        processor.startWithModel(context, editProject, path, isMute);
    }

    public void setOutputSize(int width, int height) {
        if (processor != null) {
            // Frame size plus the fixed 30 and bufferSize; ignored before initEditor.
            processor.setOutputParams(width, height, 30, bufferSize);
        }
    }

    public void stopEditor() {
        // Pauses only while playing, so a second stop does nothing.
        if (processor != null && processor.isPlaying()) {
            processor.pause();
        }
    }

    public void startEditor() {
        if (processor != null) {
            processor.resume();
        }
    }

    public void setMute(boolean isMute) {
        processor.startLooping(isMute);
    }

    MediaProcessor.TimeListener progressListener = new MediaProcessor.TimeListener() {
        @Override
        public void onTimeUpdate(long duration, long total, long pts) {
            if (filterGroup != null) {
                // Both values are divided by 1000, e.g. total 5,000,000 and pts 2,500,000 become
                // 5000 and 2500.
                filterGroup.onSeekProgress(total / 1000, pts / 1000);
            }
        }
    };

    MediaProcessor.PtsListener ptsListener = new MediaProcessor.PtsListener() {
        @Override
        public void onPts(long pts) {
            if (filterGroup != null) {
                filterGroup.onPlayTimeUpdated(pts / 1000);
            }
        }
    };

    /**
     * The effect list is read before the old chain is destroyed; the new chain starts from a
     * NormalFilter and receives every effect filter.
     */
    public void buildFilterChain(EditProject video, boolean isCapture) {
        List<BasicFilter> filterList = video.getEffects().getFilters(context);
        if (filterGroup != null) {
            // Destroys the previous chain so a rebuild leaves one live group; trackers added
            // through setTracker go with it.
            filterGroup.destroy();
            filterGroup = null;
        }
        filterGroup = new VideoEffectFilter(context, null, new NormalFilter(), video, videoWidth, videoHeight);
        filterGroup.setProcessVideo(true);
        for (BasicFilter imageFilter : filterList) {
            // Filters that are also EventCallbacks are added as trackers as well as registered.
            if (imageFilter instanceof EventCallback) {
                filterGroup.addTracker((EventCallback) imageFilter);
            }
            filterGroup.registerNamedFilter(imageFilter);
        }
        if (processor != null) {
            // The chain is built even without a processor, but only attached when one exists.
            processor.addFilter(filterGroup);
        }
    }

    public void setTracker(EventCallback tracker) {
        if (filterGroup != null) {
            filterGroup.addTracker(tracker);
        }
    }

    public void setVideoModel(EditProject videoModel) {
        if (filterGroup != null) {
            filterGroup.setVideoModel(videoModel);
        }
    }

    public MediaProcessor getEditor() {
        return processor;
    }

    /**
     * Does nothing if no chain was built, and the callback is then never invoked.
     */
    public void captureBitmap(project.android.imageprocessing.renderer.BitmapReader.BitmapCallback bitmapOutputCallback) {

        if (filterGroup != null) {
            outputTarget = new project.android.imageprocessing.renderer.BitmapReader();
            bitmapDelivered = false;
            filterGroup.addTarget(outputTarget);

            outputTarget.setCallback(new project.android.imageprocessing.renderer.BitmapReader.BitmapCallback() {

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // Null bitmaps are skipped and keep the reader attached; the first non-null
                    // one detaches it and is delivered once.
                    if (bitmap != null && !bitmapDelivered) {
                        bitmapDelivered = true; // 只回调一次
                        filterGroup.removeTarget(outputTarget);
                        bitmapOutputCallback.onBitmapReady(bitmap);
                    }
                }
            });
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void release() {
        if (processor != null) {
            // 将FilterManager中的滤镜加回给处理器
            if (FilterManager.filterCache != null && FilterManager.filterCache.size() > 0)
                for (BasicFilter imageFilter : FilterManager.filterCache.values()) {
                    processor.addRenderFilter(imageFilter);
                }
        }

        // Runs even without a processor, so the cache is always emptied.
        FilterManager.getInstance().clearFilterCache();
        if (processor != null) {
            processor.release();
            processor = null;
        }
        if (filterGroup != null) {
            filterGroup.destroy();
            filterGroup = null;
        }
        // A second call skips the processor and chain steps because both were set to null.
        recording = false;
    }
}
