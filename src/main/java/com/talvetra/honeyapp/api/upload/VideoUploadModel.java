/*
 * Describes one file to upload; the constructor records its current length and a fresh random
 * uuid, and starts the offset at 0.
 */
package com.talvetra.honeyapp.api.upload;

import java.io.File;
import java.util.UUID;

public class VideoUploadModel {
    public File file;
    public long size;
    public long offset;
    public String uuid;
    public String title;
    public float videoTime;

    public VideoUploadModel(File file, float videoTime) {
        this.file = file;
        this.size = file.length();
        this.uuid = UUID.randomUUID().toString();
        this.videoTime=videoTime;
        offset = 0;
    }
}
