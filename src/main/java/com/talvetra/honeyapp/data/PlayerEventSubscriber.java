/*
 * Receives posted BatchModeEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.BatchModeEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class PlayerEventSubscriber extends MainThreadEventSubscriber<BatchModeEvent> {
}
