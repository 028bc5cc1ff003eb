/*
 * Delivers pipeline messages on the handler's Looper thread by decoding bit fields of msg.what
 * instead of matching exact values. Bits 8–11 (mask 0xf00) select the error path, where the low
 * nibble picks onError or onWarning; otherwise the low byte picks record-start, record-stop or
 * info. After dispatch it applies the removals and resets that PipelineEventHandler only queues,
 * so no listener set changes while it is being iterated.
 */
package com.dorviria.pipline;

import android.os.Looper;
import android.os.Message;

import com.dorviria.pipline.stats.PipelineLogger;

public class BslPipelineEventHandler extends PipelineEventHandler {
    private final String TAG = "bsl->" + "PIPLINE";


    public BslPipelineEventHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        PipelineLogger.getInstance().log(TAG, "handleMessage what:" + msg.what + ";msg.arg1:" + msg.arg1 + ";;msg.arg2:" + msg.arg2
                + ";mPlayStatus:");

        // Any nonzero bit in 8–11 means error or warning, e.g. 0x1100 & 0xf00 = 0x100; the result
        // is never negative, so > 0 is the same as != 0.
        int mask = msg.what & 0xf00;
        if(mask > 0){
            // 低4位为0时作为error上报，为1时作为warning上报
            if (!errorListeners.isEmpty()) {
                synchronized (errorListeners) {
                    for (OnErrorListener l : errorListeners) {
                        // A code with error bits whose low nibble is neither 0 nor 1, such as
                        // 0x1102, reaches no listener.
                        if(PipelineConstants.isTypeZero(msg.what)){
                            l.onError(msg.what, msg.arg1, msg.obj);
                        }else if(PipelineConstants.isTypeOne(msg.what)){
                            l.onWarning(msg.what, msg.arg1, msg.obj);
                        }
                    }
                }
            }
        }else {
            // Low byte 0 and 1 mean record started and stopped; anything else goes whole to
            // onInfo, e.g. 0x2002 has no error bits and low byte 0x02, so listeners get
            // onInfo(0x2002, arg1, obj).
            switch (msg.what & 0xff) {


                case PipelineConstants.CODE_ZERO:
                    if (!recordStateListeners.isEmpty()) {
                        synchronized (recordStateListeners) {
                            for (OnRecordStateListener l : recordStateListeners) {
                                l.onRecordStarted(msg.obj);
                            }
                        }
                    }
                    break;
                case PipelineConstants.CODE_ONE:
                    if (!recordStateListeners.isEmpty()) {
                        synchronized (recordStateListeners) {
                            for (OnRecordStateListener l : recordStateListeners) {
                                l.onRecordStopped(msg.obj);
                            }
                        }
                    }
                    break;


                default:
                    if (!infoListeners.isEmpty()) {
                        synchronized (infoListeners) {
                            for (OnInfoListener l : infoListeners) {
                                l.onInfo(msg.what, msg.arg1, msg.obj);
                            }
                        }
                    }
            }
        }



        // Removals queued by the removeXxxLater methods, even from inside a callback above, take
        // effect here once dispatch has finished iterating; removing during the loop would make
        // the HashSet iterator throw ConcurrentModificationException.
        if (!pendingInfoRemovals.isEmpty()) {
            synchronized (pendingInfoRemovals) {
                for (final OnInfoListener listener : pendingInfoRemovals) {
                    infoListeners.remove(listener);
                }
            }
            pendingInfoRemovals.clear();
        }
        if (!pendingErrorRemovals.isEmpty()) {
            synchronized (pendingErrorRemovals) {
                for (final OnErrorListener listener : pendingErrorRemovals) {
                    errorListeners.remove(listener);
                }
            }
            pendingErrorRemovals.clear();
        }
        if (!pendingRecordStateRemovals.isEmpty()) {
            synchronized (pendingRecordStateRemovals) {
                for (final OnRecordStateListener listener : pendingRecordStateRemovals) {
                    recordStateListeners.remove(listener);
                }
            }
            pendingRecordStateRemovals.clear();
        }

        // Resets run after dispatch, so the message being handled still reaches listeners; the
        // pending set is cleared too, dropping queued removals for listeners that are gone anyway.
        if (resetInfoRequested) {
            pendingInfoRemovals.clear();
            infoListeners.clear();
            resetInfoRequested = false;
        }
        if (resetRecordStateRequested) {
            recordStateListeners.clear();
            pendingRecordStateRemovals.clear();
            resetRecordStateRequested = false;
        }
        if (resetErrorsRequested) {
            pendingErrorRemovals.clear();
            errorListeners.clear();
            resetErrorsRequested = false;
        }
    }
}
