// Stand-in for Crashlytics Answers (not served by any registry): there is no analytics service,
// so events go to the device log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", String.valueOf(event));
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", String.valueOf(event));
    }
}
