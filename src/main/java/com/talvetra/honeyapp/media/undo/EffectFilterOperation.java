/*
 * Undoable change of the effect filter list. Undo posts a filter event with the list from before
 * the change, and redo posts one with the list from after it. Both lists are parcelled in order,
 * so the operation survives being stored and restored.
 */
package com.talvetra.honeyapp.media.undo;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.clip.FilterEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.util.undo.UndoManager;

import java.util.List;

public class EffectFilterOperation extends UndoManager.UndoOperation {
    List<String> beforeFilters;
    List<String> afterFilters;

    /**
     * The lists are kept by reference; changing them afterwards changes what undo and redo post.
     */
    public EffectFilterOperation(List<String> before, List<String> after) {
        beforeFilters = before;
        afterFilters = after;
    }

    @Override
    public void release() {

    }

    @Override
    public void undo() {
        SystemEventPoster.postEvent(new FilterEvent(beforeFilters));
    }

    @Override
    public void redo() {
        SystemEventPoster.postEvent(new FilterEvent(afterFilters));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the parcel constructor reads before and then after, matching this write
        // order.
        dest.writeStringList(beforeFilters);
        dest.writeStringList(afterFilters);
    }

    public static final Parcelable.Creator<EffectFilterOperation> CREATOR = new Parcelable.Creator<EffectFilterOperation>() {

        @Override
        public EffectFilterOperation createFromParcel(Parcel source) {
            return createOperation(source);
        }

        @Override
        public EffectFilterOperation[] newArray(int size) {
            return newOperationArray(size);
        }

        public EffectFilterOperation[] newOperationArray(int size) {
            return new EffectFilterOperation[size];
        }

        public EffectFilterOperation createOperation(Parcel source) {
            return new EffectFilterOperation(source);
        }

    };

    protected EffectFilterOperation(Parcel source) {
        // createStringArrayList builds new ArrayList instances, so a restored operation holds its
        // own lists.
        beforeFilters = source.createStringArrayList();
        afterFilters = source.createStringArrayList();
    }
}
