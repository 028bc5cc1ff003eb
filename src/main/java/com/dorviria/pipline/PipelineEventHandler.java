/*
 * Runs pipeline callbacks on the thread of the Looper it is built with, fanning each Message out
 * to three listener sets: info, error and record state. Other threads add listeners under each
 * set's own monitor, the same lock handleMessage holds while iterating. Removals and resets are
 * only queued in pending sets and flags, which BslPipelineEventHandler applies after its dispatch.
 * This base handleMessage matches msg.what exactly and forwards msg.arg1 and msg.arg2 as the
 * listener's code and extra code.
 */
package com.dorviria.pipline;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorviria.pipline.stats.PipelineLogger;

import java.util.HashSet;
import java.util.Set;

public class PipelineEventHandler extends Handler {
    /**
     * Exact msg.what values matched by this class's handleMessage, unlike the bit-coded
     * PipelineConstants values the subclass decodes.
     */
    public static final int MSG_RECORD_START = 100;
    public static final int MSG_RECORD_STOP = 101;
    public static final int MSG_PUBLISH_START = 102;
    public static final int MSG_PUBLISH_STOP = 103;

    public static final int MSG_PUBLISH_ERROR = 105;
    public static final int MSG_PUBLISH_WARNING= 104;

    public static final int MSG_STATE_A = 106;
    public static final int MSG_STATE_B = 107;

    public static final int MSG_STATE_C = 108;
    public static final int MSG_STATE_D = 109;

    public static final int MSG_INFO_A = 300;

    public static final int MSG_INFO_B = 200;
    public static final int MSG_INFO_C = 201;


    /**
     * Callback for info events.
     */
    public static interface OnInfoListener {
        /**
         * Called to communicate an info event.
         *
         * @param what the type of info
         * @param arg1 an extra code
         * @param extra an extra object
         */
        public void onInfo(int what, int arg1, Object extra);
    }

    /**
     * Callback for error and warning events.
     */
    public static interface OnErrorListener {


        /**
         * Called to indicate an error.
         *
         * @param what the type of error that has occurred
         * @param arg1 an extra code
         * @param extra an extra object
         */
        public void onError(int what, int arg1, Object extra);


        /**
         * Only the subclass calls this, for codes with error bits set and low nibble 1; the switch
         * below only calls onError.
         */
        public void onWarning(int what, int arg1, Object extra);
    }


    public static interface OnPipelineCallback {
        /**
         * 无数据的事件上报
         */
        public void onEvent(int code, int value, int type, com.dorviria.pipline.api.MediaFilter filter);

        public void onEventTimed(int code, int value, int type, com.dorviria.pipline.api.MediaFilter filter, long timeMs);


        /**
         * 有数据的事件上报
         */
        public void onEventData(int code, int value, int type, Object data);

        public void onEventDataTimed(int code, int value, int type, Object data, long timeMs);

    }

    /**
     * Callback for record state events.
     */
    public static interface OnRecordStateListener {
        /**
         * Receives msg.obj unchanged as extra; called for MSG_RECORD_START here and for low byte
         * CODE_ZERO in the subclass.
         */
        public void onRecordStarted(Object extra);

        public void onRecordStopped(Object extra);
    }


    private final String TAG = "MomoEventHandler";

    /**
     * HashSets, so adding an equal listener twice keeps one entry and it is called once per
     * message; each set is also the lock for its own adds and dispatch loops.
     */
    protected Set<OnErrorListener> errorListeners = new HashSet<OnErrorListener>();
    protected Set<OnInfoListener> infoListeners = new HashSet<OnInfoListener>();
    protected Set<OnRecordStateListener> recordStateListeners = new HashSet<OnRecordStateListener>();


    /**
     * Listeners waiting to be removed; each set guards its own adds, and the subclass drains it
     * into the matching live set at the end of handleMessage.
     */
    protected Set<OnInfoListener> pendingInfoRemovals = new HashSet<OnInfoListener>();
    protected Set<OnErrorListener> pendingErrorRemovals = new HashSet<OnErrorListener>();
    protected Set<OnRecordStateListener> pendingRecordStateRemovals = new HashSet<OnRecordStateListener>();

    /**
     * Set by the requestReset methods; the subclass clears the matching live and pending sets
     * after dispatch and lowers the flag again.
     */
    boolean resetErrorsRequested = false;
    boolean resetInfoRequested = false;
    boolean resetRecordStateRequested = false;


    public PipelineEventHandler(Looper looper) {
        super(looper);
    }

    /**
     * The lock keeps this add from racing a dispatch loop on the handler thread; called from
     * inside a callback of the same set, the reentrant monitor lets it change the set
     * mid-iteration and the iterator can throw ConcurrentModificationException.
     */
    public void addInfoListener(OnInfoListener listener) {
        synchronized (infoListeners) {
            infoListeners.add(listener);
        }

    }

    public void addErrorListener(OnErrorListener listener) {
        synchronized (errorListeners) {
            errorListeners.add(listener);
        }

    }

    public void addRecordStateListener(OnRecordStateListener listener) {
        synchronized (recordStateListeners) {
            recordStateListeners.add(listener);
        }

    }

    /**
     * Touches only the pending set, so it works from inside a callback; the listener keeps
     * receiving events until a handleMessage that drains the pending set has run.
     */
    public void removeInfoListenerLater(OnInfoListener listener) {
        synchronized (pendingInfoRemovals) {
            pendingInfoRemovals.add(listener);
        }

    }

    public void removeErrorListenerLater(OnErrorListener listener) {
        synchronized (pendingErrorRemovals) {
            pendingErrorRemovals.add(listener);
        }

    }

    public void removeRecordStateListenerLater(OnRecordStateListener listener) {
        synchronized (pendingRecordStateRemovals) {
            pendingRecordStateRemovals.add(listener);
        }
    }

    /**
     * Only raises a flag; listeners are cleared later on the handler thread, after the current
     * message's dispatch.
     */
    public void requestResetInfo(){
        resetInfoRequested = true;
    }

    public void requestResetErrors(){
        resetErrorsRequested = true;
    }

    public void requestResetRecordState() {
        this.resetRecordStateRequested = true;
    }


    @Override
    public void handleMessage(Message msg) {

        PipelineLogger.getInstance().log(TAG, "handleMessage what:" + msg.what + ";msg.arg1:" + msg.arg1 + ";;msg.arg2:" + msg.arg2
                + ";mPlayStatus:");

        switch (msg.what) {

            case MSG_RECORD_STOP:
                if (!recordStateListeners.isEmpty()) {
                    synchronized (recordStateListeners) {
                        for (OnRecordStateListener l : recordStateListeners) {
                            l.onRecordStopped(msg.obj);
                        }
                    }
                }
                break;
            case MSG_RECORD_START:
                if (!recordStateListeners.isEmpty()) {
                    synchronized (recordStateListeners) {
                        for (OnRecordStateListener l : recordStateListeners) {
                            l.onRecordStarted(msg.obj);
                        }
                    }
                }
                break;


            // Forwards arg1 as the info type and arg2 as the extra code, not msg.what.
            case MSG_PUBLISH_START:
                PipelineLogger.getInstance().log(TAG, "MEDIA_RECORDER_EVENT_PUBLISHING");
                if (!infoListeners.isEmpty()) {
                    synchronized (infoListeners) {
                        for (OnInfoListener l : infoListeners) {
                            l.onInfo(msg.arg1, msg.arg2, msg.obj);

                        }
                    }
                }
                break;

            // These four ids share the info path, so MSG_PUBLISH_ERROR reaches listeners through
            // onInfo here rather than through error listeners.
            case MSG_STATE_B:

            case MSG_PUBLISH_STOP:
            case MSG_PUBLISH_ERROR:
            case MSG_STATE_A:
                if (!infoListeners.isEmpty()) {

                    synchronized (infoListeners) {

                        for (OnInfoListener l : infoListeners) {
                            l.onInfo(msg.arg1, msg.arg2, msg.obj);
                        }
                    }
                }
                break;

            case MSG_INFO_B:
                if (!infoListeners.isEmpty()) {
                    synchronized (infoListeners) {
                        for (OnInfoListener l : infoListeners) {
                            l.onInfo(msg.arg1, msg.arg2, msg.obj);
                        }
                    }
                }
                break;

            // Consumed with no callback, which also keeps them out of the default branch's
            // unknown-type log.
            case MSG_STATE_C:
            case MSG_STATE_D:
            case MSG_INFO_C:
                break;



            // MSG_INFO_A is the only id this switch routes to error listeners, with arg1 and arg2
            // as the error type and extra code.
            case MSG_INFO_A:
                if (!errorListeners.isEmpty()) {
                    synchronized (errorListeners) {
                        for (OnErrorListener l : errorListeners) {
                            l.onError(msg.arg1, msg.arg2, msg.obj);
                        }
                    }
                }
                break;

            // MSG_PUBLISH_WARNING (104) has no case, so it lands here and is only logged.
            default:
                PipelineLogger.getInstance().log(TAG, "Unknown message type " + msg.what);
        }
    }
}
