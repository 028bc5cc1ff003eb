/*
 * Receives posted AvatarEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.AvatarEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class LiveEventSubscriber extends MainThreadEventSubscriber<AvatarEvent> {
}
