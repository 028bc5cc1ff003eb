/*
 * One shared instance counts attach calls, registers a battery-changed receiver on the first
 * attach and unregisters it when detach brings the count back to zero. Every broadcast, including
 * the sticky one returned at registration, goes through update, which stores level and
 * temperature. All access is synchronized, so readers on any thread see the last update.
 */
package com.core.glcore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Follows the battery level and temperature while a recorder is attached. */
public class BatteryMetrics {
    private static final BatteryMetrics INSTANCE = new BatteryMetrics();
    /**
     * Attach calls not yet matched by a detach.
     */
    private int attached;
    private int level = -1;
    private int temperature;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    public static BatteryMetrics getInstance() {
        return INSTANCE;
    }

    private synchronized void update(Intent intent) {
        int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Example: raw 45 and scale 50 give 45 * 100 / 50 = 90; integer division truncates. A
        // missing level or a scale of 0 or less gives -1.
        level = raw < 0 || scale <= 0 ? -1 : raw * 100 / scale;
        // A missing extra reads as 0.
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }

    public synchronized void attach(Context context) {
        if (attached++ == 0) {
            // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast and
            // values are filled at once, not only at the next change.
            Intent sticky = context.getApplicationContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                update(sticky);
            }
        }
    }

    public synchronized void detach(Context context) {
        // A detach without a matching attach leaves the count at 0 and does not unregister twice.
        if (attached > 0 && --attached == 0) {
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }

    /** Percent charged, -1 when unknown. */
    public synchronized int getLevel() {
        return level;
    }

    /** Tenths of a degree Celsius. */
    public synchronized int getTemperature() {
        return temperature;
    }
}
