package com.dorviria.pipline.render;

/** Counts of a recording: frames written and frames dropped. */
public class RecordStats {
    public int framesWritten;
    public int framesDropped;
}
