/*
 * Tells a quick repeat click apart from a normal one inside a single onClick. Subclasses choose a
 * ClickFilter and the value passed to it. A true result goes to onDoubleClick and a false result
 * goes to onSingleClick.
 */
package com.talvetra.honeyapp.kit;

import android.view.View;

public abstract class DebouncedClickListener<T> implements View.OnClickListener {
    public final ClickFilter<Long> debounceFilter = new ClickFilter<Long>() {
        // 1000 * 3 / 10 is 300 ms.
        private final static long DEFAULT_INTERVAL = 1000 * 3 / 10;

        private long lastClickTime = 0;
        private long interval = DEFAULT_INTERVAL;

        @Override
        public boolean test(Long dInterval) {
            boolean result = false;
            // A null or negative value keeps the current interval. Any other value becomes the
            // interval for later clicks too.
            if (dInterval != null && dInterval >= 0) {
                interval = dInterval.longValue();
            }
            long now = System.currentTimeMillis();
            if (lastClickTime == 0) {
                lastClickTime = now;
            } else {
                // The first click ever is single. After a click at 1000 ms, a click at 1200 ms is
                // a combo and does not move lastClickTime, so a click at 1350 ms counts as single
                // again.
                if (now - lastClickTime > interval) {
                    lastClickTime = now;
                } else {
                    result = true;
                }
            }
            return result;
        }
    };

    public final ClickFilter<Boolean> comboFilter = new ClickFilter<Boolean>() {
        @Override
        public boolean test(Boolean v) {
            return v.booleanValue();
        }
    };

    public abstract ClickFilter<T> getFilter();

    public abstract T getClickValue();

    public abstract void onDoubleClick(View v);

    public abstract void onSingleClick(View v);


    @Override
    @Deprecated
    final public void onClick(View v) {
        boolean isCombo = getFilter().test(getClickValue());
        if (isCombo) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
    }

    public interface ClickFilter<T> {
        boolean test(T val);
    }
}
