/*
 * Receives posted ItemPositionEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.ItemPositionEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class MapEventSubscriber extends MainThreadEventSubscriber<ItemPositionEvent> {
}
