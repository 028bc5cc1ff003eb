/*
 * Holds a single asynchronous outcome, an optional payload plus a success flag, and tells
 * registered handlers when it completes or is cancelled. complete and cancel only act while the
 * result is not yet done, and both run under the object's monitor. Handlers added before that
 * point wait in a list that is drained and cleared on the transition; handlers added afterwards
 * are called at once with the stored outcome. Waiters spin with Thread.yield on the volatile
 * status instead of blocking, and the timed wait calls onTimeout on still-queued handlers when its
 * deadline passes.
 */
package com.optimizely.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous result that notifies registered handlers when it completes, is cancelled or times out.
 */
public class FutureResult<T> implements Future<T> {

    /**
     * Each status is its own bit, so isDone can test both terminal states with one mask.
     */
    static final int STATUS_RUNNING = 0x02;
    static final int STATUS_COMPLETED = 0x04;
    static final int STATUS_CANCELLED = 0x08;

    /**
     * Pending is bit 0x01, which lies outside the completed-or-cancelled mask 0x0C, so a fresh
     * result reports not done.
     */
    private static final int STATUS_PENDING = 0x01;

    /**
     * Already completed, so a handler added to either one gets onComplete right away with false or
     * true and a null payload.
     */
    @NonNull
    public static final FutureResult<Long> COMPLETED_FAILURE = new FutureResult<>(STATUS_COMPLETED, false, null);

    @NonNull
    public static final FutureResult<Long> COMPLETED_SUCCESS = new FutureResult<>(STATUS_COMPLETED, true, null);

    /**
     * Copy-on-write, so each loop over the handlers walks a snapshot and a change to the list
     * during the loop cannot throw ConcurrentModificationException.
     */
    @NonNull
    private final List<ResultHandler<T>> handlers = new CopyOnWriteArrayList<>();

    /**
     * Volatile, so the spinning get loops see a status written under the lock by complete or
     * cancel.
     */
    volatile int status;
    @Nullable
    private T payload;
    private boolean success;

    public FutureResult() {
        this.status = STATUS_PENDING;
        this.payload = null;
        this.success = false;
    }

    private FutureResult(int status, boolean success, @Nullable T payload) {
        this.status = status;
        this.payload = payload;
        this.success = success;
    }

    public synchronized void complete(boolean success, @Nullable T payload) {
        // Only the first terminal call takes effect; a later complete, or a complete after cancel,
        // is ignored. Payload and success are written before the volatile status, so a reader that
        // sees completed also sees them.
        if (!isDone()) {
            this.payload = payload;
            this.success = success;
            this.status = STATUS_COMPLETED;
            for (ResultHandler<T> handler : handlers) {
                handler.onComplete(success, payload);
            }
            // Cleared so each queued handler is called once here and not again by notifyHandlers.
            handlers.clear();
        }
    }

    private boolean isSuccess() {
        return success;
    }

    @NonNull
    public synchronized FutureResult<T> addHandler(@NonNull ResultHandler<T> handler) {
        if (isDone()) {
            if (status == STATUS_CANCELLED) {
                handler.onCancel();
            } else if (status == STATUS_COMPLETED) {
                handler.onComplete(success, payload);
            }
        } else {
            handlers.add(handler);
        }

        return this;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (isDone()) {
          return true;
        }
        status = STATUS_CANCELLED;
        success = false;

        notifyHandlers();
        handlers.clear();

        return true;
    }

    @Override
    public boolean isCancelled() {
        return status == STATUS_CANCELLED;
    }

    @Override
    public boolean isDone() {
        // Example: pending 0x01 & 0x0C is 0, so not done; completed 0x04 & 0x0C is 4, so done.
        return (status & (STATUS_COMPLETED | STATUS_CANCELLED)) != 0;
    }

    @Override
    @Nullable
    public T get() {
        // Busy-waits with no upper bound until another thread calls complete or cancel.
        while (!isDone()) {
            Thread.yield();
        }

        notifyHandlers();

        return payload;
    }

    @Override
    @Nullable
    public T get(long timeout, @NonNull TimeUnit unit) {
        // Absolute deadline on the nanoTime clock; a timeout of 2 SECONDS adds 2,000,000,000 ns to
        // the current reading.
        long deadline = unit.toNanos(timeout) + System.nanoTime();

        while (!isDone()) {
            if (System.nanoTime() < deadline) {
                Thread.yield();
            } else {
                // The result stays pending after a timeout, so it can still complete later; the
                // returned payload is the value stored so far.
                notifyTimeout();
                return payload;
            }
        }

        notifyHandlers();

        return payload;
    }

    private synchronized void notifyHandlers() {
        if (status == STATUS_CANCELLED) {
            for (ResultHandler<T> handler : handlers) {
                handler.onCancel();
            }
        } else if (status == STATUS_COMPLETED) {
            for (ResultHandler<T> handler : handlers) {
                handler.onComplete(success, payload);
            }
        }
    }

    private void notifyTimeout() {
        for(ResultHandler<T> handler : handlers) {
            handler.onTimeout();
        }
    }

    /**
     * True only after a successful complete; a cancel sets success to false.
     */
    public boolean waitForSuccess() {
        get();
        return isSuccess();
    }

    public boolean waitForSuccess(long timeout, @NonNull TimeUnit unit) {
        get(timeout, unit);
        // After a timeout this returns whatever success flag is stored, which is false unless a
        // successful complete has already happened.
        return isSuccess();
    }

    @Override
    public String toString() {
        return "Result{" +
                "mStatus=" + status +
                ", mPayload=" + payload +
                ", mSuccess=" + success +
                ", mHandlersCount=" + handlers.size() +
                '}';
    }

    /**
     * The Result handler supports other classes providing logic when processing of the result is complete
     * and the success value is known.
     */
    public static abstract class ResultHandler<T> {

        public void onComplete(boolean success, @Nullable T payload) {
        }

        public void onCancel() {
        }

        public void onTimeout() {
        }
    }
}
