/*
 * Shared runnable that scans the export effect directory for saved task files and passes each one
 * to BaseExportTask.restoreTask.
 */
package com.talvetra.honeyapp.export;

import com.talvetra.honeyapp.StorageDirs;

import java.io.File;

final class ScanDraftsRunnable implements Runnable {
    private static final ScanDraftsRunnable INSTANCE = new ScanDraftsRunnable();

    private ScanDraftsRunnable() {
    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        try {
            // Waits one second before scanning; an interrupt only cuts the wait short.
            Thread.sleep(1000);
        } catch (InterruptedException ignore) {
        }
        String[] files = StorageDirs.getExportEffectDir().list(DraftFileFilter.getInstance());
        // list returns null when the directory cannot be read, and then nothing is restored.
        if (files != null) {
            for (int j = 0; j < files.length; j++) {
                BaseExportTask.restoreTask(new File(StorageDirs.getExportEffectDir().getAbsolutePath() + "/" + files[j]));
            }
        }
    }
}
