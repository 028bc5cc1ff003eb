// Stand-in for Fabric's AsyncTask (not served by any registry), under the names the app calls;
// runs on Android's AsyncTask thread pool.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<P, Pr, R> {
    private final android.os.AsyncTask<P, Pr, R> task = new android.os.AsyncTask<P, Pr, R>() {
        @SafeVarargs
        @Override
        protected final R doInBackground(P... params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(R result) {
            AsyncTask.this.onPostExecute(result);
        }
    };

    @SuppressWarnings("unchecked")
    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    /** On the shared thread pool */
    @SafeVarargs
    public final AsyncTask<P, Pr, R> execute(P... params) {
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
