/*
 * Process-wide relay of an effect index from one registered publisher to a list of subscribers.
 * setSubscribers registers the pair and replaces any earlier registration. publish then delivers
 * the index to each subscriber in order, but only when the caller is the registered publisher.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class EffectEventBus {

    public interface EffectSubscriber {
        void onIndexChanged(int index);
    }

    public interface EffectPublisher {

    }

    private static EffectEventBus instance;

    public static EffectEventBus getInstance() {
        if (instance == null) {
            instance = new EffectEventBus();
        }

        return instance;
    }


    private List<EffectSubscriber> subscribers = new ArrayList<>();
    private EffectPublisher publisher;

    public void setSubscribers(EffectPublisher publisher, EffectSubscriber... subscribers) {
        this.publisher = publisher;
        this.subscribers.clear();
        for (int i = 0; i < subscribers.length; i++) {
            this.subscribers.add(subscribers[i]);
        }
    }

    public void publish(@NonNull EffectPublisher publisher, int index) {
        List<EffectSubscriber> subscribers = getSubscribers(publisher);
        for (EffectSubscriber subscriber : subscribers) {
            subscriber.onIndexChanged(index);
        }
    }

    public List<EffectSubscriber> getSubscribers(EffectPublisher publisher) {
        // This is a reference comparison, not equals. A publisher replaced by a later
        // setSubscribers call gets a fresh empty list, so its publish calls reach nobody.
        if (this.publisher == publisher) {
            return subscribers;
        }

        return new ArrayList<>();
    }

}
