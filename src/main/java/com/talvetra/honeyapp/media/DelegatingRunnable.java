package com.talvetra.honeyapp.media;

/**
 * When run, it hands its one seek request and callback to SeekCompleteCallback.handleSeekRequest.
 */
final class DelegatingRunnable implements Runnable {

    private final PreviewHelper.SeekCompleteCallback callback;
    private final PreviewHelper.SeekRequest request;

    private DelegatingRunnable(PreviewHelper.SeekCompleteCallback callback, PreviewHelper.SeekRequest request) {
        this.callback = callback;
        this.request = request;
    }

    /**
     * This is the only way to build one, because the constructor is private.
     */
    public static Runnable create(PreviewHelper.SeekCompleteCallback callback, PreviewHelper.SeekRequest request) {
        return new DelegatingRunnable(callback, request);
    }

    @Override
    public void run() {
        PreviewHelper.SeekCompleteCallback.handleSeekRequest(callback, request);
    }
}
