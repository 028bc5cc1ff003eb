package com.core.glcore.util;

import java.io.File;

/** Deletes files and folders. */
public class FileUtil {
    public static boolean delete(File file) {
        return FileUtils.delete(file);
    }
}
