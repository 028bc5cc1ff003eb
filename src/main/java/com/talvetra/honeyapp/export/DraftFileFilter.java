/*
 * Shared filename filter that accepts any name beginning with the export task prefix, whatever its
 * extension; ScanDraftsRunnable lists saved tasks with it.
 */
package com.talvetra.honeyapp.export;

import java.io.File;
import java.io.FilenameFilter;

final class DraftFileFilter implements FilenameFilter {
    private static final DraftFileFilter INSTANCE = new DraftFileFilter();

    private DraftFileFilter(){}

    public static FilenameFilter getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(BaseExportTask.TASK_PREFIX);
    }
}
