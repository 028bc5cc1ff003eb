package com.talvetra;

import android.content.Context;

/**
 * FpsMonitor.isSupported captures only while FLAG_ON equals 1.
 */
public class AppConfig {
    public static final int FLAG_ON = 1;
    public static final int SAMPLE_INTERVAL_SECONDS = 60;
    public static Context context;
}
