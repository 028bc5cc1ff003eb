package com.talvetra.framework.utils.thread;

import android.os.Bundle;

/**
 * An interface to extends lifecycle managed behavior
 */

public interface LifecycleBindable {
    /**
     * Function <code>create()</code> will called on triggered on Activity's onCreate
     *
     * @param bundle
     */
    void create(Bundle bundle);

    /**
     * Function <code>start()</code> will called on triggered on Activity's onStart()
     */
    void start();

    /**
     * Function <code>resume()</code> will called on triggered on Activity's onResume()
     */
    void resume();

    /**
     * Function <code>pause()</code> will called on triggered on Activity's onPause()
     */
    void pause();

    /**
     * Function <code>stop()</code> will called on triggered on Activity's onStop()
     */
    void stop();

    /**
     * Function <code>saveState()</code> will called on triggered on Activity's onSaveInstanceState()
     */
    void saveState(Bundle outState);

    /**
     * Function <code>destroy()</code> will called on triggered on Activity's onDestroy()
     */
    void destroy();
}
