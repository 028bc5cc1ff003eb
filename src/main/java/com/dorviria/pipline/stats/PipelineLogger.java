/*
 * A single shared instance writes each message to the Android debug log under the caller's tag.
 */
package com.dorviria.pipline.stats;

import android.util.Log;

/** The pipeline's event log. */
public class PipelineLogger {
    private static final PipelineLogger INSTANCE = new PipelineLogger();

    public static PipelineLogger getInstance() {
        return INSTANCE;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
