// Stand-in for an analytics SDK that no registry serves: there is no analytics service to start.
package com.analytics.agent;

import android.app.Application;
import android.util.Log;

public final class AnalyticsAgent {
    private AnalyticsAgent() {
    }

    public static void init(Application application) {
        Log.i("AnalyticsAgent", "no analytics service for " + application.getPackageName());
    }
}
