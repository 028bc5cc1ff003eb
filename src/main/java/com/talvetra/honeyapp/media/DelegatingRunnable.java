package com.talvetra.honeyapp.media;

/**
 * When run, it replays its one seek request on the callback's player, paused, as SeekCompleteCallback does.
 */
final class DelegatingRunnable implements Runnable {

    private final SeekCompleteCallback callback;
    private final PreviewHelper.SeekRequest request;

    private DelegatingRunnable(SeekCompleteCallback callback, PreviewHelper.SeekRequest request) {
        this.callback = callback;
        this.request = request;
    }

    /**
     * This is the only way to build one, because the constructor is private.
     */
    public static Runnable create(SeekCompleteCallback callback, PreviewHelper.SeekRequest request) {
        return new DelegatingRunnable(callback, request);
    }

    @Override
    public void run() {
        callback.previewHelper.player.seekToWithPause(request.time, true);
    }
}
