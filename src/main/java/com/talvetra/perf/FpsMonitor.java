/*
 * Samples the frame rate on API 16 and later and turns each reading into a background task that
 * builds a BlockInfo for the start location and asks it to check for upload. start launches a
 * session only when shouldCapture allows it. That check depends on the AppConfig flag and on
 * lastCaptureTime, which each report task stamps from an executor thread.
 */
package com.talvetra.perf;

import android.os.Build;

import com.talvetra.AppConfig;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.blockmonitor.BlockInfo;
import com.talvetra.monitor.probe.FpsListener;
import com.talvetra.monitor.probe.FrameRateMonitor;

public class FpsMonitor {
    public static FrameRateMonitor sampler;
    // 采样间隔，单位：毫秒
    public static final long CAPTURE_INTERVAL_MS = 2 * 1000l;
    /**
     * Epoch milliseconds of the latest report; volatile because the executor thread writes it and
     * the starting thread reads it, and 0 means no report yet, which lets the first start capture.
     */
    public static volatile long lastCaptureTime= 0;

    public static void start(String captureLocation) {
        if(shouldCapture()) {
            startSampling(captureLocation);
        }
    }

    private static void prepareSampling(String captureLocation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sampler = new FrameRateMonitor();
            sampler.start(new FpsListener() {
                @Override
                public void onFps(double fps) {

                }
            });
        }
    }

    private static void startSampling(final String captureLocation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Stops the earlier sampler before its reference is overwritten, so it is not left
            // running with no way to reach it.
            stopSampling();
            sampler = new FrameRateMonitor();
            sampler.start(new FpsListener() {
                @Override
                public void onFps(double fps) {
                    // Each reading goes to the INNER executor, so building and checking the report
                    // stays off the thread that delivers onFps.
                    ThreadManager.getExecutor(ThreadManager.ExecutorType.INNER).execute(new FpsReportTask(captureLocation, fps));
                }
            });
        }
    }

    /**
     * Leaves the reference in place, so a later startSampling calls stop on it again before
     * replacing it.
     */
    public static void stop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && sampler != null) {
            sampler.stop();
        }

    }

    private static void stopSampling() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && sampler != null) {
            sampler.stop();
        }
    }

    public static void markCaptureLocation(String location) {
    }
    public static void markCaptureEnd(String location) {
    }

    /**
     *  上报策略
     */
    public static class FpsReportTask implements Runnable {
        private double fps;
        private String captureLocation;

        public FpsReportTask(String captureLocation, double fps) {
            this.captureLocation = captureLocation;
            this.fps = fps;
        }

        @Override
        public void run() {
            BlockInfo appPerformaceInfo = new BlockInfo(captureLocation, (float) this.fps);
            // Stamped before the upload check, so starts arriving meanwhile already skip for the
            // next 2000 ms.
            lastCaptureTime = System.currentTimeMillis();
            appPerformaceInfo.checkBlockUpload();
        }

        private void logFps(String captureLocation, double fps) {
        }
    }

    // Capture on first use, or again only once the interval since the last report has passed
    private static boolean shouldCapture() {
        // Example: with the last report at time t, a start at t+2500 ms captures, but a start at
        // t+1500 ms does not, because 1500 does not exceed 2000.
        return isSupported() && lastCaptureTime >= 0 && (lastCaptureTime == 0 || (System.currentTimeMillis() - lastCaptureTime) > CAPTURE_INTERVAL_MS);
    }

    /**
     * FLAG_ON is a compile-time constant of 1, so as written this returns true.
     */
    private static boolean isSupported() {
        return AppConfig.FLAG_ON == 1;
    }
}
