/*
 * Receives posted SaveEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.SaveEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class HistoryEventSubscriber extends MainThreadEventSubscriber<SaveEvent> {
}
