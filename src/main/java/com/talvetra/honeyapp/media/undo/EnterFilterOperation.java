/*
 * Undoable change of an enter value for one filter index. Undo and redo both post a type 2 clip
 * parameters event for the same index, differing only in whether the before or the after enter
 * value is set. The three ints are parcelled so the operation can be restored.
 */
package com.talvetra.honeyapp.media.undo;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.clip.ClipParamsEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.util.undo.UndoManager;

public class EnterFilterOperation extends UndoManager.UndoOperation {

    /**
     * Index of the filter the enter change applies to; it stays the same for undo and redo.
     */
    int filterIndex;
    int beforeEnter;
    int afterEnter;

    public EnterFilterOperation(int index, int before, int after) {
        filterIndex = index;
        beforeEnter = before;
        afterEnter = after;
    }

    @Override
    public void release() {

    }

    @Override
    public void undo() {
        // Same event type and index as redo; only the enter value differs.
        ClipParamsEvent event = new ClipParamsEvent(2);
        event.setIndex(filterIndex);
        event.setEnterIndex(beforeEnter);
        SystemEventPoster.postEvent(event);
    }

    @Override
    public void redo() {
        ClipParamsEvent event = new ClipParamsEvent(2);
        event.setIndex(filterIndex);
        event.setEnterIndex(afterEnter);
        SystemEventPoster.postEvent(event);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as index, before, after. The parcel constructor must read in exactly this order,
        // or the values end up swapped.
        dest.writeInt(filterIndex);
        dest.writeInt(beforeEnter);
        dest.writeInt(afterEnter);
    }

    public static final Parcelable.Creator<EnterFilterOperation> CREATOR = new Parcelable.Creator<EnterFilterOperation>() {

        @Override
        public EnterFilterOperation createFromParcel(Parcel source) {
            return createOperation(source);
        }

        @Override
        public EnterFilterOperation[] newArray(int size) {
            return newOperationArray(size);
        }

        public EnterFilterOperation[] newOperationArray(int size) {
            return new EnterFilterOperation[size];
        }

        public EnterFilterOperation createOperation(Parcel source) {
            return new EnterFilterOperation(source);
        }

    };

    protected EnterFilterOperation(Parcel source) {
        filterIndex = source.readInt();
        beforeEnter = source.readInt();
        afterEnter = source.readInt();
    }
}
