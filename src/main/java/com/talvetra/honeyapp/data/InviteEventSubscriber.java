/*
 * Receives posted ExitEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.ExitEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class InviteEventSubscriber extends MainThreadEventSubscriber<ExitEvent> {
}
