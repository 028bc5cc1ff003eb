/*
 * Receives posted CancelEvent objects on the posting thread through onEvent.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.CancelEvent;
import com.talvetra.honeyapp.event.base.EventSubscriber;

public abstract class LoginEventSubscriber extends EventSubscriber<CancelEvent> {
}
