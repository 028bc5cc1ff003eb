/*
 * Groups the two processor listeners: one reports errors with two codes and a message, the other
 * reports progress and the end.
 */
package com.talvetra.moment.model;

/** Callbacks of the media processor. */
public class MediaCallbacks {
    public interface OnErrorListener {
        void onError(int what, int extra, String message);
    }

    public interface ProcessListener {
        void onProgress(float progress);

        void onFinish();
    }
}
