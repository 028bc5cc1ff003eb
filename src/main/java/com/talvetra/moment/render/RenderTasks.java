package com.talvetra.moment.render;

/**
 * Jobs run by RenderExecutor.
 */
public class RenderTasks {

    /** A render job that is skipped when it is cancelled before it runs. */
    public abstract static class RenderTask implements Runnable {
        private volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            if (!cancelled) {
                render();
            }
        }

        protected abstract void render();
    }
}
