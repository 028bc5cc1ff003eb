/*
 * Provides a picture directory, chosen once and created on demand, and a helper that drains an
 * InputStream into a byte array.
 */
package com.talvetra.honeyapp.foundation.util;

import android.os.Environment;
import android.text.TextUtils;

import com.talvetra.honeyapp.DeviceInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StorageUtils {
    /**
     * Caches the chosen path after the first call, so a later change in mount state does not
     * switch directories.
     */
    public static String cacheDir = "";

    public static String getPicsDir() {
        // Uses molive/pics under external storage when it is mounted, otherwise the same sub-path
        // under the app cache directory.
        if (TextUtils.isEmpty(cacheDir)) {
            if (isExternalMounted() && Environment.getExternalStorageDirectory() != null) {
                cacheDir = Environment.getExternalStorageDirectory()
                                      .getPath()
                                      .concat(File.separator)
                                      .concat("molive")
                                      .concat(File.separator)
                                      .concat("pics");
            } else {
                cacheDir = DeviceInfoUtil.getAppContext()
                                         .getCacheDir()
                                         .getPath()
                                         .concat(File.separator)
                                         .concat("molive")
                                         .concat(File.separator)
                                         .concat("pics");
            }
        }

        // mkdirs runs whenever the directory is missing, and any failure is ignored, so the
        // returned path may not exist.
        try {
            File cacheDirFile = new File(cacheDir);
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }
        } catch (Exception e) {
        }
        return cacheDir;
    }

    /**
     * Reads in 2048-byte chunks until end of stream; a 5000-byte stream takes reads of 2048, 2048
     * and 904. The input stream is not closed here, so the caller still owns it.
     */
    public static byte[] readAllBytes(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bs = null;
        try {
            byte[] buffer = new byte[2048];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bs = bos.toByteArray();

        } catch (IOException e) {
            // Nothing
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                // Nothing
            }
        }
        // Returns null if reading throws IOException, so callers must handle a null result.
        return bs;
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
