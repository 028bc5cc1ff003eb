/*
 * Base for two-input transition filters (super(2)) that measure how long they have been rendering
 * from playback timestamps. They report to a RenderListener when a run starts and when the elapsed
 * time passes durationMs.
 */
package com.talvetra.honeyapp.media.filter;

import com.core.glcore.util.DebugLog;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.b.MultiInputFilter;

public abstract class TransactionFilter extends MultiInputFilter implements project.android.imageprocessing.e.PlaybackTimeListener {
    long renderStartMs = 0;
    long durationMs;
    long elapsedMs = 0;
    RenderListener renderListener;

    public TransactionFilter(long duration) {
        super(2);
        durationMs = duration;
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    @Override
    public synchronized void newTextureReady(int texture, project.android.imageprocessing.source.TextureSource source, boolean newData) {
        super.newTextureReady(texture, source, newData);
    }

    /**
     * A renderStartMs of 0 means no run is active, so the first timestamp after that starts a run
     * and fires onRenderStart. Example: start at 1000 with durationMs 600; a timestamp of 1601
     * gives elapsed 601, which fires onRenderFinish and zeroes renderStartMs so the next timestamp
     * starts a new run. The finish step needs a listener to be set.
     */
    @Override
    public void setTimeStamp(long timeStampMs) {
        if (renderStartMs == 0) {
            renderStartMs = timeStampMs;
            if (renderListener != null) {
                DebugLog.log("TransactionFilter", "renderTime renderFinished" + durationMs);
                renderListener.onRenderStart();
            }
        }
        elapsedMs = timeStampMs - renderStartMs;
        DebugLog.log("TransactionFilter", "renderTime" + elapsedMs + "renderDuration" + durationMs + "class" + getClass().getName() + "getClass" + this);
        if (elapsedMs > durationMs && renderListener != null) {
            DebugLog.log("TransactionFilter", "renderTime renderFinished" + durationMs);
            renderListener.onRenderFinish(this);
            renderStartMs = 0;
        }

    }

    /**
     * Only elapsedMs is cleared; renderStartMs keeps its value.
     */
    public void reset(long startTime, long duration) {
        elapsedMs = 0;
    }

    /**
     * VideoEffectFilter implements this interface: it re-arms timing on start and unlinks the
     * filter on finish.
     */
    public interface RenderListener {
        public void onRenderStart();

        public void onRenderFinish(BasicFilter filter);
    }
}
