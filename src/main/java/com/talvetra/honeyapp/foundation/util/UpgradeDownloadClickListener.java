/*
 * Handler for the "update now" button of the dialog built in AppUpdateChecker.showUpdateDialog. It
 * keeps the server's update entry and, on each click, passes its upgrade URL to
 * AppUpdateChecker.downloadApk, which ignores an empty URL.
 */
package com.talvetra.honeyapp.foundation.util;

import android.view.View;

import com.talvetra.honeyapp.api.beans.ConfigAppGet;

final class UpgradeDownloadClickListener implements View.OnClickListener {

    private final ConfigAppGet.DataEntity.Eight eight;

    private UpgradeDownloadClickListener(ConfigAppGet.DataEntity.Eight eight) {
        this.eight = eight;
    }

    public static View.OnClickListener create(ConfigAppGet.DataEntity.Eight eight) {
        return new UpgradeDownloadClickListener(eight);
    }

    @Override
    public void onClick(View view) {
        AppUpdateChecker.downloadApk(eight.getUpgrade_url());
    }

}
