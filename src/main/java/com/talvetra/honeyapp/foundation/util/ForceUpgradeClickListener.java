/*
 * Click handler for the "later" button of the update dialog. In force-upgrade mode it calls
 * AppUpdateChecker.exitApp to send the user to the home screen. Otherwise the click does nothing
 * here.
 */
package com.talvetra.honeyapp.foundation.util;

import android.content.Context;
import android.view.View;

final class ForceUpgradeClickListener implements View.OnClickListener {

    private final boolean forceUpgrade;
    private final Context context;

    private ForceUpgradeClickListener(boolean forceUpgrade, Context context) {
        this.forceUpgrade = forceUpgrade;
        this.context = context;
    }

    public static View.OnClickListener create(boolean forceUpgrade, Context context) {
        return new ForceUpgradeClickListener(forceUpgrade, context);
    }

    @Override
    public void onClick(View view) {
        if (forceUpgrade) {
            AppUpdateChecker.exitApp(context);
        }
    }
}
