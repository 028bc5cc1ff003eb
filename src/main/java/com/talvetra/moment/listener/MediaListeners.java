package com.talvetra.moment.listener;

import com.talvetra.moment.model.MediaCallbacks;

/** Listeners of the editor's screens. */
public class MediaListeners {
    /** Progress of a render; onProcessFinished is the processor's onFinish. */
    public interface ProcessListener extends MediaCallbacks.ProcessListener {
        void onProcessFinished();

        @Override
        default void onFinish() {
            onProcessFinished();
        }
    }

    public interface OnStateListener {
        void onStateChanged(int state);
    }
}
