/*
 * Receives messages from WeakHandler, which hands them over only while isActive returns true.
 */
package com.talvetra.honeyapp.foundation.util;

import android.os.Message;

public interface MessageHost {
    boolean isActive();
    void onMessage(Message msg);
}
