/*
 * Receives posted SelectEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.SelectEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class GiftEventSubscriber extends MainThreadEventSubscriber<SelectEvent> {
}
