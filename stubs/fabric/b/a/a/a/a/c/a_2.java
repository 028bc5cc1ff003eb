// Stand-in for Fabric's AsyncTask (not served by any registry), under the names the app calls;
// runs on Android's AsyncTask thread pool.
package b.a.a.a.a.c;

import android.os.AsyncTask;

public abstract class a_2<P, Pr, R> {
    private final AsyncTask<P, Pr, R> task = new AsyncTask<P, Pr, R>() {
        @SafeVarargs
        @Override
        protected final R doInBackground(P... params) {
            return a(params);
        }

        @Override
        protected void onPostExecute(R result) {
            a(result);
        }
    };

    /** doInBackground */
    @SuppressWarnings("unchecked")
    protected abstract R a(P... params);

    /** onPostExecute */
    protected void a(R result) {
    }

    /** cancel */
    public final boolean a(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    /** execute, on the shared thread pool */
    @SafeVarargs
    public final a_2<P, Pr, R> c(P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
