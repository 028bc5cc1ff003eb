package com.dorviria.pipline.api.record;

/** A node whose frames can be recorded (a camera input). */
public interface RecordingNode {
}
