package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.foundation.event.model.TypedEventA;

/**
 * Hears the IM connection status (TypedEventA) on the main thread.
 */
public abstract class FoundationDEventSubscriber extends MainThreadEventSubscriber<TypedEventA> {
}
