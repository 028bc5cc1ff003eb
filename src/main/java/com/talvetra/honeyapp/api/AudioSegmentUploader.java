/*
 * Uploads one local audio file to /upload/audio/segment as a single part and reports either the
 * file name the server returns or an error message. upload checks that the path exists, opens the
 * file through RandomAccessSegmentFile only to read its length, and makes a uuid without dashes.
 * It then posts an AudioSegmentRequest whose callback forwards results to the UploadListener
 * passed in. Each call to upload or setListener overwrites the listener field, and the IOException
 * path reports to that field.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;
import android.util.Log;

import com.talvetra.honeyapp.api.beans.UploadAudioSegment;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.FileParam;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.UUID;

public class AudioSegmentUploader {

    /**
     * Holds the last listener given to upload or setListener; within upload it is read only in the
     * IOException path, and getListener returns it.
     */
    private UploadListener listener;

    public void upload(String filePath, final UploadListener callback) {
        // The listener is also held in a field, but each request reports to the callback it was
        // started with, so a second upload does not take the first one's result.
        listener = callback;
        Log.i("audio.upload", "UploadAudioSegmentRequest filePath:" + filePath);
        try {
            // Opened only to read the length, then closed. A missing path is reported as an error
            // before it is opened.
            if (!new File(filePath).exists()) {
                throw new FileNotFoundException(filePath);
            }
            RandomAccessSegmentFile access = new RandomAccessSegmentFile(filePath, 0);
            // length() returns 0 when the size cannot be read, so in that case the request carries
            // length "0".
            Long length = access.length();
            access.close();
            Log.i("audio.upload", "UploadAudioSegmentRequest length:" + length);
            String uuid = UUID.randomUUID().toString();

            // UUID.toString gives 36 characters with four dashes; removing them leaves 32 hex
            // characters for the uuid parameter.
            uuid = uuid.replace("-", "");
            Log.i("audio.upload", "UploadAudioSegmentRequest uuid:" + uuid);
            Log.i("audio.upload", "UploadAudioSegmentRequest length:" + length);
            // The whole file goes in one request, because AudioSegmentRequest fixes offset to 0
            // and entire to 1, so the file is never split into pieces here.
            new AudioSegmentRequest(length, uuid, new File(filePath)).holdBy(null).post(new ApiCallback<UploadAudioSegment>() {
                @Override
                public void onSuccess(UploadAudioSegment bean) {
                    super.onSuccess(bean);
                    // A success whose file name is null or empty is dropped, so the callback then
                    // gets neither onSuccess nor onError.
                    if (callback != null && !TextUtils.isEmpty(bean.getData().getFilename())) {
                        callback.onSuccess(bean.getData().getFilename());
                    }
                }

                @Override
                public void onError(int ec, String em) {
                    if (callback != null) {
                        // Only the message is forwarded; the error code ec never reaches the
                        // UploadListener.
                        callback.onError(em);
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (IOException e) {
            // On IOException the listener receives onError.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }

    }

    public UploadListener getListener() {
        return listener;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the form for a one-part upload from the total length, the caller's uuid, offset 0,
     * entire 1 and the file itself.
     */
    private class AudioSegmentRequest extends ApiRequest<UploadAudioSegment> {
        public AudioSegmentRequest(long length, String uuid, File file) {
            super("/upload/audio/segment");
            mParams.put("length", length + "");
            mParams.put("uuid", uuid);
            mParams.put("offset", "0");
            mParams.put("entire", "1");
            Log.i("audio.upload", "UploadAudioSegmentRequest name:" + file.getName());
            // Sends one part named fileblock under the file's own name, always with type
            // audio/mpeg whatever the extension is.
            mFiles = new FileParam[]{
                    new FileParam(file.getName(), file, "fileblock", "audio/mpeg")
            };
        }
    }

    /**
     * Wraps RandomAccessFile, opened read-only and seeked to the given position.
     */
    private class RandomAccessSegmentFile implements Closeable, Serializable {
        /**
         * The handle is opened in mode "r" by the two-argument constructor, and close only closes
         * it when it is non-null.
         */
        RandomAccessFile file;
        /**
         * Holds the position given at construction; readChunk seeks on its own and does not update
         * this field.
         */
        long position;

        public RandomAccessSegmentFile() throws IOException {
            this("", 0);
        }

        /**
         * Opening fails with FileNotFoundException, an IOException, when name cannot be opened for
         * reading; the seek to position happens before the constructor returns.
         */
        public RandomAccessSegmentFile(String name, long position) throws IOException {
            file = new RandomAccessFile(name, "r");
            this.position = position;
            file.seek(position);
        }

        public synchronized int write(byte[] buf, final int start,
                                      final int len) {
            int n = -1;
            try {
                file.write(buf, start, len);
                n = len;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return n;
        }

        public class ChunkBuffer {
            public byte[] data;
            /**
             * Holds the count returned by RandomAccessFile.read. It can be below data.length near
             * the end of the file, is -1 when a non-empty read starts at or past the end, and
             * stays 0 if the read throws.
             */
            public int size;
        }

        /**
         * Reads at most 100 KiB starting at start, with over as the exclusive end used only to
         * size the buffer. For example, start 0 and over 250000 give a 102400-byte buffer, while
         * start 204800 and over 250000 give 45200 bytes. over must not be less than start, since
         * the difference sizes the array.
         */
        public synchronized ChunkBuffer readChunk(long start, long over) {
            ChunkBuffer chunk = new ChunkBuffer();
            if (over - start > 100 * 1024) { //大于100K
                chunk.data = new byte[100 * 1024];
            } else {
                // The cast cannot overflow, because this branch only runs when the difference is
                // at most 102400.
                int lenth = (int) (over - start);
                chunk.data = new byte[lenth];
            }

            try {
                file.seek(start);
                int lenth = file.read(chunk.data);
                chunk.size = lenth;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return chunk;
        }

        @Override
        public void close() throws IOException {
            if (file != null)
                file.close();
        }

        /**
         * Returns 0 instead of throwing when the size cannot be read.
         */
        public long length() {
            Long length = 0L;
            try {
                length = file.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return length;
        }
    }

    /**
     * Receives upload results: onSuccess gets the file name from the server's response, and
     * onError gets a message from the server or from the IOException.
     */
    public interface UploadListener {

        void onSuccess(String path);

        void onError(String msg);
    }
}
