/*
 * Receives posted HandleEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.HandleEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class ProfileEventSubscriber extends MainThreadEventSubscriber<HandleEvent> {
}
