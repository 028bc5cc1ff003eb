package com.dorviria.pipline.api.record;

/** Receives the recorder's log lines. */
public interface MediaLogger {
    void log(String tag, String message);
}
