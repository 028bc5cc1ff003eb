/*
 * Undoable change of a background sound percentage. Undo posts a type 0 background event with the
 * old percent and redo posts one with the new percent. Both ints are parcelled in order for
 * restoring.
 */
package com.talvetra.honeyapp.media.undo;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.clip.BackgroundEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.util.undo.UndoManager;

public class SoundPencentOperation extends UndoManager.UndoOperation {
    /**
     * Stored as given. No range is enforced here, so whatever the caller passed is posted back
     * unchanged.
     */
    int beforePercent;
    int afterPercent;

    public SoundPencentOperation(int before, int after) {
        beforePercent = before;
        afterPercent = after;
    }

    @Override
    public void release() {

    }

    @Override
    public void undo() {
        // Type 0 events here carry only a percent; the background URI operation uses type 1.
        BackgroundEvent event = new BackgroundEvent(0);
        event.setPercent(beforePercent);
        SystemEventPoster.postEvent(event);
    }

    @Override
    public void redo() {
        BackgroundEvent event = new BackgroundEvent(0);
        event.setPercent(afterPercent);
        SystemEventPoster.postEvent(event);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as before then after, and the parcel constructor reads them back in that order.
        // For example, 30 then 80 restores undo to 30 and redo to 80.
        dest.writeInt(beforePercent);
        dest.writeInt(afterPercent);
    }

    public static final Parcelable.Creator<SoundPencentOperation> CREATOR = new Parcelable.Creator<SoundPencentOperation>() {

        @Override
        public SoundPencentOperation createFromParcel(Parcel source) {
            return createOperation(source);
        }

        @Override
        public SoundPencentOperation[] newArray(int size) {
            return newOperationArray(size);
        }

        public SoundPencentOperation[] newOperationArray(int size) {
            return new SoundPencentOperation[size];
        }

        public SoundPencentOperation createOperation(Parcel source) {
            return new SoundPencentOperation(source);
        }

    };

    protected SoundPencentOperation(Parcel source) {
        beforePercent = source.readInt();
        afterPercent = source.readInt();
    }
}
