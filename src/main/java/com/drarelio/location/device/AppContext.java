package com.drarelio.location.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarelio.location.LocationClient;

/**
 * The application context and main-thread handler of the location module.
 */
public class AppContext {
    public static Context appContext;
    public static boolean debugEnabled;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    /** The context given to LocationServiceClient, else the one in LocationClient's configuration. */
    public static Context getContext() {
        if (appContext == null && LocationClient.getConfig() != null) {
            setContext(LocationClient.getConfig().getContext());
        }
        return appContext;
    }
}
