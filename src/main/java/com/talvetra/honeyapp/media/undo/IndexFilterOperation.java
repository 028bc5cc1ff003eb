/*
 * Undoable switch between two page indexes. Undo posts a page index event with the old index and
 * redo posts one with the new index. Both ints are parcelled for restoring.
 */
package com.talvetra.honeyapp.media.undo;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.clip.PageIndexEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.util.undo.UndoManager;

public class IndexFilterOperation extends UndoManager.UndoOperation {
    /**
     * Both default to 0, but each constructor overwrites them.
     */
    int afterIndex = 0;
    int beforeIndex = 0;

    /**
     * Parameters arrive as before then after, though the fields are assigned in the opposite
     * order; each still gets its own value.
     */
    public IndexFilterOperation(int before, int after) {
        afterIndex = after;
        beforeIndex = before;
    }

    @Override
    public void release() {

    }

    @Override
    public void undo() {
        SystemEventPoster.postEvent(new PageIndexEvent(beforeIndex));
    }

    @Override
    public void redo() {
        SystemEventPoster.postEvent(new PageIndexEvent(afterIndex));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Before is written first, and the parcel constructor reads beforeIndex first to match.
        // Swapping either side would reverse undo and redo.
        dest.writeInt(beforeIndex);
        dest.writeInt(afterIndex);
    }

    public static final Parcelable.Creator<IndexFilterOperation> CREATOR = new Parcelable.Creator<IndexFilterOperation>() {

        @Override
        public IndexFilterOperation createFromParcel(Parcel source) {
            return createOperation(source);
        }

        @Override
        public IndexFilterOperation[] newArray(int size) {
            return newOperationArray(size);
        }

        public IndexFilterOperation[] newOperationArray(int size) {
            return new IndexFilterOperation[size];
        }

        public IndexFilterOperation createOperation(Parcel source) {
            return new IndexFilterOperation(source);
        }

    };

    protected IndexFilterOperation(Parcel source) {
        beforeIndex = source.readInt();
        afterIndex = source.readInt();
    }
}
