package com.talvetra.honeyapp.api.upload;

import android.support.a.aa;

/**
 * An empty url here is treated as a failed upload. uuid is set by the uploader.
 */
public class UploadResult {
    public @aa String url; // 远程文件路径
    public @aa String token;
    public @aa String uuid;
}
