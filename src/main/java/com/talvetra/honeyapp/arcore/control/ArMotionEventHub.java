/*
 * Process-wide observable that stores the latest TouchInput and pushes each new one to registered
 * observers, passing this class's simple name as the notification argument.
 */
package com.talvetra.honeyapp.arcore.control;

import com.talvetra.honeyapp.arcore.detection.TouchInput;

import java.util.Observable;

public class ArMotionEventHub extends Observable {
    private TouchInput event;

    public static ArMotionEventHub getInstance() {
        return SingletonHolder.instance;
    }

    private ArMotionEventHub() {
    }

    private Object lock = new Object();

    public void setEvent(TouchInput event) {
        // Observers notified inside this block may call getEvent on the same thread, because the
        // lock is reentrant.
        synchronized (lock) {
            this.event = event;
            setChanged();
            notifyObservers(ArMotionEventHub.class.getSimpleName());
        }
    }

    public TouchInput getEvent() {
        synchronized (lock) {
            return event;
        }
    }

    private static class SingletonHolder {
        public static ArMotionEventHub instance = new ArMotionEventHub();
    }
}
