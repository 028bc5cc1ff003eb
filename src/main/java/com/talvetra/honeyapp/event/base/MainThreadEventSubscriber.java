package com.talvetra.honeyapp.event.base;

/**
 * The event subscriber do in main thread
 * 主线程事件处理
 */

public abstract class MainThreadEventSubscriber<T> extends BaseEventSubscriber<T>{
    /**
     * Event handler to handle event in main thread
     * 事件订阅方法，事件在主线程中处理
     */
    public abstract void onEventMainThread(T event);
}
