package com.talvetra.honeyapp.event.base;

/**
 * This is a base event subscriber
 * 基础事件订阅类
 */

public abstract class BaseEventSubscriber<T> {

    /**
     * The method for implement the event registration
     * 事件注册
     */
    public void register() {
        // EventBus rejects registering the same object twice, so the check lets register be called
        // repeatedly.
        if (!isRegistered()) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
    }


    /**
     * event registered or not
     * 事件是否注册
     * @return bool
     */
    public boolean isRegistered() {
        return de.greenrobot.event.EventBus.getDefault().isRegistered(this);
    }

    /**
     * base unregister method
     * 事件反注册
     */
    public void unregister() {
        // With this check, unregistering an object that is not registered does nothing.
        if (isRegistered()) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }
}
