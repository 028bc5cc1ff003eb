/*
 * Receives posted BlockListEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.BlockListEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class AccountEventSubscriber extends MainThreadEventSubscriber<BlockListEvent> {
}
