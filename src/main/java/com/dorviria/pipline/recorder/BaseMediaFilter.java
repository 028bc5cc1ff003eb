/*
 * Shared base for output filters: GL drawing comes from GlFrameFilter, while this class adds
 * engine registration, start and stop state, and a reconnect cycle. setEngine subscribes the
 * filter to the engine's error and record-state events. A warning this filter owns sets
 * reconnecting, stops the filter and has the engine suspend it. The stop, seeing the flag, re-adds
 * the filter instead of releasing it. A later onRecordStopped starts a thread that waits up to
 * timeout ms for reconnect(). If none comes, the thread calls the ReconnectListener and, if still
 * reconnecting, detaches and releases the filter. reconnectLock guards the flag, the timeout and
 * that wait.
 */
package com.dorviria.pipline.recorder;

import com.core.glcore.util.AudioFrame;

import android.content.Context;
import android.opengl.EGLContext;
import android.util.Log;

import com.core.glcore.util.BatteryMetrics;
import com.core.glcore.util.DebugLog;
import com.dorviria.pipline.GlRender;
import com.dorviria.pipline.PipelineEventHandler;
import com.dorviria.pipline.api.MediaFilter;
import com.dorviria.pipline.api.PipelineController;
import com.dorviria.pipline.api.PipelineEngine;
import com.dorviria.pipline.api.buffer.BufferWrap;
import com.dorviria.pipline.api.record.RecordController;
import com.dorviria.pipline.config.RecordParameters;

/**
 * 编码滤镜的基类，用于重连等操作
 */

public abstract class BaseMediaFilter extends GlFrameFilter  implements MediaFilter, PipelineEventHandler.OnErrorListener, PipelineEventHandler.OnRecordStateListener {


    /**
     * Set by prepare and setCoreParameters.
     */
    protected RecordParameters parameters;
    /**
     * Offset from System.currentTimeMillis, not an absolute time; see setTimeOffset.
     */
    protected long startTime = 0;
    protected PipelineEngine engine;
    protected Context context;
    /**
     * True from an owned warning until reconnect() or the reconnect thread clears it; stop() and
     * the thread loop both branch on it.
     */
    protected boolean reconnecting = false;


    /**
     * IDLE at construction, STARTING in prepare, RECONNECTTING on a warning, STOPPING in a normal
     * stop or in reconnect; onWarning ignores warnings once STOPPING.
     */
    private FilterStatus filterState;
    /**
     * Guards reconnecting and timeout and is the object the reconnect thread waits on; reconnect()
     * notifies it to end that wait early.
     */
    private Object reconnectLock = new Object();
    /**
     * Serializes prepare and stop so parameters and filterState change together.
     */
    private Object recordLock = new Object();
    /**
     * A new reconnect thread is started only once the previous one has finished.
     */
    private Thread reconnectThread;


    /**
     * Raised each time the reconnect thread begins a wait and reset by onRecordStarted, so the
     * listener sees attempts since the last successful start.
     */
    protected int reconnectCount;

    protected PipelineController.ReconnectListener reconnectListener;

    protected RecordController recordController = null;
    /**
     * How long the reconnect thread waits for reconnect() before calling the listener.
     */
    protected int timeout = 5000;  // ms

    protected FilterState engineState = FilterState.STOP;

    protected BufferWrap bufferWrap;


    /**
     * ctx may be null; only a non-null context is attached to BatteryMetrics, and stop() detaches
     * that same context before clearing it.
     */
    public BaseMediaFilter(Context ctx) {
        setFilterState(FilterStatus.FILTER_IDLE);
        context = ctx;
        if (context != null)
            BatteryMetrics.getInstance().attach(context);
        reconnectCount = 0;
    }

    protected void setFilterState(FilterStatus status) {
        this.filterState = status;
    }

    protected FilterStatus getFilterState() {
        return filterState;
    }

    public Context getContext() {
        return context;
    }

    public RecordParameters getParameters() {
        return parameters;
    }

    public void setCoreParameters(RecordParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public void setBufferWrap(final BufferWrap bufferWrap) {
        this.bufferWrap = bufferWrap;
    }

    public void setReconnectListener(PipelineController.ReconnectListener lisener) {
        this.reconnectListener = lisener;
    }

    /**
     * Subscribes this filter so the engine's warnings and record-stop events drive the reconnect
     * cycle; a null engine registers nothing.
     */
    public synchronized void setEngine(PipelineEngine event) {
        this.engine = event;
        if (this.engine != null) {
            this.engine.setErrorListener(this);
            this.engine.setRecordStateListener(this);
        }
    }

    /**
     * Holding reconnectLock keeps this from changing the value while the reconnect thread reads
     * it; a wait already running keeps its old length.
     */
    public void setReconnectTimeout(int mTimeOut) {
        synchronized (reconnectLock) {
            timeout = mTimeOut;
        }
    }

    /**
     * Ends a pending reconnect: clears the flag and wakes the waiting thread so it returns without
     * giving up, detaches from the engine's events, then waits for that thread to finish. Without
     * an engine it does nothing.
     */
    public void reconnect() {
        if (engine == null) {
            return;
        }
        synchronized (reconnectLock) {
            reconnecting = false;
            reconnectLock.notifyAll();
            synchronized (engine) {
                engine.removeErrorListener(BaseMediaFilter.this);
                engine.removeRecordStateListener(BaseMediaFilter.this);
            }
            Log.e("Reconnect", "reconnect################");
            // STOPPING makes onWarning ignore any later warning for this filter.
            setFilterState(FilterStatus.FILTER_STOPPING);
        }
        try {
            // A listener that calls reconnect() from onReconnect is running on reconnectThread,
            // and joining the current thread would block forever.
            if (reconnectThread != null && reconnectThread != Thread.currentThread()) {
                reconnectThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless onWarning has set reconnecting and no reconnect thread is running.
     */
    public void startReconnectThread() {
        // Checking isAlive lets a finished thread be replaced, while a call made during a running
        // one is ignored.
        if (reconnecting && (reconnectThread == null || !reconnectThread.isAlive())) {
            reconnectThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Both reconnect() and the give-up block clear the flag, so in the shown paths
                    // the loop normally runs once.
                    while (reconnecting) {
                        try {
                            synchronized (reconnectLock) {
                                ++reconnectCount;
                                if (reconnecting) {
                                    // wait releases reconnectLock, letting reconnect() enter,
                                    // clear the flag and notify; otherwise the wait ends after
                                    // timeout ms.
                                    reconnectLock.wait(timeout);
                                } else {
                                    return;
                                }
                                // A wake from reconnect() arrives here with the flag cleared and
                                // ends the thread without calling the listener.
                                if (!reconnecting) {
                                    Log.e(getClass().getName(), "reconnect interrupt ################ MeidaBaseCodecFilter");
                                    return;
                                }
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Called outside reconnectLock so a listener can call reconnect(), which
                        // takes that lock, without blocking on this thread.
                        if (reconnectListener != null) {
                            reconnectListener.onReconnect(reconnectCount, BaseMediaFilter.this);
                        }
                        synchronized (reconnectLock) {
                            // Still set after the listener means nobody reconnected: give up by
                            // unsubscribing, releasing the filter in the engine, and releasing it
                            // as a PipelineController when it is one.
                            if (reconnecting) {
                                Log.e(getClass().getName(), "reconnecting ################ MeidaBaseCodecFilter");
                                reconnecting = false;
                                synchronized (engine) {
                                    engine.removeErrorListener(BaseMediaFilter.this);
                                    engine.removeRecordStateListener(BaseMediaFilter.this);
                                    engine.releaseFilter(BaseMediaFilter.this);
                                }
                                if (BaseMediaFilter.this instanceof PipelineController) {
                                    ((PipelineController) BaseMediaFilter.this).release();
                                }
                            }
                        }
                    }
                }
            }, getClass().getName() + "Thread");
            reconnectThread.start();
        }
    }


    /**
     * Errors are ignored; only onWarning starts reconnection.
     */
    @Override
    public void onError(int what, int extra, Object owner) {

    }

    /**
     * 发生警告时停止当前滤镜并进入重连状态
     *
     * @param what
     * @param extra
     * @param owner
     */
    @Override
    public synchronized void onWarning(int what, int extra, Object owner) {
        // Acts only on warnings this filter owns and only once: a warning during a reconnect, or
        // after STOPPING was set, is ignored.
        if (engine != null && owner == this && !reconnecting) {
            if (getFilterState() != FilterStatus.FILTER_STOPPING) {
                synchronized (reconnectLock) {
                    // The flag is set before stop() so stop takes its re-add branch instead of
                    // releasing the filter from the engine.
                    reconnecting = true;
                    setFilterState(FilterStatus.FILTER_RECONNECTTING);
                    Log.e(getClass().getName(), "onConnectError ###############################");
                    ((BaseMediaFilter) owner).stop();
                    // The suspended filter then waits for onRecordStopped, which starts the timed
                    // reconnect thread.
                    engine.suspendFilter(this);
                    Log.e(getClass().getName(), "onConnectError ############################### end");
                }
            }
        }
    }

    @Override
    public void onRecordStarted(final Object sender) {
        if (engine != null) {
            Log.e("bsl->PIPLINE", getClass().getSimpleName() + " onRecordPrepared success");
            // A successful start resets the attempt count the listener receives.
            reconnectCount = 0;
        }
    }

    @Override
    public synchronized void onRecordStopped(final Object sender) {
        DebugLog.log("bsl->PIPLINE", getClass().getSimpleName() + " onRecordStop ################ success");
        if (engine != null) {
            // The only place this class starts the reconnect thread.
            startReconnectThread();
        }
    }

    @Override
    public void prepare(RecordParameters mrCoreParameters, EGLContext context) {
        // Without an engine neither parameters nor state are touched.
        if (engine != null) {
            synchronized (recordLock) {
                DebugLog.d("bsl->PIPLINE", getClass().getSimpleName() + ":startRecordonRecordPrepared#############");
                parameters = mrCoreParameters;
                setFilterState(FilterStatus.FILTER_STARTING);
            }
        }
    }

    @Override
    public void stop() {
        // Runs on every stop, including the one inside onWarning, and clears context, so a second
        // stop detaches nothing.
        if (context != null) {
            BatteryMetrics.getInstance().detach(context);
        }
        context = null;

        if (engine != null) {
            DebugLog.d("bsl->PIPLINE", getClass().getSimpleName() + ":stopRecordonRecordPrepared#############");
            synchronized (recordLock) {
                // onWarning reaches the else branch because it sets the flag before calling stop;
                // there the listeners stay registered, so onRecordStopped can still arrive.
                if (!reconnecting) {
                    setFilterState(FilterStatus.FILTER_STOPPING);
                    engine.removeErrorListener(this);
                    engine.removeRecordStateListener(this);
                    engine.releaseFilter(this);
                } else {
                    synchronized (engine) {
                        // Re-adds the filter while a reconnect is pending.
                        engine.addFilter(this);
                    }
                }
            }
        }
    }

    @Override
    public void setTimeOffset(long time) {
        // Example: called with 1000 when the clock reads 5000, this stores -4000, so at clock 5200
        // getTimestamp returns 1200.
        this.startTime = time - System.currentTimeMillis();
    }

    @Override
    public long getTimestamp() {
        return startTime + System.currentTimeMillis();
    }

    @Override
    public void reset(GlRender mRender, RecordParameters parameters) {
        DebugLog.d("bsl->PIPLINE", getClass().getSimpleName() + ":resetCodeconRecordPrepared#############");
        // Front-camera parameters swap the two sides, so 720x1280 becomes a 1280x720 render size
        // before reInitialize runs.
        int width = parameters.videoWidth;
        int height = parameters.videoHeight;
        if (parameters.useFrontCamera) {
            width = parameters.videoHeight;
            height = parameters.videoWidth;
        }
        setRenderSize(width, height);
        reInitialize();
    }

    @Override
    public boolean isRecording() {
        return false;
    }



    public enum FilterStatus {
        FILTER_IDLE, FILTER_STARTING, FILTER_PLAY, FILTER_STOPPING, FILTER_ERROR, FILTER_RECONNECTTING
    }

    @Override
    public void processAudio(AudioFrame samples) {
        // The platform recorder takes its audio from the microphone itself.
    }
}
