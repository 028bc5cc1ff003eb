/*
 * Runs tasks one at a time on a single worker thread and relays activity lifecycle callbacks to
 * tasks that implement LifecycleBindable. execute records such a task by weak reference, but only
 * while the pool is alive. create turns that state on and destroy turns it off, so tasks handed in
 * before create or after destroy still run but receive no callbacks. Each lifecycle method takes
 * the list lock and forwards its call, on the calling thread, to every recorded task that has not
 * been collected. execute uses the same lock, so a registration never interleaves with a
 * broadcast.
 */
package com.talvetra.framework.utils.thread;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * It's a {@link ThreadPoolExecutor} with control. If the task implements the {@link LifecycleBindable} interface, the {@code BindableThreadPool} will trigger the {@code LifecycleBindable}'s method
 * on certain lifecycle
 */

public class BindableThreadPool extends ThreadPoolExecutor implements LifecycleBindable {
    /**
     * Weak references let finished tasks be collected; entries whose referent is gone stay in the
     * list and are skipped by the null check in each broadcast.
     */
    private final List<WeakReference<LifecycleBindable>> listeners = new ArrayList<>();
    /**
     * Set by create and cleared by destroy, always under the listeners lock; while false, execute
     * runs tasks without recording them.
     */
    private volatile boolean alive = false;


    public BindableThreadPool() {
        // One core and one maximum thread with an unbounded deque, so tasks run strictly in
        // submission order and later ones wait in the queue.
        super(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
    }

    @Override
    public void execute(Runnable command) {
        synchronized (listeners) {
            // The task is recorded before it is queued, so a broadcast that follows can reach it
            // even before it begins running.
            if (alive && command instanceof LifecycleBindable) {
                listeners.add(new WeakReference<>((LifecycleBindable) command));
            }
        }
        super.execute(command);
    }

    /**
     * Each submit overload wraps the task in a FutureTask before handing it to execute, so the
     * wrapper, not the task, meets the instanceof check and the task gets no lifecycle callbacks.
     */
    @Deprecated
    @Override
    public Future<?> submit(Runnable task) {
        return super.submit(task);
    }

    @Deprecated
    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return super.submit(task);
    }

    @Deprecated
    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return super.submit(task, result);
    }


    @Override
    public void create(Bundle savedInstanceState) {
        synchronized (listeners) {
            // Set inside the lock, so a concurrent execute sees the new state either before or
            // after the whole broadcast, never partway through.
            alive = true;
            for (WeakReference<LifecycleBindable> reference : listeners) {
                LifecycleBindable bindThread = reference.get();
                if (bindThread != null) {
                    bindThread.create(savedInstanceState);
                }
            }
        }
    }

    @Override
    public void start() {
        synchronized (listeners) {
            for (WeakReference<LifecycleBindable> reference : listeners) {
                LifecycleBindable bindThread = reference.get();
                if (bindThread != null) {
                    bindThread.start();
                }
            }
        }
    }

    @Override
    public void resume() {
        synchronized (listeners) {
            for (WeakReference<LifecycleBindable> reference : listeners) {
                LifecycleBindable bindThread = reference.get();
                if (bindThread != null) {
                    bindThread.resume();
                }
            }
        }
    }

    @Override
    public void pause() {
        synchronized (listeners) {
            for (WeakReference<LifecycleBindable> reference : listeners) {
                LifecycleBindable bindThread = reference.get();
                if (bindThread != null) {
                    bindThread.pause();
                }
            }
        }
    }

    @Override
    public void stop() {
        synchronized (listeners) {
            for (WeakReference<LifecycleBindable> reference : listeners) {
                LifecycleBindable bindThread = reference.get();
                if (bindThread != null) {
                    bindThread.stop();
                }
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        synchronized (listeners) {
            for (WeakReference<LifecycleBindable> reference : listeners) {
                LifecycleBindable bindThread = reference.get();
                if (bindThread != null) {
                    bindThread.saveState(outState);
                }
            }
        }
    }

    @Override
    public void destroy() {
        synchronized (listeners) {
            // Cleared before the broadcast: tasks already recorded still receive destroy, but no
            // new tasks are recorded after this.
            alive = false;
            for (WeakReference<LifecycleBindable> reference : listeners) {
                LifecycleBindable bindThread = reference.get();
                if (bindThread != null) {
                    bindThread.destroy();
                }
            }
        }
    }
}
