/*
 * Callback contract for watching a support-library Fragment through its lifecycle, with pre and
 * post hooks around attach and detach next to the standard stages.
 */
package com.talvetra.framework.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * All fifteen methods are abstract, so an implementer must supply every one, even as an empty
 * body.
 */
public interface FragmentLifecycleCallbacks {
    void onFragmentPreAttached(Fragment fragment);
    void onFragmentAttached(Fragment fragment, Activity activity);

    void onFragmentPreCreated(Fragment fragment, Bundle savedInstanceState);
    /**
     * Returns void, so an implementer can observe view creation but cannot supply or replace the
     * view.
     */
    void onFragmentCreateView(Fragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    void onFragmentViewCreated(Fragment fragment);
    void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState);

    void onFragmentStarted(Fragment fragment);

    void onFragmentCreated(Fragment fragment, Bundle savedInstanceState);

    void onFragmentResumed(Fragment fragment);
    void onFragmentPaused(Fragment fragment);
    void onFragmentStopped(Fragment fragment);

    void onFragmentViewDestroyed(Fragment fragment);
    void onFragmentDestroyed(Fragment fragment);

    void onFragmentDetached(Fragment fragment);
    void onFragmentPostDetached(Fragment fragment);
}
