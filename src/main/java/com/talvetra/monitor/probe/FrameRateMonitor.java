/*
 * Measures frame rate by posting itself as a Choreographer frame callback on every frame, counting
 * frames between frame timestamps. When more than intervalMs has passed, it reports fps to the
 * listener. After targetCount reports it stops itself; start and restart set that count to 1, so
 * each start yields one value. Below Jelly Bean, start, restart and stop do nothing.
 */
package com.talvetra.monitor.probe;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.Choreographer;

import java.util.concurrent.TimeUnit;

/**
 * 使用Choreographer测量帧率
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FrameRateMonitor implements Choreographer.FrameCallback {

    private Choreographer choreographer;
    private FpsListener callback;

    /**
     * 0 means no baseline yet; the first frame of a run only records its time.
     */
    private long lastFrameTime;
    private int frameCount;
    private int intervalMs;

    public static int defaultTimes = 3;
    private int targetCount;
    /**
     * Counts reports in the current run; stop() sets it back to 0.
     */
    private int reportCount;


    public FrameRateMonitor() {
        intervalMs = 500;
        lastFrameTime = 0;
        frameCount = 0;
        targetCount = 0;
        reportCount = 0;
        // Choreographer.getInstance belongs to the calling thread and throws if that thread has no
        // Looper, so build this on a Looper thread; frames are delivered there.
        choreographer = Choreographer.getInstance();
    }

    public void setIntervalMs(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void start(FpsListener callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        this.callback = callback;
        targetCount = 1;
        choreographer.postFrameCallback(this);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void restart(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        targetCount = 1;
        choreographer.postFrameCallback(this);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        lastFrameTime = 0;
        frameCount = 0;
        reportCount = 0;
        choreographer.removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        onFrame(targetCount, frameTimeNanos);
    }

    private void onFrame(int times, long frameTimeNanos) {
        if (times > defaultTimes) {
            targetCount = defaultTimes;
        }
        long timeMs = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);

        if (lastFrameTime > 0) {
            long timespanMs = timeMs - lastFrameTime;
            frameCount++;
            if (timespanMs > this.intervalMs) {
                // frameCount counts frames after the baseline: 31 frames over 510 ms with
                // intervalMs 500 gives 31000 / 510 ≈ 60.8 fps.
                double fps = (double) (frameCount * 1000) / timespanMs;
                lastFrameTime = timeMs;
                frameCount = 0;
                Log.e("blockInfo--fps:", fps + "");
                reportCount++;
                if (callback != null) {
                    callback.onFps(fps);
                }
            }
        } else {
            lastFrameTime = timeMs;
        }

        // Posting comes before the check so that stop can remove this just-posted callback once
        // the target count is reached.
        choreographer.postFrameCallback(this);
        // stop once enough fps values have been reported
        if (reportCount >= targetCount) {
            stop();
        }
    }

    private void notifyFps(double fps) {
    }
}
