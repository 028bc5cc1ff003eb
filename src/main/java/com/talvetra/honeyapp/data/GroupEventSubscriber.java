/*
 * Receives posted ScrollStateEvent objects on the main thread through onEventMainThread after
 * registration.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.ScrollStateEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class GroupEventSubscriber extends MainThreadEventSubscriber<ScrollStateEvent> {
}
