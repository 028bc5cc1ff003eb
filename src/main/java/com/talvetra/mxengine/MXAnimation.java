/*
 * Holds an animation file name and a playback mode, which defaults to Once. MXModel sends a mode
 * to native code as its ordinal, so the order of the constants is what native code receives.
 */
package com.talvetra.mxengine;

public class MXAnimation {
    public enum MXAnimMode {
        // 一次播放完成后停止
        Once,
        // 循环播放
        Loop,
        // 循环播放 0->1->1->0.....
        PingPong,
        // 停留在当前播放动画的最大值
        ClampForever,

        /**
         * Num has ordinal 4 and follows the four playable modes.
         */
        Num
    }

    protected String animFile;
    protected MXAnimMode animMode;

    public MXAnimation(String animFile) {
        this.animFile = animFile;
        this.animMode = MXAnimMode.Once;
    }

    public MXAnimation(String animFile, MXAnimMode animMode) {
        this.animFile = animFile;
        this.animMode = animMode;
    }

    public String getAnimFile() {
        return animFile;
    }

    public void setAnimFile(String animFile) {
        this.animFile = animFile;
    }

    public MXAnimMode getAnimMode() {
        return animMode;
    }

    public void setAnimMode(MXAnimMode animMode) {
        this.animMode = animMode;
    }
}
