/*
 * Records SpeedOperation and CutOperation entries in UndoManager and checks the undo and redo
 * counts and the ClipParamsEvents that undo and redo post on the default EventBus. The test object
 * is itself the subscriber: it is registered before and unregistered after each test, and onEvent
 * collects events in posted in the order they arrive.
 */
package com.talvetra.honeyapp.foundation.util.undo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvetra.honeyapp.clip.ClipParamsEvent;
import com.talvetra.honeyapp.media.undo.CutOperation;
import com.talvetra.honeyapp.media.undo.SpeedOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Undo and redo of editor changes, recorded the way PreviewHelper records them; undo posts the old values back. */
@RunWith(RobolectricTestRunner.class)
public class UndoManagerTest {

    /**
     * Index 0 holds the first event posted in a test, so the assertions read it in undo and redo
     * order.
     */
    private final List<ClipParamsEvent> posted = new ArrayList<>();

    public void onEvent(ClipParamsEvent event) {
        posted.add(event);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * setLabel, addOperation and commit in this order make one undo entry; a commit with no
     * operation added records nothing.
     */
    private static void record(UndoManager manager, String label, UndoManager.UndoOperation operation) {
        manager.setLabel(label);
        manager.addOperation(operation);
        manager.commit();
    }

    @Test
    public void undoPostsEarlierValuesNewestFirstAndRedoReappliesThem() {
        UndoManager manager = new UndoManager();
        record(manager, "Update speed", new SpeedOperation(new float[]{1f, 1f}, new float[]{2f, 0.5f}));
        record(manager, "Update cut", new CutOperation(new long[]{0, 100}, new long[]{3000, 2000}));
        assertEquals(2, manager.getUndoCount());

        assertTrue(manager.undo());
        // Undo works newest first. Undoing the cut posts a type-0 event carrying the cut's second
        // array; undoing the speed posts a type-1 event carrying the speed's first array.
        assertEquals(0, posted.get(0).type);
        assertArrayEquals(new long[]{3000, 2000}, posted.get(0).getCutDuration());
        assertTrue(manager.undo());
        assertEquals(1, posted.get(1).type);
        assertArrayEquals(new float[]{1f, 1f}, posted.get(1).getSpeed(), 0f);
        // With the undo stack empty, undo returns false and posts no event.
        assertFalse(manager.undo());
        assertEquals(2, manager.getRedoCount());

        assertTrue(manager.redo());
        // Redo re-applies the oldest undone entry, the speed change, and posts its second array.
        assertArrayEquals(new float[]{2f, 0.5f}, posted.get(2).getSpeed(), 0f);
        assertEquals(1, manager.getUndoCount());
        assertEquals(1, manager.getRedoCount());

        // A new edit after an undo drops what could be redone.
        record(manager, "Update speed", new SpeedOperation(new float[]{2f, 0.5f}, new float[]{1f, 1f}));
        assertEquals(0, manager.getRedoCount());
        assertEquals(2, manager.getUndoCount());
    }

    @Test
    public void clearingHistoryPopsEverythingAndEmptyCommitsRecordNothing() {
        UndoManager manager = new UndoManager();
        // A label with no operation committed leaves the undo count at 0.
        manager.setLabel("nothing changed");
        manager.commit();
        assertEquals(0, manager.getUndoCount());

        record(manager, "a", new SpeedOperation(new float[]{1f}, new float[]{2f}));
        record(manager, "b", new SpeedOperation(new float[]{2f}, new float[]{3f}));
        manager.undo();
        // As VideoEditPresenter.clearUndoHistory does it.
        assertEquals(1, manager.popRedo(manager.getRedoCount()));
        assertEquals(1, manager.popUndo(manager.getUndoCount()));
        assertEquals(0, manager.getUndoCount());
        assertEquals(0, manager.getRedoCount());
        assertFalse(manager.undo());
    }
}
