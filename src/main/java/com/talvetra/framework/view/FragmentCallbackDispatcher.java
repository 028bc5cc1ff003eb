/*
 * Keeps a static list of FragmentLifecycleCallbacks and exposes static entry points that pass one
 * fragment lifecycle event to every registered listener. Registration and removal lock on the
 * shared list. Each dispatch method copies the list under that same lock and then calls the
 * listeners outside it, in registration order. A listener can therefore add or remove callbacks
 * while an event is being delivered without breaking the loop, and the change applies from the
 * next event. Nothing catches exceptions here, so a listener that throws stops delivery to every
 * listener after it for that event.
 */
package com.talvetra.framework.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentCallbackDispatcher {

	/**
	 * Shared by all threads, and every access synchronizes on this list itself. Duplicates are
	 * allowed, so a callback added twice receives each event twice.
	 */
	private static final ArrayList<FragmentLifecycleCallbacks> callbacks = new ArrayList<>();

	public static void addCallback(FragmentLifecycleCallbacks callback)
	{
		synchronized (callbacks)
		{
			callbacks.add(callback);
		}
	}

	/**
	 * ArrayList.remove(Object) drops only the first matching entry and leaves the list unchanged
	 * when the callback was never added.
	 */
	public static void removeCallback(FragmentLifecycleCallbacks callback)
	{
		synchronized (callbacks)
		{
			callbacks.remove(callback);
		}
	}

	public static void onAttach(Fragment fragment, Activity activity)
	{
		// The snapshot is null, not an empty array, when no listener is registered, and the null
		// check skips dispatch in that case.
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
			{
				// The cast cannot fail because addCallback only accepts
				// FragmentLifecycleCallbacks.
				FragmentLifecycleCallbacks callback = (FragmentLifecycleCallbacks) objects[j];
				callback.onFragmentAttached(fragment, activity);
			}
	}

	public static void onCreate(Fragment fragment, Bundle savedInstanceState)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
			{
				FragmentLifecycleCallbacks callback = (FragmentLifecycleCallbacks) objects[j];
				callback.onFragmentPreCreated(fragment, savedInstanceState);
			}
	}

	public static void onCreateView(Fragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
			{
				FragmentLifecycleCallbacks callback = (FragmentLifecycleCallbacks) objects[j];
				callback.onFragmentCreateView(fragment, inflater, container, savedInstanceState);
			}
	}

	/**
	 * Same snapshot-then-iterate pattern as onAttach, compressed into a single statement.
	 */
	public static void onActivityCreated(Fragment baseFragment, Bundle savedInstanceState)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentActivityCreated(baseFragment, savedInstanceState);
	}

	public static void onStart(Fragment baseFragment)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentStarted(baseFragment);
	}

	public static void onResume(Fragment baseFragment)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentResumed(baseFragment);
	}

	public static void onPause(Fragment baseFragment)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentPaused(baseFragment);
	}

	public static void onStop(Fragment baseFragment)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentStopped(baseFragment);
	}

	public static void onSaveInstanceState(Fragment baseFragment, Bundle outState)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentCreated(baseFragment, outState);
	}

	public static void onDestroyView(Fragment baseFragment)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentViewDestroyed(baseFragment);
	}

	public static void onDestroy(Fragment baseFragment)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentDestroyed(baseFragment);
	}

	public static void onDetach(Fragment baseFragment)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentDetached(baseFragment);
	}

	public static void onHiddenChanged(Fragment baseFragment)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentViewCreated(baseFragment);
	}

	public static void onPreAttach(Fragment baseFragment)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentPreAttached(baseFragment);
	}

	public static void onPostDetach(Fragment baseFragment)
	{
		Object[] objects = snapshotCallbacks();
		if (objects != null)
			for (int j = 0; j < objects.length; ++j)
				((FragmentLifecycleCallbacks) objects[j]).onFragmentPostDetached(baseFragment);
	}

	/**
	 * Copies the list under the lock so callers iterate a private array. For example, with two
	 * listeners registered it returns a 2-element array. If the first listener removes the second
	 * during dispatch, the array still holds both, so the second still gets the current event. An
	 * empty list yields null and no array is allocated.
	 */
	private static Object[] snapshotCallbacks()
	{
		Object[] result = null;
		synchronized (callbacks)
		{
			if (callbacks.size() > 0)
				result = callbacks.toArray();
		}

		return result;

	}
}
