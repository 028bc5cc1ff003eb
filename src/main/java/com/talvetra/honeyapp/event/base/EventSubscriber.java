package com.talvetra.honeyapp.event.base;

/**
 * The event subscriber do in the current thread
 * 通用事件处理方法
 */

public abstract class EventSubscriber<T> extends BaseEventSubscriber<T> {

    /**
     * Event handler to handle event in current thread
     * 订阅方法（同步）
     *
     * @param event the posted event
     */
    public abstract void onEvent(T event);
}
