/*
 * Base for sendable IM tasks: a SendType, a send that reports whether writing to the connection
 * succeeded, and success and failure callbacks.
 */
package com.talvetra.molive.im.task;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;

public abstract class BaseTask {
    public SendType type;

    public BaseTask(SendType type) {
        this.type = type;
    }

    public abstract void onSuccess();

    public abstract void onFailure();

    public abstract boolean send(AbstractConnection connection);

}
