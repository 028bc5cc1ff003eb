package com.dorviria.surfaceanimation.gui.screen.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dorviria.surfaceanimation.gui.AnimationView;

/**
 * 一个屏信息接口，该接口不定义具体对象的信息，比如大小等。
 */
public interface Screen<E> {

    /**
     * 返回对应屏幕的KEY
     *
     * @return 键
     */
    String getKey();

    /**
     * 启动当前屏
     */
    void start();

    /**
     * @return 动画是否正在运行
     */
    boolean isRunning();

    /**
     * @return 动画是否尚未开始
     */
    boolean isIdle();

    /**
     * In AbstractScreen this clears both the started and ended flags, so the screen reports idle
     * again.
     */
    void reset();

    /**
     * 终止当前屏
     */
    void stop();

    /**
     * 预初始化特效，特效可以做一些初始化和准本工作
     */
    void prepare();

    /**
     * In AbstractScreen, pause and resume only change the started flag; ended is left as it is.
     */
    void pause();

    void resume();

    /**
     * 设置父容器
     *
     * @param animationView 动画视图
     */
    void setAnimationView(AnimationView animationView);

    /**
     * 更新屏动画
     *
     * @param dataHolder 绘制数据封装对象
     * @param curlTime   当前时间
     */
    void update(DataHolder<E> dataHolder, long curlTime);

    /**
     * 绘制屏动画
     *
     * @param canvas  画布
     * @param curlTime 当前时间
     */
    void render(Canvas canvas, long curlTime);


    /**
     * 绘制屏动画
     *
     * @param canvas      画布
     * @param curlTime    当前时间
     * @param isContainer 当前Screen的父容器状态
     */
    void renderWithState(Canvas canvas, long curlTime, boolean isContainer);


    /**
     * 在画布上绘制本屏动画
     *
     * @param canvas         画布
     * @param renderDataHolder 数据对象
     */
    void renderData(Canvas canvas, DataHolder<E> renderDataHolder);

    /**
     * 渲染出一张Bitmap
     *
     * @param rect    表示画布大小
     * @param curlTime 当前时间
     * @return 一张可绘制的Bitmap
     */
    Bitmap renderBitmap(Rect rect, long curlTime);

}
