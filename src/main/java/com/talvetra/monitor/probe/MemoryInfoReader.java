package com.talvetra.monitor.probe;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.talvetra.honeyapp.DeviceInfoUtil;

/**
 * Memory figures of this process.
 */
public class MemoryInfoReader {

    /** The Java heap limit, in MB. */
    public static int maxMemory() {
        return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
    }

    /** Heap bytes currently reserved. */
    public static long totalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    /** Reserved heap bytes not in use. */
    public static long freeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static Debug.MemoryInfo memoryInfo() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        return info;
    }

    /** The heap size the system grants an app on this device, in MB. */
    public static int maxHeapSize() {
        ActivityManager am = (ActivityManager) DeviceInfoUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am == null ? 0 : am.getMemoryClass();
    }
}
