package com.talvetra.molive.impb;

import android.content.Context;
import android.content.Intent;

/**
 * Starts, binds and stops the notice IM service (PbHaniSessionService) for the app.
 */
public class ImServiceManager {

    /** An intent for the IM service, carrying the caller's action. */
    public static Intent createServiceIntent(Context context, String action) {
        Intent intent = new Intent(context, PbHaniSessionService.class);
        intent.setAction(action);
        return intent;
    }

    public static void startService(Context context, String action) {
        context.startService(createServiceIntent(context, action));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, PbHaniSessionService.class));
    }
}
