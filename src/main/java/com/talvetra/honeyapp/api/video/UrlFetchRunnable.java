/*
 * Runnable that carries one fetch's arguments and, when run, passes them unchanged to
 * VideoUrlManager.handleFetchResult, which waits on the future and reports to the callback.
 */
package com.talvetra.honeyapp.api.video;

import java.util.concurrent.Future;

final class UrlFetchRunnable implements Runnable {

    private final VideoUrlManager owner;
    private final Future future;
    private final String videoId;
    private final VideoUrlManager.UrlCallback callback;
    private final String logId;
    private final boolean highPriority;

    private UrlFetchRunnable(VideoUrlManager owner, Future future, String videoId, VideoUrlManager.UrlCallback callback, String logId, boolean highPriority) {
        this.owner = owner;
        this.future = future;
        this.videoId = videoId;
        this.callback = callback;
        this.logId = logId;
        this.highPriority = highPriority;
    }

    /**
     * Static factory that returns the instance as a plain Runnable; the constructor is private, so
     * this is the only way to build one.
     */
    public static Runnable create(VideoUrlManager owner, Future future, String
            videoId, VideoUrlManager.UrlCallback callback, String logId, boolean highPriority) {
        return new UrlFetchRunnable(owner, future, videoId, callback,logId, highPriority);
    }

    @Override
    public void run() {
        VideoUrlManager.handleFetchResult(owner, future, videoId, callback, logId, highPriority);
    }
}
