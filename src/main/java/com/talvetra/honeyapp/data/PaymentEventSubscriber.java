/*
 * Receives posted TypedEvent objects on the main thread once a subclass registers.
 */
package com.talvetra.honeyapp.data;

import com.talvetra.honeyapp.clip.TypedEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class PaymentEventSubscriber extends MainThreadEventSubscriber<TypedEvent> {
}
