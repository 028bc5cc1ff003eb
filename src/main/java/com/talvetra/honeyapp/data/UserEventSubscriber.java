/*
 * Receives posted FinishEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.FinishEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class UserEventSubscriber extends MainThreadEventSubscriber<FinishEvent> {
}
