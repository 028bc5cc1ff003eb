/*
 * Builds an AR pipeline in which a pass-through NormalFilter fans the input out to the model
 * filter, the brush filter and the blender. The blender combines the three inputs at locations 0,
 * 1 and 2 and feeds the group output. ARCore frames and sessions are stored and forwarded to both
 * AR filters, and each touch event goes to both filters, so either may act on it. The listener is
 * told about planes on the main thread on every frame that has planes, and also at registration if
 * planes already exist. Model and brush choices are resolved by name through ArModelFactory.
 */
package com.dorviria.mcamera.arcore.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.dorviria.mcamera.arcore.common.ArModelFactory;
import com.dorviria.mcamera.arcore.common.IArController;
import com.dorviria.mcamera.arcore.entity.ArMotionEvent;
import com.dorviria.mcamera.arcore.model.common.ArModelConfig;
import project.android.imageprocessing.filter.basic.NormalFilter;

import java.lang.ref.WeakReference;

import project.android.imageprocessing.filter.FilterGroup;
import project.android.imageprocessing.ar.a_2;

public class ArGroupFilter extends FilterGroup implements IArController, a_2 {

    public static final String SCENE_ID = "ArGroupFilter";

    private boolean inited = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The three inputs match the three locations registered in the constructor.
     */
    public ArEngineBlenderFilter arEngineBlenderFilter = new ArEngineBlenderFilter(3);
    public BaseArFilter arModelFilter;
    public BaseArFilter arBrushFilter;
    protected Session mSession;
    protected  Frame mFrame;
    protected OnArPlaneDetectedListener arPlaneDetectedListener;
    protected WeakReference<Context> context;
    /**
     * The current end of the pipeline. addTerminalFilterPlus moves it forward.
     */
    private project.android.imageprocessing.filter.BasicFilter mTerminalFilter;
    private NormalFilter mNormalFilter;

    public ArGroupFilter(Context context) {
        this.context = new WeakReference<>(context);

        /**
         * 构建 AR Model 流
         */
        arModelFilter = new Ar3DMaskFilter(context, false);

        /**
         * 构建 AR Brush 流
         */
        arBrushFilter = new ArBrushFilter(context,false);

        /**
         * 构建 Normal 空滤镜
         */
        mNormalFilter = new NormalFilter();

        /**
         * Normal 分流
         */
        mNormalFilter.addTarget(arModelFilter);
        mNormalFilter.addTarget(arBrushFilter);
        // Feeding the camera image straight into the blender gives it the base layer at location
        // 0.
        mNormalFilter.addTarget(arEngineBlenderFilter);

        /**
         * 各个流分流到 Blender
         */
        arModelFilter.addTarget(arEngineBlenderFilter);
        arBrushFilter.addTarget(arEngineBlenderFilter);

        /**
         * 注册滤镜位置，分割是非必要步骤
         */
        arEngineBlenderFilter.registerFilterLocation(mNormalFilter, 0);
        // Location 1 takes the model layer and location 2 takes the brush layer.
        arEngineBlenderFilter.registerFilterLocation(arModelFilter, 1);
        arEngineBlenderFilter.registerFilterLocation(arBrushFilter, 2);
        arEngineBlenderFilter.setSegmentBody(false);
        // The blender output goes to the group itself, which makes it the group's result.
        arEngineBlenderFilter.addTarget(this);
        mTerminalFilter = arEngineBlenderFilter;
        /**
         * 注册组的首尾滤镜
         */
        registerInitialFilter(mNormalFilter);
        // The AR filters are registered as inner filters between the initial and terminal ones.
        registerFilter(arModelFilter);
        registerFilter(arBrushFilter);
        registerTerminalFilter(arEngineBlenderFilter);

    }

    /**
     * 在管线尾部添加滤镜
     */
    private void addTerminalFilterPlus(project.android.imageprocessing.filter.BasicFilter filter) {
        // Appends one stage: the group is unlinked from the old tail, the new filter is chained
        // after it, the old tail becomes an ordinary registered filter, and the new filter becomes
        // the terminal and outputs to the group.
        mTerminalFilter.removeTarget(this);
        mTerminalFilter.addTarget(filter);
        filter.parentFilter = mTerminalFilter;
        removeTerminalFilter(mTerminalFilter);
        registerFilter(mTerminalFilter);
        mTerminalFilter = filter;
        filter.addTarget(this);
        registerTerminalFilter(filter);
    }

    public void setArPlaneDetectedListener(OnArPlaneDetectedListener arPlaneDetectedListener) {
        this.arPlaneDetectedListener = arPlaneDetectedListener;
        // If planes already exist, the new listener is notified right away, posted to the main
        // thread.
        if(arPlaneDetectedListener != null && isPlaneDetected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    arPlaneDetectedListener.onPlaneDetected(mSession, mFrame);
                }
            });
        }
    }

    @Override
    public void updateFrameInfo(Frame frame, Session session) {

        // The frame and session are stored before forwarding, so isPlaneDetected and posted
        // callbacks see the latest values.
        mSession = session;
        mFrame = frame;

        if(arModelFilter != null) {
            arModelFilter.updateFrameInfo(frame, session);
        }

        if(arBrushFilter != null) {
            arBrushFilter.updateFrameInfo(frame, session);
        }

        // Posts on every frame while planes exist, not only on first detection. The listener is
        // read when the callback runs, so clearing it drops callbacks that are still pending.
        if(isPlaneDetected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(arPlaneDetectedListener != null) {
                        arPlaneDetectedListener.onPlaneDetected(mSession, mFrame);
                    }
                }
            });
        }
    }

    @Override
    public void dispatchArTouchEvent(ArMotionEvent arMotionEvent) {

        // The same event goes to both filters, model first.
        if(arModelFilter != null) {
            arModelFilter.onTouchEvent(arMotionEvent);
        }

        if(arBrushFilter != null) {
            arBrushFilter.onTouchEvent(arMotionEvent);
        }
    }

    @Override
    public ArGroupFilter getArGroupFilter() {
        return this;
    }

    @Override
    public float getRenderWidth() {
        return width;
    }

    @Override
    public float getRenderHeight() {
        return height;
    }

    public void setArModelName(String arModel) {

        // A null or empty name leaves the current mask model unchanged. Otherwise the factory
        // result is stored as returned.
        if(arModelFilter != null && !TextUtils.isEmpty(arModel) && arModelFilter instanceof Ar3DMaskFilter) {
            ArModelConfig arModelConfig = ArModelFactory.getInstance().getMaskMode(arModel);
            ((Ar3DMaskFilter)arModelFilter).setCurrentMaskModel(arModelConfig);
        }
    }

    public void setBrushName(String brush) {
        // A null or empty name leaves the current brush unchanged. Otherwise the factory result is
        // stored as returned.
        if(arBrushFilter != null && !TextUtils.isEmpty(brush) && arBrushFilter instanceof ArBrushFilter) {
            ArModelConfig arModelConfig = ArModelFactory.getInstance().getBrushModel(brush);
            ((ArBrushFilter)arBrushFilter).setCurrentModel(arModelConfig);
        }
    }

    public boolean isPlaneDetected() {
        // Detected means the session and frame exist and mSession.getAllPlanes() is non-empty.
        return mSession != null && mFrame != null && mSession.getAllPlanes().size() > 0;
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
    }


    /**
     * Called on the main thread with the session and frame stored at the time the callback runs.
     */
    public interface OnArPlaneDetectedListener {
        void onPlaneDetected(Session session, Frame frame);
    }
}
