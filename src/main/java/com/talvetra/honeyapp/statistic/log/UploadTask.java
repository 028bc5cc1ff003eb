/*
 * Sends the log file on a background thread while holding FileLogger's write lock for the whole
 * attempt, so no WriteTask can change the file mid-upload. A missing file ends the run, and a file
 * over MAX_FILE_SIZE is discarded through onUploadSuccess. Otherwise the upload conditions are
 * checked again and a synchronous post is made; only a successful response resets state and
 * deletes the file.
 */
package com.talvetra.honeyapp.statistic.log;

import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.FileUploadRequest;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiResponse;

import java.io.File;

final class UploadTask implements Runnable {

    private final FileLogger manager;

    private UploadTask(FileLogger manager) {
        this.manager = manager;
    }

    public static Runnable create(FileLogger manager) {
        return new UploadTask(manager);
    }

    @Override
    public void run() {
        //上传

        try {
            manager.fileLock.writeLock().lock();
            File file = StorageDirs.getHoneyLogFile();

            if (!file.exists()) {
                return;
            }

            //大于500k 删除
            if (file.length() > FileLogger.MAX_FILE_SIZE) {
                manager.onUploadSuccess(file);
                return;
            }

            if (manager.shouldUpload()) {

                File finalFile = file;
                // postSync blocks this worker while the lock is held, so queued WriteTasks wait
                // until the request returns.
                ApiResponse<ApiBean> response = new FileUploadRequest(file).postSync();

                if (response.isSuccess()) {
                    manager.onUploadSuccess(finalFile);
                }
            }

        } catch (Exception e) {
            manager.log.log(e);
        } finally {
            manager.fileLock.writeLock().unlock();
        }
    }
}
