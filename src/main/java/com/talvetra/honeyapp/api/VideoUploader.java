/*
 * Uploads one local video file to /upload/video/index in fixed-size parts sent in parallel.
 * prepare(uri) must run first: it picks the chunk size from the network type, opens the file,
 * reads its duration and reports the part plan, and upload() relies on the file handle, length and
 * duration it stores. upload() turns each byte range into a PartUploadTask on a five-thread pool,
 * and each task reads its block, posts it with up to three attempts and blocks until a callback
 * reports the outcome. cancel() may be called from another thread to stop the pool and the
 * requests in flight.
 */
package com.talvetra.honeyapp.api;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.UploadVideoIndex;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.ApiUrls;
import com.talvetra.honeyapp.api.request.FileParam;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.StorageDirs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VideoUploader {

    /**
     * This is the pool size, so at most five parts are in flight at once; later parts wait in the
     * executor's queue.
     */
    public static final int THREAD_COUNT = 5;
    /**
     * Attempts per part, counting the first one: a part fails only after its third error.
     */
    public static final int MAX_RETRY_COUNT = 3;
    /**
     * Server file name of the upload. It is taken from the last part, in submission order, whose
     * response carried a non-empty name, and upload() returns it.
     */
    protected String uploadedName;
    /**
     * Bytes per part. prepare replaces this default with 500 KB or 100 KB.
     */
    public int chunkSize = 1024 * 100;
    protected String videoUuid = "";
    protected VideoUploader.LocalFileAccess fileAccess = null;
    protected com.talvetra.framework.utils.TaggedLogger logger = new com.talvetra.framework.utils.TaggedLogger(this);

    protected float duration;

    protected int partCount;
    /**
     * upload() shuts the pool down when it ends, and cancel() does too, so one uploader serves one
     * upload only; any later submit would be rejected.
     */
    protected final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);

    protected boolean cancelled = false;

    protected long fileLength;

    /**
     * Kept index-aligned with futures: entry i of both lists is the same part, and upload() relies
     * on this when it reads filenames.
     */
    protected List<PartUploadTask> tasks = new ArrayList<PartUploadTask>();
    protected List<Future<PartUploadTask.PartStatus>> futures = new ArrayList<Future<PartUploadTask.PartStatus>>();

    /**
     * Counts the parts confirmed so far. Only upload() raises it, as it reads results in order,
     * and getProgress derives its ratio from it.
     */
    protected int succeedCount = 0;

    public VideoUploader(String videoUUID) {
        this.videoUuid = videoUUID;
    }

    /**
     * shutdownNow interrupts the pool threads, so a task waiting in sendAndWait ends with CANCEL,
     * and queued tasks never start; each started part also cancels its request. Any exception here
     * is swallowed, so cancel never throws.
     */
    public void cancel() {
        cancelled = true;

        try {
            executor.shutdownNow();

            for (PartUploadTask part : tasks) {
                part.cancel();
            }
        } catch (Exception exception) {
        }
    }

    public com.talvetra.honeyapp.export.VideoFileUploadTask.UploadInfo prepare(String uri) {
        // larger chunks on fast networks
        if (DeviceInfoUtil.getNetworkTypeLabel().equals("wifi") || DeviceInfoUtil.getNetworkTypeLabel().equals("4g")) {
            chunkSize = 1024 * 500;
        } else {
            chunkSize = 1024 * 100;
        }

        // Stays null when any step below throws, because the catch swallows the exception; callers
        // get null instead of an error.
        com.talvetra.honeyapp.export.VideoFileUploadTask.UploadInfo uploadInfo = null;
        try {

            fileAccess = new LocalFileAccess(uri, 0);
            fileLength = fileAccess.getLength();

            // The retriever is released in finally, even when the path is not a readable media
            // source.
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            String dur;
            try {
                metadataRetriever.setDataSource(uri);
                dur = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                metadataRetriever.release();
            }
            // The duration key gives milliseconds as text, so 12345 becomes 12.345 seconds; a
            // missing value makes the conversion throw, and prepare then returns null.
            duration = Float.valueOf(dur) / 1000;//Unit is x.xs

            // Ceiling division: a 256000-byte file in 102400-byte chunks gives 2 full parts plus a
            // remainder, so 3 parts, while an exact multiple adds no extra part.
            partCount = fileLength % chunkSize == 0 ? (int) (fileLength / chunkSize) : (int) (fileLength / chunkSize) + 1;

            uploadInfo = new com.talvetra.honeyapp.export.VideoFileUploadTask.UploadInfo(partCount, chunkSize, fileLength, System.currentTimeMillis(), ApiUrls.buildApiUrl("/upload/video/index"));
        } catch (Exception e) {
        }
        return uploadInfo;
    }

    public String upload() throws Exception {

        try {

            long time = System.currentTimeMillis();
            long offset = 0;
            int index = 0;

            // All parts are submitted before any result is read. For 250 KB in 100 KB chunks the
            // offsets are 0, 100 KB and 200 KB. An empty file goes as one empty part.
            while (offset < fileLength || index == 0) {
                // The last part is shorter: at offset 204800 of a 256000-byte file it is 51200
                // bytes.
                int length = (int) Math.min(chunkSize, fileLength - offset);
                PartUploadTask task = new PartUploadTask(fileAccess, videoUuid, offset, length, duration, index);
                tasks.add(task);
                offset = offset + chunkSize;
                ++index;
                Future<PartUploadTask.PartStatus> future = executor.submit(task);
                futures.add(future);

            }

            // Results are read in submission order and each get() blocks, so a failure in a late
            // part is seen only after every earlier part has finished.
            for (int i = 0; i < futures.size(); i++) {
                Future<PartUploadTask.PartStatus> future = futures.get(i);
                PartUploadTask.PartStatus status = future.get();

                // A failed part first stops all other parts through cancel() and only then throws;
                // the exception's flag separates this case from a cancelled part.
                if (status == PartUploadTask.PartStatus.CANCEL) {
                    throw new UploadException("upload cancel", true);
                } else if (status == PartUploadTask.PartStatus.FAIL) {
                    cancel();
                    throw new UploadException("upload Fail", false);
                } else if (status == PartUploadTask.PartStatus.SUCCEED) {

                    succeedCount++;
                    if (!TextUtils.isEmpty(tasks.get(i).filename)) {
                        uploadedName = tasks.get(i).filename;
                    }
                }
            }

            long cost = System.currentTimeMillis() - time;
            // An upload that ends within the millisecond it began must not fail on its speed, which is only logged.
            int speed = (int) (fileAccess.getLength() / Math.max(cost, 1));
            // speed is in bytes per millisecond, so multiplying by 1000 gives bytes per second and
            // dividing by 1024 gives KB/s: 2048000 bytes in 1000 ms is 2048 bytes/ms, which is
            // 2000 KB/s.
            int speedKBS = speed * 1000 / 1024;
            com.talvetra.framework.utils.TaggedLogger.getDefault().log((Object) ("VideoPartTask  all succeed, cost " + cost + "ms" + ", speed is " + speedKBS + "KB/S"));

            return uploadedName;
        } finally {
            // Runs on success and on every exception, so the pool stops taking work and the file
            // handle is closed; a failure to close is only printed.
            executor.shutdown();
            if (fileAccess != null) {
                try {
                    fileAccess.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts each confirmed part as a full chunk, so the ratio is capped at 1, since the last part
     * is usually shorter: 3 parts of 102400 bytes over a 256000-byte file give 1.2, which is
     * reported as 1.
     */
    public float getProgress() {
        if (fileAccess == null) return 0;
        else return Math.min((float) succeedCount * chunkSize / fileAccess.getLength(), 1);
    }

    /**
     * Request for a single part: the parameters describe the part's place in the file, and the
     * block bytes travel as one file parameter named fileblock.
     */
    private static class PartUploadRequest extends ApiRequest<UploadVideoIndex> {

        public float progressRatio = 0;
        public String tempFileName;

        public PartUploadRequest(String uuid, long offset, long length, float duration, int index, byte[] data) {
            super("/upload/video/index");
            mParams.put("uuid", uuid);
            mParams.put("offset", offset + "");
            mParams.put("length", length + "");
            mParams.put("duration", duration + "");
            mParams.put("index", index + "");

            // Each request gets a random name, so retries and parallel parts never share a temp
            // name; onSuccess deletes a file of this name under the upload temp directory.
            tempFileName = "videotmp" + UUID.randomUUID().toString() + ".mp4";
            mFiles = new FileParam[]{
                    new FileParam(tempFileName, data, "fileblock", "application/octet-stream")
            };

            // uploadPart passes the whole file length as length, so this is the part's start as a
            // fraction of the file: offset 204800 of 256000 bytes gives 0.8.
            progressRatio = ((float) offset) / length;
        }

        @Override
        protected void post() {
            super.post();
        }
    }

    /**
     * Wrapper the block access to file
     */
    public static class LocalFileAccess implements Closeable, Serializable {
        public LocalFileAccess() throws IOException {
            this("", 0);
        }

        public LocalFileAccess(String sName, long nPos) throws IOException {
            // Mode "r" reads a read-only file and fails on a missing one instead of creating it.
            file = new RandomAccessFile(sName, "r");
            // readBlock seeks for itself on every call, so this starting position does not affect
            // the blocks it reads.
            position = nPos;
            file.seek(nPos);
        }

        /**
         * Returns nLen when the write succeeds and -1 when it throws; the exception is printed,
         * not rethrown.
         */
        public synchronized int write(byte[] data, int nStart, int nLen) {
            int n = -1;
            try {
                file.write(data, nStart, nLen);
                n = nLen;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return n;
        }

        /**
         * Synchronized because all parts share this one file pointer; without it, one thread's
         * seek could move the pointer between another thread's seek and read. The buffer holds at
         * most subLength bytes and fewer for the tail: nStart 204800, total 256000 and subLength
         * 102400 give 51200 bytes.
         */
        public synchronized FileBlock readBlock(long nStart, long total, int subLength) {
            FileBlock detail = new FileBlock();

            if (total - nStart > subLength) {
                detail.data = new byte[subLength];
            } else {
                int final_size = (int) (total - nStart);
                detail.data = new byte[final_size];
            }

            try {
                file.seek(nStart);
                // A single read may fill less than the buffer, so readCount keeps the actual
                // count, or -1 at end of file; -1 is also set when an IOException occurs.
                detail.readCount = file.read(detail.data);

            } catch (IOException e) {
                e.printStackTrace();
                detail.readCount = -1;
            }

            return detail;
        }

        @Override
        public void close() throws IOException {
            if (file != null) {
                file.close();
            }
        }

        /**
         * Queries the length on each call and reports 0 when that query throws.
         */
        public long getLength() {
            Long length = 0L;
            try {
                length = file.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return length;
        }

        public class FileBlock {
            public byte[] data;
            public int readCount;
        }

        RandomAccessFile file;
        long position;

    }

    /**
     * Uploads one byte range on a pool thread. call reads the block, starts the asynchronous
     * request, blocks on lock until a callback sets finished, and then returns status as the
     * Future's result.
     */
    private static class PartUploadTask implements Callable {
        public PartUploadTask(VideoUploader.LocalFileAccess fileAccessI, String uuid, long offset, int length, float dura, int index) {
            fileAccess = fileAccessI;
            this.uuid = uuid;
            this.offset = offset;
            this.length = length;
            this.index = index;
            partDuration = dura;
        }

        /**
         * Does nothing before a request exists. Otherwise it cancels the current request, which
         * after a retry is the newest one, and marks the part CANCEL.
         */
        public void cancel() {
            if (null != request) {
                request.cancel();
                status = PartStatus.CANCEL;
            }
        }

        @Override
        public Object call() throws Exception {

            return execute();
        }

        @Deprecated
        public void release() {

        }

        public PartStatus execute() throws Exception {

            sendAndWait();

            return status;
        }

        private void uploadPart(final byte[] bytes) {
            // Each attempt builds a new request with a new temp name and replaces request, so
            // cancel always reaches the attempt in flight.
            request = new PartUploadRequest(uuid, offset, fileAccess.getLength(), partDuration, index, bytes);
            com.talvetra.framework.utils.TaggedLogger.getDefault().log((Object) ("VideoPartTask request index " + index + ", offset " + offset + ", length " + length));
            request.holdBy(null).post(new com.talvetra.honeyapp.api.request.ApiCallback<UploadVideoIndex>() {
                @Override
                public void onSuccess(UploadVideoIndex bean) {
                    super.onSuccess(bean);

                    File file = new File(StorageDirs.getUploadTmpPath() + "/" + request.tempFileName);
                    if (file.exists())
                        file.delete();

                    com.talvetra.framework.utils.TaggedLogger.getDefault().log((Object) ("VideoPartTask onSuccess" + "guid " + bean.getData().getFilename()));

                    // An empty name from the server leaves filename unchanged.
                    if (!TextUtils.isEmpty(bean.getData().getFilename())) {
                        filename = bean.getData().getFilename();
                    }

                    // status and finished change under lock, and notifyAll wakes the thread
                    // blocked in sendAndWait.
                    synchronized (lock) {
                        status = PartStatus.SUCCEED;
                        // guid is stored on the SUCCEED constant, which every task shares, so it
                        // holds the name from whichever part succeeded last.
                        status.setGuid(filename);
                        finished = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onError(int ec, String em) {
                    super.onError(ec, em);

                    // Three errors end the part: after the first and second, retryCount is 1 and 2
                    // and the same bytes are sent again; after the third it is 3 and the part
                    // becomes FAIL.
                    retryCount++;

                    if (retryCount < MAX_RETRY_COUNT) {
                        uploadPart(bytes);
                    } else {
                        synchronized (lock) {
                            com.talvetra.framework.utils.TaggedLogger.getDefault().log((Object) ("VideoPartTask onError " + "em " + em + ", fail index " + index));

                            status = PartStatus.FAIL;
                            finished = true;
                            lock.notifyAll();
                        }
                    }

                }

                @Override
                public void onStart() {
                    super.onStart();
                    com.talvetra.framework.utils.TaggedLogger.getDefault().log((Object) "VideoPartTask onCancel ");
                    synchronized (lock) {
                        status = PartStatus.CANCEL;
                        finished = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }

        public void sendAndWait() {
            try {
                VideoUploader.LocalFileAccess.FileBlock subDetail = fileAccess.readBlock(offset, fileAccess.getLength(), length);
                byte[] data = subDetail.data;
                // A negative count means the read failed or hit end of file; throwing here sends
                // it to the FAIL branch below without any request being made.
                if (subDetail.readCount < 0) {
                    throw new IOException("block read failed");
                }

                uploadPart(data);

                // Testing finished in a loop covers both a callback that completes before this
                // thread starts waiting and a wakeup that arrives before completion.
                synchronized (lock) {
                    while (!finished) {
                        lock.wait();
                    }
                }

            } catch (InterruptedException e) {
                // The interrupt comes from shutdownNow in cancel, so the part reports CANCEL.
                status = PartStatus.CANCEL;
            } catch (Exception ex) {
                // Any other failure becomes FAIL, unless cancel has already marked the part.
                if (status != PartStatus.CANCEL) {
                    status = PartStatus.FAIL;
                }
            }
        }

        public enum PartStatus {
            SUCCEED, FAIL, CANCEL;

            String guid = null;

            public String getGuid() {
                return guid;
            }

            public void setGuid(String guid) {
                this.guid = guid;
            }
        }

        /**
         * Starts as FAIL, so any path that never sets a status reports a failure.
         */
        private PartStatus status = PartStatus.FAIL;
        private LocalFileAccess fileAccess;
        private String uuid;
        private long offset;
        private int length;
        private int index;
        private PartUploadRequest request;

        /**
         * Guards status and finished between the callback thread and the waiting pool thread;
         * finished is the value the wait loop tests.
         */
        private final Object lock = new Object();
        private int retryCount = 0;
        private boolean finished = false;

        private float partDuration;
        private String filename;
    }

    /**
     * isCancelled is true when a part ended as CANCEL and false when one ended as FAIL, so callers
     * can tell a stopped upload from a failed one.
     */
    public static class UploadException extends Exception {
        public UploadException(String detailMessage, boolean isCancel) {
            super(detailMessage);
            cancelled = isCancel;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        private boolean cancelled = false;
    }
}
