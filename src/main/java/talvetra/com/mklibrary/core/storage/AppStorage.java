package talvetra.com.mklibrary.core.storage;

import java.io.File;

import talvetra.com.mklibrary.core.pool.AppContextHolder;

/**
 * Where the web container keeps its files: one folder in the app's files directory.
 */
public class AppStorage {

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getRootDir() {
        return dir(AppContextHolder.getAppContext().getFilesDir(), "mk");
    }

    /** Cached images and page screenshots. */
    public static File getImageDir() {
        return dir(getRootDir(), "images");
    }

    /** Unpacked offline packages, one folder per bid. */
    public static File getOfflineDir() {
        return dir(getRootDir(), "offline");
    }
}
