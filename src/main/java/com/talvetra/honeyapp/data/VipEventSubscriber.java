/*
 * Receives posted ClearEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.ClearEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class VipEventSubscriber extends MainThreadEventSubscriber<ClearEvent> {
}
