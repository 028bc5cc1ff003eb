/*
 * Activity base that owns one BindableThreadPool and forwards each of its lifecycle callbacks to
 * that pool, always after the framework's own callback has run. The pool only records
 * LifecycleBindable tasks after onCreate has called create, and stops recording once onDestroy
 * calls destroy. Tasks passed through ThreadManager.executeInActivity are therefore bound only
 * between those two points.
 */
package com.talvetra.framework.utils.thread;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * <p><br>
 * 这里统一提供Activity的线程管理<br>
 * 对BindableThreadPool的包装<br>
 * The HoneyThreadControlActivity used for get activityBindThreadPool easily<br>
 */
public class HoneyThreadControlActivity extends AppCompatActivity {

    /**
     * One pool per activity instance; ThreadManager.executeInActivity reads this field directly,
     * which its package-private access allows.
     */
    BindableThreadPool activityBindThreadPool = new BindableThreadPool();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityBindThreadPool.create(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityBindThreadPool.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityBindThreadPool.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityBindThreadPool.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityBindThreadPool.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        activityBindThreadPool.saveState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // super routes to the one-argument overload, which forwards saveState to the pool.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityBindThreadPool.destroy();
    }
}
