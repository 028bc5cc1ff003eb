/*
 * Receives posted StatusEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.StatusEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class SearchEventSubscriber extends MainThreadEventSubscriber<StatusEvent> {
}
