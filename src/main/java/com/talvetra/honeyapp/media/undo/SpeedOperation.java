/*
 * Undoable change of a speed array. Undo posts a type 1 clip parameters event with the old speeds
 * and redo posts one with the new speeds. Both float arrays are parcelled for restoring.
 */
package com.talvetra.honeyapp.media.undo;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.clip.ClipParamsEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.util.undo.UndoManager;

public class SpeedOperation extends UndoManager.UndoOperation {
    float[] beforeSpeeds;
    float[] afterSpeeds;

    /**
     * Arrays are held by reference, so mutating them after construction changes what undo and redo
     * post.
     */
    public SpeedOperation(float[] before, float[] after) {
        beforeSpeeds = before;
        afterSpeeds = after;
    }

    @Override
    public void release() {

    }

    @Override
    public void undo() {
        // Type 1 carries speeds; cut uses type 0 and enter uses type 2 on the same event class.
        ClipParamsEvent event = new ClipParamsEvent(1);
        event.setSpeed(beforeSpeeds);
        SystemEventPoster.postEvent(event);
    }

    @Override
    public void redo() {
        ClipParamsEvent event = new ClipParamsEvent(1);
        event.setSpeed(afterSpeeds);
        SystemEventPoster.postEvent(event);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeFloatArray records the length along with the data, so createFloatArray rebuilds
        // each array at its size, null included. Before must stay first.
        dest.writeFloatArray(beforeSpeeds);
        dest.writeFloatArray(afterSpeeds);
    }

    public static final Parcelable.Creator<SpeedOperation> CREATOR = new Parcelable.Creator<SpeedOperation>() {

        @Override
        public SpeedOperation createFromParcel(Parcel source) {
            return createOperation(source);
        }

        @Override
        public SpeedOperation[] newArray(int size) {
            return newOperationArray(size);
        }

        public SpeedOperation[] newOperationArray(int size) {
            return new SpeedOperation[size];
        }

        public SpeedOperation createOperation(Parcel source) {
            return new SpeedOperation(source);
        }

    };

    protected SpeedOperation(Parcel source) {
        beforeSpeeds = source.createFloatArray();
        afterSpeeds = source.createFloatArray();
    }
}
