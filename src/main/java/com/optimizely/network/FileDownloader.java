package com.optimizely.network;

import android.support.annotation.NonNull;

import com.optimizely.Optimizely;

/**
 * Downloads text files, such as the data file, within the SDK's network timeout.
 */
public class FileDownloader extends TypedFileDownloader<String> {

    public FileDownloader(@NonNull Optimizely optimizely) {
        super(optimizely, optimizely.getNetworkTimeout(), STRING_PARSER);
    }
}
