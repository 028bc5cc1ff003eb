/*
 * Observer base that records the notifying source and hands the argument, unchecked-cast to T, to
 * onValue.
 */
package com.talvetra.honeyapp.arcore.control;

import java.util.Observable;
import java.util.Observer;

public abstract class ArObserver<T> implements Observer {

    Observable source;

    @Override
    public void update(Observable o, Object arg) {
        source=o;
        onValue((T) arg);
    }

    public abstract void onValue(T value);
}
