package com.talvetra.honeyapp.event.base;

/**
 * The event subscriber do in background thread
 */

public abstract class BackgroundEventSubscriber<T> extends BaseEventSubscriber<T>{
    
    /**
     * EventBus finds this handler by its method name, so renaming it stops delivery.
     */
    public abstract void onEventBackgroundThread(T event);
}
