/*
 * Receives posted UndoEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.UndoEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class RankEventSubscriber extends MainThreadEventSubscriber<UndoEvent> {
}
