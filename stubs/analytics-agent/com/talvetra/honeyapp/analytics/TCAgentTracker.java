// Stand-in for the app's TalkingData tracker, whose SDK no registry serves: there is no tracking
// service to start, so it only keeps its settings.
package com.talvetra.honeyapp.analytics;

import android.app.Application;
import android.util.Log;

public class TCAgentTracker {
    private static final TCAgentTracker INSTANCE = new TCAgentTracker();

    public static TCAgentTracker getInstance() {
        return INSTANCE;
    }

    public void init(Application application, boolean debug, boolean reportCrash) {
        Log.i("TCAgentTracker", "no tracking service; debug=" + debug + " reportCrash=" + reportCrash);
    }
}
