/*
 * Reports whether external storage is mounted writable; a read-only mount returns false.
 */
package com.talvetra.monitor.probe;

import android.os.Environment;

public class StorageUtils {

    private StorageUtils() {
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
