/*
 * Turns a bid or a package folder path into its files under the offline storage folder, and reads
 * a package's meta.json into an OfflineLoader. getBidDir goes through AppStorage, which creates
 * the offline folder when it is missing.
 */
package talvetra.com.mklibrary.core.offline;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import talvetra.com.mklibrary.core.storage.AppStorage;

/**
 * The layout of offline packages: the unpacked files of a bid in offline/&lt;bid&gt;, each package
 * with its meta.json and index.html.
 */
public class OfflinePaths {

    static final String META_FILE = "meta.json";
    static final String INDEX_FILE = "index.html";

    public static File getBidDir(String bid) {
        return new File(AppStorage.getOfflineDir(), bid);
    }

    public static File getPackageDir(String packageDirPath) {
        return new File(packageDirPath);
    }

    public static File getMetaFile(String packageDirPath) {
        return new File(packageDirPath, META_FILE);
    }

    public static File getIndexFile(String packageDirPath) {
        return new File(packageDirPath, INDEX_FILE);
    }

    /** The package's meta data, or null when it has no meta file. */
    public static OfflineLoader readLoader(String packageDirPath) throws IOException {
        File meta = getMetaFile(packageDirPath);
        if (!meta.exists()) {
            return null;
        }
        // The buffer takes the file's length in bytes, so the whole meta file is read into one
        // array.
        byte[] data = new byte[(int) meta.length()];
        InputStream in = new FileInputStream(meta);
        try {
            int read = 0;
            // read may return fewer bytes than asked, so the loop keeps reading until the buffer
            // is full. At an early end of stream it stops and leaves the rest of the buffer zero.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        try {
            return OfflineLoader.fromJson(new String(data, "UTF-8"));
        } catch (JSONException e) {
            // A JSON error becomes an IOException, so callers handle a malformed meta file the
            // same way as a failed read; the package path goes into the message.
            throw new IOException("bad " + META_FILE + " in " + packageDirPath, e);
        }
    }
}
