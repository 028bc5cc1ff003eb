/*
 * Uploader for plain VideoUploadModel whose block size comes from UploadConfig, ignoring the file
 * size passed to blockSizeFor.
 */
package com.talvetra.honeyapp.api.upload;

import java.io.ByteArrayOutputStream;

public class DefaultVideoUploader extends AbstractVideoUploader<VideoUploadModel> {

    @Override
    protected UploadResult uploadBlock(ByteArrayOutputStream out, long offset, VideoUploadModel model) throws Exception {
        return null;
    }

    @Override
    protected long blockSizeFor(long size) {
        return UploadConfig.getBlockSize();
    }
}
