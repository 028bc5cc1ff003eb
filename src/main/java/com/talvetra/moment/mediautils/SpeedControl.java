package com.talvetra.moment.mediautils;

import com.talvetra.moment.model.FrameBuffer;
import com.talvetra.moment.mediautils.model.TimeScale;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The clock of a timeline with speed spans: each source frame advances the output time by its
 * duration over the speed of the span the output time is in, and says how many output frames it
 * fills (repeated in slow spans, dropped in fast ones).
 */
public class SpeedControl {
    /** One output frame at 30 fps. */
    public static final long FRAME_DURATION_US = 33333;

    private final List<TimeScale> timeRanges = new ArrayList<>();
    private long accumulatedPts;
    private long lastSourcePts = -1;
    private long framesShown = -1;
    private int repeatCount;

    public synchronized void setTimeRanges(List<TimeScale> ranges) {
        timeRanges.clear();
        if (ranges != null) {
            timeRanges.addAll(ranges);
        }
    }

    /** Speed at an output time in microseconds: that of the span holding it, else 1. */
    public synchronized float getSpeedAt(long outputUs) {
        long ms = outputUs / 1000;
        for (TimeScale range : timeRanges) {
            if (ms >= range.getStart() && ms < range.getEnd() && range.getSpeed() > 0) {
                return range.getSpeed();
            }
        }
        return 1f;
    }

    /**
     * Takes the source time of the next frame. Afterwards getRepeatCount is -1 when the frame is
     * dropped, 0 when shown once, n > 1 when shown n times.
     */
    public synchronized FrameBuffer processFrame(ByteBuffer frame, int size, long sourcePts) {
        long delta = lastSourcePts < 0 ? 0 : Math.max(0, sourcePts - lastSourcePts);
        lastSourcePts = sourcePts;
        accumulatedPts += (long) (delta / getSpeedAt(accumulatedPts));
        long target = Math.round((double) accumulatedPts / FRAME_DURATION_US);
        long frames = target - framesShown;
        if (frames <= 0) {
            repeatCount = -1;
        } else {
            framesShown = target;
            repeatCount = frames == 1 ? 0 : (int) frames;
        }
        return null;
    }

    public synchronized int getRepeatCount() {
        return repeatCount;
    }

    public synchronized long getAccumulatedPts() {
        return accumulatedPts;
    }

    public synchronized long getCurrentPts() {
        return accumulatedPts;
    }

    /** Continues from an output time in milliseconds; the next frame starts a new run. */
    public synchronized void seekTo(long outputMs) {
        long outputUs = outputMs * 1000;
        accumulatedPts = outputUs;
        lastSourcePts = -1;
        framesShown = Math.round((double) outputUs / FRAME_DURATION_US) - 1;
        repeatCount = 0;
    }

    public synchronized void reset() {
        seekTo(0);
    }

    public synchronized void release() {
        timeRanges.clear();
        reset();
    }
}
