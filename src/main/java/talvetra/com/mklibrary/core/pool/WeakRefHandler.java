/*
 * A Handler that holds its target only through a weak reference, so getRef returns null once the
 * target is collected.
 */
package talvetra.com.mklibrary.core.pool;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakRefHandler<T> extends Handler {
	private WeakReference<T> ref;

	public WeakRefHandler(T t) {
		ref = new WeakReference<>(t);
	}

	protected T getRef() {
		return ref.get();
	}
}
