package com.talvetra.honeyapp.foundation.util.undo;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo history of the video editor. Operations added since the last commit form one
 * state; commit pushes that state on the undo stack and drops the redo stack. undo() reverts the
 * newest state (its operations in reverse order) and moves it to the redo stack; redo() does the
 * opposite.
 */
public class UndoManager {

    private final ArrayList<UndoState> undoStates = new ArrayList<>();
    private final ArrayList<UndoState> redoStates = new ArrayList<>();
    private UndoState working;
    private CharSequence label;

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void addOperation(UndoOperation operation) {
        if (operation == null) {
            return;
        }
        if (working == null) {
            working = new UndoState(label);
        }
        working.operations.add(operation);
    }

    /**
     * Ends the current state. Nothing is pushed when no operation was added since the last commit.
     */
    public void commit() {
        if (working != null && !working.operations.isEmpty()) {
            undoStates.add(working);
            releaseAll(redoStates, redoStates.size());
        }
        working = null;
        label = null;
    }

    /** Reverts the newest committed state; false when there is none. */
    public boolean undo() {
        commit();
        if (undoStates.isEmpty()) {
            return false;
        }
        UndoState state = undoStates.remove(undoStates.size() - 1);
        for (int i = state.operations.size() - 1; i >= 0; i--) {
            state.operations.get(i).undo();
        }
        redoStates.add(state);
        return true;
    }

    /** Applies again the newest undone state; false when there is none. */
    public boolean redo() {
        commit();
        if (redoStates.isEmpty()) {
            return false;
        }
        UndoState state = redoStates.remove(redoStates.size() - 1);
        for (UndoOperation operation : state.operations) {
            operation.redo();
        }
        undoStates.add(state);
        return true;
    }

    public int getUndoCount() {
        return undoStates.size();
    }

    public int getRedoCount() {
        return redoStates.size();
    }

    /** Drops the oldest count undo states without running them; returns how many were dropped. */
    public int popUndo(int count) {
        return releaseAll(undoStates, count);
    }

    /** Drops the oldest count redo states without running them; returns how many were dropped. */
    public int popRedo(int count) {
        return releaseAll(redoStates, count);
    }

    private static int releaseAll(List<UndoState> states, int count) {
        int popped = 0;
        while (popped < count && !states.isEmpty()) {
            UndoState state = states.remove(0);
            for (UndoOperation operation : state.operations) {
                operation.release();
            }
            popped++;
        }
        return popped;
    }

    private static class UndoState {
        final CharSequence label;
        final List<UndoOperation> operations = new ArrayList<>();

        UndoState(CharSequence label) {
            this.label = label;
        }
    }

    /**
     * One reversible change. Operations are Parcelable so that a history can be kept in a Bundle.
     */
    public static abstract class UndoOperation implements Parcelable {

        public abstract void undo();

        public abstract void redo();

        public abstract void release();

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
