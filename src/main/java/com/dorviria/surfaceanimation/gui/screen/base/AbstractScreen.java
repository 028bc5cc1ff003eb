/*
 * Holds the lifecycle state every screen shares. The two flags started and ended give three
 * states: idle before start or after reset, running between start and stop, and stopped, which is
 * neither running nor idle. It also stores the start and end times, the remain-after-end flag, the
 * context and the host view, all of which subclasses read directly.
 */
package com.dorviria.surfaceanimation.gui.screen.base;

import android.content.Context;

import com.dorviria.surfaceanimation.gui.AnimationView;

public abstract class AbstractScreen<E> implements Screen<E> {
    /**
     * 当前动画View
     */
    protected AnimationView animationView;

    /**
     * 我是否处于激活状态，也就是何时起动的
     */
    protected boolean started = false;

    /**
     * 我是否已经结束了
     */
    protected boolean ended = false;

    /**
     * A negative value means no start time yet; TimedScreen.computeProgress then takes the first
     * update time as the start.
     */
    protected long startTime = -1;

    /**
     * 结束后之后是否还留在屏幕上
     */
    protected boolean remainAfterEnd = false;
    protected long endTime = -1;
    /**
     * 上下文
     */
    protected Context context;

    /**
     * 构造函数
     */
    public AbstractScreen() {
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public AbstractScreen(Context context) {
        this.context = context;
    }


    @Override
    public void start() {
        // Setting started and clearing ended together let a stopped screen run again.
        started = true;
        ended = false;
    }

    @Override
    public void stop() {
        ended = true;
    }

    @Override
    public boolean isRunning() {
        return started && !ended;
    }

    @Override
    public boolean isIdle() {
        return !ended && !started;
    }

    @Override
    public void reset() {
        started = ended = false;
    }

    @Override
    public void prepare() {

    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTIme) {
        this.endTime = endTIme;
    }

    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public void pause() {
        // Pause and resume only set started and leave ended alone, so a stopped screen stays
        // stopped.
        started = true;
    }

    @Override
    public void resume() {
        started = true;
    }

    @Override
    public void setAnimationView(AnimationView animationView) {
        this.animationView = animationView;
    }

    /**
     * 设置结束后是否保持剩余的屏幕
     *
     * @param remainAfterEnd 如果为true，那么效果结束后会停在屏幕上
     */
    public void setRemainAfterEnd(boolean remainAfterEnd) {
        this.remainAfterEnd = remainAfterEnd;
    }

    /**
     * 初始化默认属性
     */
    protected abstract void initDefaults();
}
