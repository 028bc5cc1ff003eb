package com.talvetra.framework.utils.thread;

import android.os.Bundle;

/**
 * A task for an activity's BindableThreadPool: the pool passes the activity's lifecycle on to it.
 * Override the events the task cares about.
 */
public abstract class ThreadTask extends ThreadRunnable implements LifecycleBindable {

    @Override
    public void create(Bundle bundle) {
    }

    @Override
    public void start() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public void destroy() {
    }
}
