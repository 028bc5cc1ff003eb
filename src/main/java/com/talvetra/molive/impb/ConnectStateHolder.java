/*
 * Keeps one process-wide connection type in a singleton that is created on the first getInstance
 * call, starts at STATE_TWO, and is read and written through getType and setType.
 */
package com.talvetra.molive.impb;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConnectStateHolder {
    public int type;
    private static ConnectStateHolder instance = null;

    public static ConnectStateHolder getInstance() {
        if (instance == null) {
            instance = new ConnectStateHolder();
            instance.setType(ConnectStateHolder.StateType.STATE_TWO);
        }
        return instance;
    }

    /**
     * These are int constants for the type field; SOURCE retention means the annotation is dropped
     * when the code is compiled.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateType {
        int STATE_ONE = 1;
        int STATE_TWO = 2;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
