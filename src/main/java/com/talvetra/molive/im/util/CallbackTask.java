/*
 * Base for runnable tasks that report a result to a list of ResultCallbacks; subclasses supply run
 * and execute and call notifyCallbacks when finished, which also marks the task done.
 */
package com.talvetra.molive.im.util;

import com.talvetra.honeyapp.foundation.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class CallbackTask<T> implements Runnable {
  protected List<ResultCallback<T>> callbacks = new ArrayList<ResultCallback<T>>();
  boolean done = false;

  public CallbackTask() {

  }

  public CallbackTask(ResultCallback<T> callback) {
    this();
    this.addCallback(callback);
  }

  public void addCallback(ResultCallback<T> callback) {
    callbacks.add(callback);
  }

  public void notifyCallbacks(T t) {
    this.done = true;
    // done is set before any callback runs; if one throws OutOfMemoryError, every callback,
    // including those already called, then receives null.
    try {
      for (ResultCallback<T> callback : callbacks)
        callback.onResult(t);
    } catch (OutOfMemoryError e) {
      for (ResultCallback<T> callback : callbacks)
        callback.onResult(null);
    }

  }

  @Override
  public abstract void run();

  public abstract void execute();

  public boolean isDone() {
    return done;
  }
}
