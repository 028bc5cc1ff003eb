package com.core.glcore.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the media code: the app's folders, reading and writing text, and unzipping;
 * the rest comes from the app's FileUtils.
 */
public class FileUtils extends com.talvetra.honeyapp.foundation.util.FileUtils {

    /** The app's private files folder. */
    public static File getAppDir(Context context) {
        return context.getFilesDir();
    }

    /** Where downloaded resources (filters, stickers) are kept. */
    public static File getResourceDir(Context context) {
        File dir = new File(getAppDir(context), "resource");
        dir.mkdirs();
        return dir;
    }

    /** The base folder of media data: the root that downloaded and bundled resources are installed under. */
    public static File getBaseDir(Context context) {
        return getResourceRootDir(context);
    }

    public static void prepareDir(String path) {
        new File(path).mkdirs();
    }

    /** The file's text in UTF-8, or null when it can't be read. */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readStream(in, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static String readStream(InputStream in, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeString(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file or a folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Unzips "name.zip.version" style archives into the folder they sit in. */
    public static class ZipHelper {
        public static void unzip(String zipPath) throws Exception {
            File zip = new File(zipPath);
            ZipUtils.unzip(zip, zip.getParentFile());
        }
    }
}
