/*
 * Supplies one fixed upload block size: 100 * 1024 = 102400 bytes.
 */
package com.talvetra.honeyapp.api.upload;

public class UploadConfig {
    private static final long DEFAULT_BLOCK_SIZE = 100 * 1024L;

    public static long getBlockSize() {
        return DEFAULT_BLOCK_SIZE;
    }
}
