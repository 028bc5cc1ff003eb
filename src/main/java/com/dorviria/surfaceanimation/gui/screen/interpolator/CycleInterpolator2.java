/*
 * Maps input through sin(2π·cycles·input), giving cycles full sine waves between -1 and 1 over
 * inputs 0 to 1; with cycles 1, input 0.25 gives 1.
 */
package com.dorviria.surfaceanimation.gui.screen.interpolator;

import android.view.animation.Interpolator;

/**
 * 自定义循环插值器
 */
public class CycleInterpolator2 implements Interpolator {
    private int cycles = 1;

    /**
     * 构造函数
     *
     * @param cycles 次数
     */
    public CycleInterpolator2(int cycles) {
        this.cycles = cycles;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin(2 * cycles * input * Math.PI);
    }
}
