/*
 * Result of a block upload: remote url, token and the model's uuid.
 */
package com.talvetra.honeyapp.api.upload;

import android.support.annotation.NonNull;

public class UploadResult {
    public @NonNull String url; // 远程文件路径
    public @NonNull String token;
    public @NonNull String uuid;
}
