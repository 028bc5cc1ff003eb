/*
 * Records a cut edit as arrays of cut starts and durations; undo posts them back as a clip
 * parameters event. The operation is parcelable, so it can be stored and rebuilt with the same two
 * arrays.
 */
package com.talvetra.honeyapp.media.undo;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.clip.ClipParamsEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.util.undo.UndoManager;

public class CutOperation extends UndoManager.UndoOperation {
    long[] cutStarts;
    long[] cutDurations;
    /**
     * Stores the caller's arrays by reference, so later changes to them change what undo posts.
     */
    public CutOperation(long[] start, long[] duration){
        cutStarts = start;
        cutDurations = duration;
    }

    @Override
    public void release() {

    }

    @Override
    public void undo() {
        // Event type 0 carries the cut arrays. Speed uses type 1 and enter uses type 2 on the same
        // event class.
        ClipParamsEvent event = new ClipParamsEvent(0);
        event.setCutStart(cutStarts);
        event.setCutDuration(cutDurations);
        SystemEventPoster.postEvent(event);
    }

    @Override
    public void redo() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Starts are written before durations, and the parcel constructor reads them in the same
        // order.
        dest.writeLongArray(cutStarts);
        dest.writeLongArray(cutDurations);
    }

    public static final Parcelable.Creator<CutOperation> CREATOR = new Parcelable.Creator<CutOperation>() {

        @Override
        public CutOperation createFromParcel(Parcel source) {
            return createOperation(source);
        }

        @Override
        public CutOperation[] newArray(int size) {
            return newOperationArray(size);
        }

        public CutOperation[] newOperationArray(int size) {
            return new CutOperation[size];
        }

        public CutOperation createOperation(Parcel source) {
            return new CutOperation(source);
        }

    };

    protected CutOperation(Parcel source) {
        cutStarts = source.createLongArray();
        cutDurations = source.createLongArray();
    }
}
