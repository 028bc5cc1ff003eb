/*
 * Builds an Error whose cause chain holds captured thread stacks, so a printed trace shows each
 * thread as its own "Caused by" section with that thread's frames. ThreadStackInfo keeps a
 * thread's description and frames, and its inner ThreadStackThrowable reports those frames instead
 * of the stack where it was created.
 */
package com.talvetra.blockmonitor;

import android.os.Looper;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class BlockError extends Error {
    private BlockError(ThreadStackInfo.ThreadStackThrowable source) {
        super("MomoANRScaner Catch BlockError", source);
    }

    public static BlockError createMainThreadError() {
        Thread thread = Looper.getMainLooper().getThread();
        StackTraceElement[] stackTraceElements = thread.getStackTrace();

        // The qualified "new" binds the throwable to this ThreadStackInfo; the null cause makes it
        // the only link under the error.
        ThreadStackInfo.ThreadStackThrowable duty = new ThreadStackInfo(describeThread(thread), stackTraceElements).new ThreadStackThrowable(null);
        return new BlockError(duty);
    }


    public static BlockError createAllThreadsError() {
        ThreadStackInfo.ThreadStackThrowable duty = null;
        final Thread mainThread = Looper.getMainLooper().getThread();

        // main thread sorts last, the others by name in descending order
        Map<Thread,StackTraceElement[]> stackTraceElementMap = new TreeMap<>(new Comparator<Object>() {
            @Override public int compare(Object thread0, Object thread1) {
                return compareThreads((Thread) thread0, (Thread) thread1);
            }

            public int compareThreads(Thread lhs, Thread rhs) {
                if (lhs == rhs) {
                    return 0;
                }
                if (lhs == mainThread) {
                    return 1;
                }
                if (rhs == mainThread) {
                    return -1;
                }
                // Swapped operands give descending name order; the id tie-break stops distinct
                // threads with the same name from comparing equal, which would make the TreeMap
                // keep only one.
                int byName = rhs.getName().compareTo(lhs.getName());
                return byName != 0 ? byName : Long.compare(rhs.getId(), lhs.getId());
            }
        });
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            StackTraceElement[] stackTraceElements = entry.getValue();

            if (stackTraceElements.length > 0) {
                stackTraceElementMap.put(thread,stackTraceElements);
            }
        }
        // Threads with empty stacks were skipped above, so this keeps the main thread in the chain
        // even then.
        if (!stackTraceElementMap.containsKey(mainThread)) {
            stackTraceElementMap.put(mainThread,mainThread.getStackTrace());
        }

        // Each link wraps the previous one, so the last sorted entry (main) sits directly under
        // the error: threads "c", "b", "a", main print as main, a, b, c.
        for (Map.Entry<Thread,StackTraceElement[]> entry:stackTraceElementMap.entrySet()){
            Thread thread = entry.getKey();
            StackTraceElement[] stackTraceElements = entry.getValue();
            duty = new ThreadStackInfo(describeThread(thread), stackTraceElements).new ThreadStackThrowable(duty);
        }
        return new BlockError(duty);
    }

    public static class ThreadStackInfo {
        private String nameAndState;
        private StackTraceElement[] stackTraces;

        public ThreadStackInfo(String nameAndState, StackTraceElement[] stackTraces) {
            this.nameAndState = nameAndState;
            this.stackTraces = stackTraces;
        }

        public class ThreadStackThrowable extends Throwable {

            private ThreadStackThrowable(Throwable throwable) {
                super(nameAndState, throwable);
            }

            /**
             * Throwable's constructor calls this; the outer fields are already set because the
             * ThreadStackInfo exists first.
             */
            @Override
            public synchronized Throwable fillInStackTrace() {
                setStackTrace(stackTraces);
                return this;
            }
        }
    }

    /**
     * A running main thread gives "main-state-RUNNABLE".
     */
    public static String describeThread(Thread thread) {
        return new StringBuilder().append(thread.getName()).append("-state-").append(thread.getState()).toString();
    }
}
