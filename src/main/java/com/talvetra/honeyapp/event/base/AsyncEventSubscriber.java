package com.talvetra.honeyapp.event.base;

/**
 * The event subscriber do in background thread
 * 子线程事件处理
 */
public abstract class AsyncEventSubscriber<T> extends BaseEventSubscriber<T>{

    /**
     * Event handler to handle event in background thread
     * 订阅方法处理（异步）
     *
     * @param event the posted event
     */
    public abstract void onEventAsync(T event);
    
}
