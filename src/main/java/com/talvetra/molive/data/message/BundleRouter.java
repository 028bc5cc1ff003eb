/*
 * Sends an action name and a Bundle to the IM provider through ContentResolver.call on its webapps
 * URI, passing the literal string "null" as the argument.
 */
package com.talvetra.molive.data.message;

import android.os.Bundle;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.molive.data.IMProvider;

public class BundleRouter {

    public static Bundle callProvider(String action, Bundle inBundle) {
        Bundle bundle;
        try {
            // Any failure is reported and turned into null, so callers see null both for errors
            // and for actions the provider answers with null.
            bundle = DeviceInfoUtil.getAppContext().getContentResolver().call(
                    IMProvider.getContentUri(),
                    action,
                    IMConstants.NULL_VALUE,
                    inBundle
            );
        } catch (Throwable e) {
            EventReporter.getInstance().reportException(e);
            bundle = null;
        }
        return bundle;
    }


}
