/*
 * Resolves the upload host to an IP address on a background executor and stores it in the export's
 * open upload statistic record. The write is skipped if that record has already been sent and
 * cleared.
 */
package com.talvetra.honeyapp.export;

import com.talvetra.molive.gui.common.util.CommonUtils;

final class CdnIpRunnable implements Runnable {

    private final TaskStateCallback callback;
    private final String host;

    private CdnIpRunnable(TaskStateCallback callback, String host) {
        this.callback=callback;
        this.host=host;
    }

    public static Runnable create(TaskStateCallback callback, String host) {
        return new CdnIpRunnable(callback, host);
    }

    @Override
    public void run() {
        if (callback.exportTask.uploadStop != null) {
            callback.exportTask.uploadStop.cdnip = CommonUtils.getIpAddress(host);
        }
    }
}
