/*
 * Plain serializable record of two public long fields and an int frame index, with no behaviour.
 */
package com.talvetra.moment.render;

import java.io.Serializable;

public class FrameData implements Serializable {
    public long timeUs;
    public long durationUs;
    public int frameIndex;
}
