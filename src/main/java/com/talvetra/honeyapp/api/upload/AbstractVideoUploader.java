/*
 * Reads a local video file from a resume offset and sends it in blocks through the subclass's
 * uploadBlock, reporting progress to an optional UploadListener. doUpload buffers 2048-byte reads
 * until the buffer reaches the size from blockSizeFor, uploads that buffer with the file offset of
 * its first byte, then starts a new buffer; leftover bytes go up as a final block. The last
 * block's result is returned, stamped with the model's uuid.
 */
package com.talvetra.honeyapp.api.upload;

import android.text.TextUtils;
import android.util.Pair;

import com.talvetra.honeyapp.gui.video.preload.CrashReporter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 分块上传视频文件的基类
 */
public abstract class AbstractVideoUploader<T extends VideoUploadModel> {
    /**
     * Static, so cancel() on any uploader sets it for all of them; upload() clears it before each
     * run.
     */
    protected static boolean cancelled = false;

    public UploadResult upload(T model, UploadListener listener) throws Exception {
        cancelled = false;
        return doUpload(model, listener);
    }

    public void cancel() {
        cancelled = true;
    }

    protected UploadResult doUpload(T model, UploadListener listener) throws Exception {
        File file = model.file;
        long offset = model.offset;
        String uuid = model.uuid;
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            long size = file.length();
            CrashReporter.getInstance().log("准备上传，文件总大小：" + size + ", offset:" + offset);
            // Narrowed to int to size the buffer, so blockSizeFor must stay within int range.
            int blockSize = (int) blockSizeFor(size);
            in = new BufferedInputStream(new FileInputStream(file));

            // validate offset
            if (offset <= 0 || offset > size) {
                // An offset of 0, a negative offset or one past the file end restarts from the
                // beginning.
                offset = 0;
            } else {
                // skip can move fewer bytes than asked; a short skip resets the counted offset to
                // 0.
                long actual = in.skip(offset);
                if (actual < 0 || actual != offset) {
                    offset = 0;
                    in.skip(0);
                }
            }

            CrashReporter.getInstance().log("开始位置：" + offset);
            if (listener != null) {
                listener.onProgress(new Pair<>(offset, model.size), model.uuid);
            }

            out = new ByteArrayOutputStream(blockSize);
            UploadResult remoteFileInfo = null;

            byte[] buf = new byte[2048];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);

                int realBlockSize = out.size();
                // A buffer can pass blockSize by less than one 2048-byte read, so realBlockSize
                // advances offset. Example: with 102400-byte blocks, a 250000-byte file read from
                // 0 sends 102400 bytes at 0, 102400 at 102400, then 45200 at 204800.
                if (realBlockSize >= blockSize) {

                    UploadResult blockResult = uploadBlock(out, offset, model);
                    remoteFileInfo = blockResult;
                    // A first block from 0 that already covers the whole file returns at once,
                    // e.g. a 102400-byte file with 102400-byte blocks; this path skips the uuid
                    // stamp and url check below.
                    if (offset == 0 && realBlockSize >= size) {
                        // 若没有切片，一次上传成功则直接返回uploadResult
                        remoteFileInfo = blockResult;
                        CrashReporter.getInstance().log("dev-----不切片上传视频成功,  已上传大小：" +realBlockSize);
                        return remoteFileInfo;
                    }

                    offset += realBlockSize;
                    CrashReporter.getInstance().log("上传成功,  已上传大小：" + offset + " " + uuid);
                    if (listener != null) {
                        listener.onProgress(new Pair<>(offset, model.size), model.uuid);
                    }

                    out.close();
                    out = new ByteArrayOutputStream(blockSize);
                }
            }

            // 上传剩余数据
            int remain = out.size();
            if (remain > 0) {
                remoteFileInfo = uploadBlock(out, offset, model);
                offset += remain;
                if (listener != null) {
                    listener.onProgress(new Pair<>(offset, model.size), model.uuid);
                }
            }

            // Null when nothing was sent, e.g. an empty file or an offset equal to size, or when
            // uploadBlock returned null.
            if (remoteFileInfo == null) {
                if (listener != null) {
                    listener.onError();
                }
                return null;
            }
            remoteFileInfo.uuid = uuid;
            // 未返回远程文件路径时视为上传失败
            if (TextUtils.equals(remoteFileInfo.url, "")) {
                if (listener != null) {
                    listener.onError();
                }
                remoteFileInfo = null;
            }
            return remoteFileInfo;
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }

    protected abstract UploadResult uploadBlock(ByteArrayOutputStream out, long offset, T model) throws Exception;

    protected abstract long blockSizeFor(long size);


}
