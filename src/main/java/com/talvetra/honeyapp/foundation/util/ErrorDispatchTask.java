/*
 * Bundles an ErrorReporter and a Throwable into a Runnable, so ErrorReporter.dispatchError runs
 * for that pair on whatever thread executes the task.
 */
package com.talvetra.honeyapp.foundation.util;

final class ErrorDispatchTask implements Runnable {

    private final ErrorReporter owner;
    private final Throwable error;

    private ErrorDispatchTask(ErrorReporter owner, Throwable error) {
        this.owner = owner;
        this.error = error;
    }

    public static Runnable create(ErrorReporter owner, Throwable error) {
        return new ErrorDispatchTask(owner, error);
    }

    @Override
    public void run() {
        ErrorReporter.dispatchError(owner, error);
    }

}
