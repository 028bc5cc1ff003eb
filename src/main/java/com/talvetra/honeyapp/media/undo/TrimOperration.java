/*
 * Undoable change of a map from int keys to float values. Undo posts a float map event with the
 * old map and redo posts one with the new map. Both maps are parcelled and read back as hash maps.
 */
package com.talvetra.honeyapp.media.undo;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.clip.FloatMapEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.util.undo.UndoManager;

import java.util.HashMap;
import java.util.Map;

public class TrimOperration extends UndoManager.UndoOperation {

    /**
     * Held by reference; later changes to the caller's map change what undo and redo post.
     */
    Map<Integer, Float> beforeTrims;
    Map<Integer, Float> afterTrims;

    public TrimOperration(Map<Integer, Float> before, Map<Integer, Float> after) {
        beforeTrims = before;
        afterTrims = after;
    }

    @Override
    public void release() {

    }

    @Override
    public void undo() {
        FloatMapEvent floatMapEvent = new FloatMapEvent(beforeTrims);
        SystemEventPoster.postEvent(floatMapEvent);
    }

    @Override
    public void redo() {
        FloatMapEvent floatMapEvent = new FloatMapEvent(afterTrims);
        SystemEventPoster.postEvent(floatMapEvent);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeMap stores each key and value with its type, so Integer keys and Float values come
        // back as the same boxed types.
        dest.writeMap(beforeTrims);
        dest.writeMap(afterTrims);
    }

    public static final Parcelable.Creator<TrimOperration> CREATOR = new Parcelable.Creator<TrimOperration>() {

        @Override
        public TrimOperration createFromParcel(Parcel source) {
            return createOperation(source);
        }

        @Override
        public TrimOperration[] newArray(int size) {
            return newOperationArray(size);
        }

        public TrimOperration[] newOperationArray(int size) {
            return new TrimOperration[size];
        }

        public TrimOperration createOperation(Parcel source) {
            return new TrimOperration(source);
        }

    };

    protected TrimOperration(Parcel source) {
        // Read in write order, before first. The given class loader resolves any stored classes;
        // Integer and Float need no app classes.
        beforeTrims = source.readHashMap(HashMap.class.getClassLoader());
        afterTrims = source.readHashMap(HashMap.class.getClassLoader());
    }
}
