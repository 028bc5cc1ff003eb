/*
 * Deletes each entry of the folder, recursively, through FileUtils.delete. A null path, a missing
 * folder or a path that is not a folder makes listFiles give null, and nothing is done.
 */
package com.core.glcore.util;

import java.io.File;

/** Empties a folder, keeping the folder itself. */
public class DirectoryCleaner {
    public static void clean(String path) {
        File[] children = path == null ? null : new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtils.delete(child);
            }
        }
    }
}
