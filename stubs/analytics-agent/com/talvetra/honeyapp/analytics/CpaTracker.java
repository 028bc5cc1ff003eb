// Stand-in for the app's install (CPA) tracker, whose SDK no registry serves: there is no tracking
// service to report to.
package com.talvetra.honeyapp.analytics;

import android.app.Application;
import android.util.Log;

public class CpaTracker {
    private static final CpaTracker INSTANCE = new CpaTracker();

    public static CpaTracker getInstance() {
        return INSTANCE;
    }

    public void init(Application application, boolean debug) {
        Log.i("CpaTracker", "no tracking service for " + application.getPackageName() + ", debug=" + debug);
    }
}
