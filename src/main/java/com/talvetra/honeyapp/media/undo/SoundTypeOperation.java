/*
 * Undoable change of the sound type value. Undo posts a type change event with the old value and
 * redo posts one with the new value. The pair is parcelled so the operation can be rebuilt later.
 */
package com.talvetra.honeyapp.media.undo;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.clip.TypeChangeEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.util.undo.UndoManager;

public class SoundTypeOperation extends UndoManager.UndoOperation {

    /**
     * The defaults of 0 are replaced by either constructor.
     */
    int afterType = 0;
    int beforeType = 0;

    /**
     * Arguments come as before then after, even though the fields are declared after first.
     */
    public SoundTypeOperation(int before, int after) {
        afterType = after;
        beforeType = before;
    }

    @Override
    public void release() {

    }

    @Override
    public void undo() {
        SystemEventPoster.postEvent(new TypeChangeEvent(beforeType));
    }

    @Override
    public void redo() {
        SystemEventPoster.postEvent(new TypeChangeEvent(afterType));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is before then after, matching the read order in the parcel constructor;
        // declaration order does not matter.
        dest.writeInt(beforeType);
        dest.writeInt(afterType);
    }

    public static final Parcelable.Creator<SoundTypeOperation> CREATOR = new Parcelable.Creator<SoundTypeOperation>() {

        @Override
        public SoundTypeOperation createFromParcel(Parcel source) {
            return createOperation(source);
        }

        @Override
        public SoundTypeOperation[] newArray(int size) {
            return newOperationArray(size);
        }

        public SoundTypeOperation[] newOperationArray(int size) {
            return new SoundTypeOperation[size];
        }

        public SoundTypeOperation createOperation(Parcel source) {
            return new SoundTypeOperation(source);
        }

    };

    protected SoundTypeOperation(Parcel source) {
        beforeType = source.readInt();
        afterType = source.readInt();
    }
}
