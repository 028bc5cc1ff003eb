/*
 * Undoable change of the background sound source. Undo and redo each post a type 1 background
 * event carrying the old or the new URI string. The two strings are parcelled so the operation can
 * be rebuilt.
 */
package com.talvetra.honeyapp.media.undo;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.clip.BackgroundEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.util.undo.UndoManager;

public class SoundBackgroundOperation extends UndoManager.UndoOperation {

    /**
     * Either string may be null. Parcel writeString and readString carry null through, so a
     * restored operation posts the same null.
     */
    String beforeBackground;
    String afterBackground;
    public SoundBackgroundOperation(String before, String after){
        beforeBackground = before;
        afterBackground = after;
    }

    @Override
    public void release() {

    }

    @Override
    public void undo() {
        // Type 1 events here carry a URI; the percent operation uses type 0 on the same event
        // class.
        BackgroundEvent event = new BackgroundEvent(1);
        event.setBackgroundUri(beforeBackground);
        SystemEventPoster.postEvent(event);
    }

    @Override
    public void redo() {
        BackgroundEvent event = new BackgroundEvent(1);
        event.setBackgroundUri(afterBackground);
        SystemEventPoster.postEvent(event);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Before precedes after here and in the parcel constructor, and the two orders must stay
        // matched.
        dest.writeString(beforeBackground);
        dest.writeString(afterBackground);
    }

    public static final Parcelable.Creator<SoundBackgroundOperation> CREATOR = new Parcelable.Creator<SoundBackgroundOperation>() {

        @Override
        public SoundBackgroundOperation createFromParcel(Parcel source) {
            return createOperation(source);
        }

        @Override
        public SoundBackgroundOperation[] newArray(int size) {
            return newOperationArray(size);
        }

        public SoundBackgroundOperation[] newOperationArray(int size) {
            return new SoundBackgroundOperation[size];
        }

        public SoundBackgroundOperation createOperation(Parcel source) {
            return new SoundBackgroundOperation(source);
        }

    };

    protected SoundBackgroundOperation(Parcel source) {
        beforeBackground = source.readString();
        afterBackground = source.readString();
    }
}
