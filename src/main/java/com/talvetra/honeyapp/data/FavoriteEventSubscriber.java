/*
 * Receives posted FollowEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.FollowEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class FavoriteEventSubscriber extends MainThreadEventSubscriber<FollowEvent> {
}
