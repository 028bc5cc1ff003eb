/*
 * Receives posted VisibilityEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.VisibilityEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class TagEventSubscriber extends MainThreadEventSubscriber<VisibilityEvent> {
}
