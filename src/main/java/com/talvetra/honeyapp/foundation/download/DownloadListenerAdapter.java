/*
 * Gives every download callback an empty body, so a subclass overrides only the events it cares
 * about and silently ignores the rest.
 */
package com.talvetra.honeyapp.foundation.download;

import java.io.File;

public abstract class DownloadListenerAdapter implements DownloadListener2 {

    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onSuccess(File file) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFail(String errMsg) {

    }
}
