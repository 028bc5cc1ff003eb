package com.dorviria.mcamera.mask;

/** How the face detection of a filter runs: how often and for how many faces. */
public class FaceDetectParam {
    public int detectInterval = 1;
    public int maxFaces = 1;
}
