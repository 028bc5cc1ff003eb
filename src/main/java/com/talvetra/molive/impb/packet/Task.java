/*
 * Unit of work for PacketDispatcher: type picks the worker, which calls isReady with its
 * connection and then either execute or reject.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.im.core.ImConnection;

public abstract class Task {
    public TaskType type;
    public boolean started = false;

    public Task(TaskType type) {
        this.type = type;
    }

    public abstract void execute();

    public abstract void reject();

    public abstract boolean isReady(ImConnection connection);

    protected void markStarted() {
        started = true;
    }

}
