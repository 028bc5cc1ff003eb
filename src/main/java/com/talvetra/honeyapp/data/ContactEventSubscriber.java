/*
 * Receives posted PositionEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.PositionEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class ContactEventSubscriber extends MainThreadEventSubscriber<PositionEvent> {
}
