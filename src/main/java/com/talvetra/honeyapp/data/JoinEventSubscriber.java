/*
 * Receives posted StartEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.StartEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class JoinEventSubscriber extends MainThreadEventSubscriber<StartEvent> {
}
