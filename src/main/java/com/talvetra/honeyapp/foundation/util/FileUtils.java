/*
 * Resolves the app's storage folders and offers static helpers for files, streams, zip archives,
 * bitmaps and folder sizes. Paths under the external "honey" home are rebuilt by initHomeDirPath
 * on each lookup and kept in the shared static homeDirPath. The getDirectory family therefore
 * returns null whenever external storage is not mounted, and it creates missing folders as a side
 * effect. Both zip extractors check each entry against the target folder through
 * isWithinDirectory; on an entry that escapes it, they stop extracting and schedule the process to
 * be killed. A completed ZipUtils extraction writes a dir.size record through calculateDirSize,
 * which isDirSizeValid later recomputes and compares to tell whether the extracted tree is
 * unchanged.
 */
package com.talvetra.honeyapp.foundation.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.core.glcore.util.io.Streams;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.mdlog.MDLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件管理类
 */
public class FileUtils {

    private static final String APP_DIR_NAME = "honey";
    private static TaggedLogger LOG = new TaggedLogger("test_momo", "[ --- FileUtils --- ]");
    /**
     * Set by initHomeDirPath to the external storage root plus the honey folder, or to null when
     * storage is not mounted; each getDirectory-style method refreshes it before reading it.
     */
    private static String homeDirPath;
    public static final String DIR_SIZE_FILE_NAME = "dir.size";

    private static void initHomeDirPath() throws Exception {
        // Checked first so that an unmounted card clears homeDirPath before the throw; callers
        // treat the exception as "no directory" and return null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            homeDirPath = null;
            throw new Exception("External Storage not mount!");
        }
        try {
            String PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
            String homeName = APP_DIR_NAME;
            // Avoids a double slash: a root of /sdcard gives /sdcard/honey, while a root that
            // already ends in a slash just gets honey appended.
            if (!PATH_SDCARD.endsWith("/")) {
                homeName = "/" + homeName;
            }
            homeDirPath = PATH_SDCARD + homeName;
        } catch (Exception e) {
            homeDirPath = null;
            throw e;
        }
    }

    /**
     * Builds the app's external files folder by hand from the storage root and package name,
     * creating it on first use; returns null only when the folder is missing and cannot be
     * created.
     */
    private static File getExternalAppFilesDir(Context context) {

        // <external storage>/Android/data/<package>/files
        File androidDir = new File(Environment.getExternalStorageDirectory(), "Android");
        File dataDir = new File(androidDir, "data");
        File dataAppDir = new File(dataDir, context.getPackageName());
        File appFilesDir = new File(dataAppDir, "files");
        if (!appFilesDir.exists()) {
            if (appFilesDir.mkdirs()) {
                try {
                    // An empty .nomedia marker tells the Android media scanner to skip this
                    // folder, so extracted images and resources stay out of galleries; failing to
                    // create it is ignored.
                    new File(appFilesDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    // ignored
                }
            } else {
                appFilesDir = null;
            }
        }
        return appFilesDir;
    }

    /**
     * Prefers the external app folder when storage is mounted and falls back to
     * Context.getFilesDir() when that folder is unavailable or could not be created.
     */
    public static File getAppFilesDir(Context context) {
        File result = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            result = getExternalAppFilesDir(context);
        }
        if (result == null) {
            result = context.getFilesDir();
        }
        if (result == null) {
            result = context.getFilesDir();
        }
        return result;
    }

    /** The root that downloaded and bundled resources (filters, 3D faces) are installed under. */
    public static File getResourceRootDir(Context context) {
        // Resources share the root of getAppFilesDir, so they move to internal storage whenever
        // external storage is unavailable.
        return getAppFilesDir(context);
    }

    /**
     * 返回指定文件目录 如果没有创建
     *
     * @return
     */
    public static File getDirectory(int dirType) {
        File ret = null;
        try {
            // Refreshes homeDirPath; an unmounted card makes the lookup return null instead of
            // throwing.
            initHomeDirPath();
        } catch (Exception e) {
            return ret;
        }

        // The result is the user root path placed under the honey home, for example /sdcard/honey
        // followed by that path; an empty path creates nothing and the result stays null.
        String path = StorageDirs.getUserRootPath();

        if (!StringUtils.isEmpty(path)) {
            ret = new File(homeDirPath, path);
            if (!ret.exists()) {
                // Creates the whole chain of missing parent folders.
                ret.mkdirs();
            }
        }

        return ret;
    }

    /**
     * 返回指定子目录 如果没有创建
     *
     * @param dirType
     * @param subDir
     * @return
     */
    public static File getSubDirectory(int dirType, String subDir) {
        File ret = null;
        try {
            // Checked here as well, so an unmounted card returns null before getDirectory repeats
            // the same check.
            initHomeDirPath();
        } catch (Exception e) {
            return ret;
        }
        // Builds on getDirectory, so the subfolder lands under the user root and is created with
        // any missing parents; subDir may span several levels, such as a/b.
        File parentDir = getDirectory(dirType);
        if (parentDir != null) {
            ret = new File(parentDir, subDir);
            if (!ret.exists()) {
                ret.mkdirs();
            }
        }

        return ret;
    }

    /**
     * 返回一个文件以subdir为子目录
     *
     * @param dirType
     * @param subdir
     * @param fileName
     * @return
     */
    public static File getFileInSubDirectory(int dirType, String subdir, String fileName) {
        File file = null;
        try {
            initHomeDirPath();
        } catch (Exception e) {
            return file;
        }
        // Only the folder is created, not the file itself, so callers must create or write the
        // file.
        File dir = getSubDirectory(dirType, subdir);
        if (dir != null) {
            file = new File(dir, fileName);
        }

        return file;
    }

    /**
     * 返回一个文件 目录为指点的目录或者为根目录
     *
     * @param dirType
     * @param fileName
     * @return
     */
    public static File getFileInDirectory(int dirType, String fileName) {
        File file = null;
        try {
            initHomeDirPath();
        } catch (Exception e) {
            return file;
        }

        // Resolves the user root folder, creating it if needed; the file itself is not created.
        File dir = getDirectory(dirType);
        if (dir != null) {
            file = new File(dir, fileName);
        }

        return file;
    }

    /**
     * 读取文件 转换成一个字符串
     *
     * @param file
     * @return
     * @throws IOException
     */
    public static String readFileToString(File file) throws IOException {
        InputStream is = null;
        try {
            // A missing file yields null rather than an exception; isDirSizeValid then fails when
            // parsing that null and treats the result as invalid.
            if (!file.exists()) {
                return null;
            }
            is = new FileInputStream(file);
            // The whole file is read into one buffer sized by available() and decoded as UTF-8.
            int buffersize = is.available();
            byte[] buffer = new byte[buffersize];
            is.read(buffer);
            return new String(buffer, "UTF-8");
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * 递归复制整个目录
     *
     * @param sourceDir
     * @param targetDir
     * @throws IOException
     */
    public static void copyDirectory(String sourceDir, String targetDir) throws IOException {
        // The target is created first so that empty source folders are still mirrored; listFiles
        // returns null for a missing or unreadable source, and then nothing is copied.
        new File(targetDir).mkdirs();
        File[] children = new File(sourceDir).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    // Each file overwrites any target file of the same name through copyFile,
                    // which throws if that target is a folder.
                    File targetFile = new File(new File(targetDir).getAbsolutePath() + File.separator + child.getName());
                    copyFile(child, targetFile);
                }
                if (child.isDirectory()) {
                    String subSourceDir = sourceDir + File.separator + child.getName();
                    String subTargetDir = targetDir + File.separator + child.getName();
                    // Subfolders recurse with both paths extended by the child's name, for example
                    // src/a and dst/a for a child named a.
                    copyDirectory(subSourceDir, subTargetDir);
                }
            }
        }
    }

    /**
     * 把字符串写入到文件中
     *
     * @param file
     * @param text
     * @throws IOException
     */
    public static void writeStringToFile(File file, String text) throws IOException {
        OutputStream outputStream = null;
        try {
            // Opens without append, so earlier contents are replaced; getBytes uses the platform
            // charset, UTF-8 on Android, which matches readFileToString.
            outputStream = new FileOutputStream(file);
            outputStream.write(text.getBytes());
            outputStream.flush();
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * 将String数据，追加到文件最后
     *
     * @param file
     * @param text
     * @throws IOException
     */
    public static void appendStringToFile(File file, String text) throws IOException {
        OutputStream outputStream = null;
        try {
            // Append mode keeps existing contents and creates the file if it does not exist.
            outputStream = new FileOutputStream(file, true);
            outputStream.write(text.getBytes());
            outputStream.flush();
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    public static String formatFileSize(long filesize_byte) {
        // Bytes are truncated to whole KB before conversion, so only sizes above 1024 KB are shown
        // in megabytes: 1536000 bytes gives 1500 KB and then 1.46M, 500000 gives 488K, and exactly
        // 1048576 gives 1024K.
        long filesize_kb = filesize_byte / 1024;
        float filesize_mb = filesize_kb / 1024.0f;
        String s;
        if (filesize_mb > 1) {
            // Uses the default locale's number format, so the decimal separator can be a comma.
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMaximumFractionDigits(2); // 最大小数位数
            s = formatter.format(filesize_mb) + "M";
        } else {
            s = "" + filesize_kb + "K";
        }
        return s;
    }

    /**
     * Extracts every entry of the zip at zipFilePath, naming each output as unzipDirPath followed
     * directly by the entry name, so unzipDirPath normally ends with a separator; errors are
     * printed, not thrown.
     */
    public static void unzipFile(String zipFilePath, String unzipDirPath) {
        int BUFFER = 4096;
        ZipInputStream zis = null;
        ZipEntry entry;
        String strEntry;
        byte data[];

        try {
            BufferedOutputStream dest = null;
            FileInputStream fis = new FileInputStream(zipFilePath);
            zis = new ZipInputStream(new BufferedInputStream(fis));

            while ((entry = zis.getNextEntry()) != null) {
                // a failing entry is reported and the next one is tried
                try {
                    data = new byte[BUFFER];

                    strEntry = entry.getName();
                    // No separator is inserted: /data/out/ with entry img/a.png gives
                    // /data/out/img/a.png, while /data/out/pre with entry a.png gives
                    // /data/out/prea.png.
                    File entryFile = new File(unzipDirPath + strEntry);
                    // The containment base follows that naming: it is the folder itself when the
                    // path ends with a separator and its parent otherwise, so /data/out in both
                    // examples above.
                    File baseDir = unzipDirPath.endsWith(File.separator)
                            ? new File(unzipDirPath)
                            : new File(unzipDirPath).getAbsoluteFile().getParentFile();
                    // An entry name containing ../, or one whose canonical path falls outside the
                    // base, counts as dangerous.
                    if (strEntry.contains("../")
                            || (baseDir != null && !isWithinDirectory(entryFile, baseDir))) {
                        // On such an entry a toast is shown, the process is killed 600 ms later so
                        // the message can appear, and the loop stops so that no later entry is
                        // written.
                        MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_errormsg_dangerous_zip_file));
                        // new Handler() binds to the calling thread's Looper, so the delayed kill
                        // runs on that thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }, 600);
                        break;
                    }

                    // A directory entry only creates its folder, including any missing parents.
                    if (entry.isDirectory()) {
                        if (!entryFile.exists()) {
                            entryFile.mkdirs();
                        }
                        continue;
                    }
                    // File entries may arrive without a preceding directory entry, so their parent
                    // folder is created here.
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists()) {
                        entryDir.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(entryFile);
                    dest = new BufferedOutputStream(fos, BUFFER);

                    int count;
                    // Reading stops at -1, which marks the end of the current entry rather than of
                    // the archive; getNextEntry then moves on.
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception e) {
                    // Closing dest here releases the stream of a partly written file before the
                    // next entry is tried.
                    IoUtils.closeQuietly(dest);
                    e.printStackTrace();
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(zis);
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
     */
    private static boolean isWithinDirectory(File file, File baseDir) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        // The trailing separator stops a sibling that shares the prefix from passing: base
        // /data/out and file /data/output/x compare as /data/out/ and /data/output/x, which do not
        // match.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

    /**
     * Every unzip overload turns its source and destination into an InputStream and a File, then
     * reaches unzipEntries, which extracts the entries and records the tree's size.
     */
    public static class ZipUtils {
        public static final String ZIP_SUFFIX = ".zip";
        private static final String EMPTY = "";
        /**
         * Buffer used when copying each entry's bytes to disk.
         */
        private static final int BUFFER_SIZE = 1024;
        private static final String SEPARATOR = File.separator;

        public static void unzip(String srcPath) throws Exception {
            File srcFile = new File(srcPath);
            unzip(srcFile);
        }

        public static void unzip(File srcFile) throws Exception {
            // Extracts next to the archive, into the folder that contains it.
            String basePath = srcFile.getParent();
            unzip(srcFile, basePath);
        }

        public static void unzip(File srcFile, File destFile) throws Exception {
            // The delegate closes this stream by closing the ZipInputStream that wraps it.
            InputStream is = new FileInputStream(srcFile);
            unzip(is, destFile);
        }

        public static void unzip(InputStream srcInputStream, File destFile) throws Exception {
            // Wraps the source in a CRC32 CheckedInputStream, which keeps a running checksum of
            // the raw bytes as they are read.
            CheckedInputStream cis = new CheckedInputStream(srcInputStream, new CRC32());
            ZipInputStream zis = new ZipInputStream(cis);
            try {
                unzipEntries(destFile, zis);
            } finally {
                // Closing in finally releases the source stream even when extraction throws.
                zis.close();
            }
        }

        public static void unzip(File srcFile, String destPath) throws Exception {
            File destFile = new File(destPath);
            unzip(srcFile, destFile);
        }

        public static void unzip(String srcPath, String destPath) throws Exception {
            File srcFile = new File(srcPath);
            unzip(srcFile, destPath);
        }

        private static void unzipEntries(File destFile, ZipInputStream zis) throws Exception {
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry paths are joined with a separator, unlike in unzipFile, so destFile need
                // not end with one.
                String dir = destFile.getPath() + File.separator + entry.getName();

                // Dangerous entries get the same toast, delayed kill and stop as in unzipFile, and
                // the size record is still written for whatever was extracted before them.
                if (entry.getName().contains("../")
                        || !isWithinDirectory(new File(dir.trim()), destFile)) {
                    MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_errormsg_dangerous_zip_file));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }, 600);
                    break;
                }

                // Trimming removes leading and trailing whitespace from the joined path, matching
                // the path that the check above used.
                dir = dir.trim();
                File dirFile = new File(dir);
                dirFile.setReadable(true);
                dirFile.setWritable(true);
                dirFile.setExecutable(true);
                // Parent folders are created first so that entries listed before their directory
                // entry can still be written.
                ensureParentDirExists(dirFile);

                if (entry.isDirectory()) {
                    dirFile.mkdirs();
                } else {
                    writeZipEntry(dirFile, zis);
                }
                // closeEntry skips any unread bytes of the entry before getNextEntry positions on
                // the next one.
                zis.closeEntry();
            }
            // Records the extracted tree's size in a dir.size file inside destFile for later
            // checks by isDirSizeValid; an exception from an entry skips this step.
            FileUtils.calculateDirSize(destFile, true);
        }

        /**
         * Creates every missing folder above dirFile and leaves the file or folder itself
         * untouched.
         */
        public static void ensureParentDirExists(File dirFile) {
            File parentFile = dirFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }

        private static void writeZipEntry(File destFile, ZipInputStream zis) throws Exception {
            BufferedOutputStream bos = null;
            try {
                // FileOutputStream replaces any existing file of that name.
                bos = new BufferedOutputStream(new FileOutputStream(destFile));
                int count;
                byte data[] = new byte[BUFFER_SIZE];
                while ((count = zis.read(data, 0, BUFFER_SIZE)) != -1) {
                    bos.write(data, 0, count);
                }
                bos.close();
            } catch (FileNotFoundException e) {
                MDLog.i("FileUtils", "destFile === " + destFile.getAbsolutePath());
            } finally {
                IoUtils.closeQuietly(bos);
            }
        }
    }


    /**
     * Copies one asset to destFile and reports whether the copy finished; an empty asset path or a
     * null destination returns false at once.
     */
    public static boolean copyAssetToFile(Context context, String pathAtAssets, File destFile) {
        if (TextUtils.isEmpty(pathAtAssets) || destFile == null) {
            return false;
        }
        boolean isSuccess = false;
        AssetManager am = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = am.open(pathAtAssets);
            // destFile is created or overwritten, but its parent folders must already exist.
            out = new FileOutputStream(destFile);
            copyStream(in, out);
            // Set only after the whole copy, so any IOException leaves the result false, while a
            // failure when closing does not change it.
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Copies in 1 KB chunks until the end of the stream without closing either stream; the callers
     * do the closing.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * 拷贝文件
     *
     * @param sourceFile 源文件
     * @param destFile   目标文件
     * @throws IOException
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        // Null arguments return silently, while a missing source or a folder as the target throws.
        if (sourceFile == null || destFile == null) {
            return;
        }
        if (!sourceFile.exists() || destFile.isDirectory()) {
            throw new IOException("复制出错，请检查参数合法性");
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            try {
                input = new FileInputStream(sourceFile);
                output = new FileOutputStream(destFile);
                Streams.copy(input, output);
            } catch (IOException e) {
                // Every copy failure is rethrown as a new IOException with the same fixed message,
                // without the original cause attached.
                throw new IOException("复制出错，请检查参数合法性");
            }
        } finally {
            // Both streams are closed whether or not the copy succeeded, output first.
            Streams.close(output);
            Streams.close(input);
        }
    }

    /**
     * Writes the bitmap as a JPEG and then stamps an EXIF orientation tag that matches the camera
     * rotation in degrees.
     */
    public static void saveBitmapWithOrientation(Bitmap bitmap, File file, int cameraOreientation) {
        // The JPEG must exist before ExifInterface can open and rewrite it.
        FileUtils.saveBitmapAsJpeg(bitmap, file);
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int exif_or = ExifInterface.ORIENTATION_NORMAL;
            // Only 90, 180 and 270 map to a rotation, so 270 becomes ORIENTATION_ROTATE_270; any
            // other value, including 0 or a negative angle, is stored as normal.
            if (cameraOreientation == 90) {
                exif_or = ExifInterface.ORIENTATION_ROTATE_90;
            } else if (cameraOreientation == 270) {
                exif_or = ExifInterface.ORIENTATION_ROTATE_270;
            } else if (cameraOreientation == 180) {
                exif_or = ExifInterface.ORIENTATION_ROTATE_180;
            }
            // The tag is stored as the constant's decimal text, and saveAttributes then rewrites
            // the file.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, exif_or + "");
            exif.saveAttributes();
            // The file is reopened to read back and log the tag that was actually saved.
            exif = new ExifInterface(file.getAbsolutePath());
            String o = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            Log.e("orientation", o);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmapAsJpeg(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 keeps the most image detail; compression failures are printed rather
            // than thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything inside it, depth first; null or missing paths
     * are ignored.
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File subFile : files) {
                        deleteFile(subFile);
                    }
                    // A folder is removed only after its children, and only when its listing could
                    // be read.
                    file.delete();
                }
            }
        }
    }

    public static void deleteFileByPath(String path) {
        File file = new File(path);
        deleteFile(file);
    }

    /**
     * Writes a PNG at path to only when no file exists there yet, then recycles the bitmap, so the
     * caller must not draw it again after a write.
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String to) {
        if (bitmap == null) {
            return;
        }
        File f = new File(to);
        if (!f.exists()) {
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                // Recycling happens only after a successful compress and flush; an existing target
                // or an exception leaves the bitmap usable.
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Streams.close(fOut);
            }

        }
    }
    /**
     * Replaces desc with the bytes behind uri, reading asset paths from the APK and all other URIs
     * through the ContentResolver; failures are ignored and can leave desc empty or partly
     * written.
     */
    public static void copyUriToFile(Uri uri, File desc, Context context) {
        InputStream is = null;
        OutputStream os = null;
        byte[] buff = new byte[1024];
        try {
            // Creates the parent folders of desc, then deletes and recreates desc so it starts
            // empty.
            ZipUtils.ensureParentDirExists(desc);
            if (desc.exists()) {
                desc.delete();
            }
            desc.createNewFile();
            os = new FileOutputStream(desc);
            String path = uri.getPath();
            // An /asset/ path opens the asset named after that prefix, which is 7 characters long:
            // /asset/filters/a.png opens filters/a.png.
            if (path.startsWith("/asset/")) {
                is = context.getAssets().open(path.substring(path.indexOf("/asset/") + 7, path.length()));
            } else {
                ContentResolver cr = context.getContentResolver();
                is = cr.openInputStream(uri);
            }
            // openInputStream can return null, in which case desc stays empty.
            if (is != null) {
                int read;
                while ((read = is.read(buff)) != -1) {
                    os.write(buff, 0, read);
                }
            }
        } catch (Exception e) {
            // ignored
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
    /**
     * A null or empty path reports false without touching the file system.
     */
    public static boolean isFileExists(String path){
        if(TextUtils.isEmpty(path)){
            return false;
        }

        File file = new File(path);
        return file.exists();
    }
    /**
     * 遍历目录计算出目录大小,不缓存结果
     *
     * @param root
     * @return
     */
    public static long getDirSize(File root){
        // Null or a missing root counts as size 0.
        if(root == null || !root.exists()){
            return 0;
        }
        long size = 0;
        if (!root.isDirectory()) {
            size = root.length();
        } else {
            // Sums file lengths recursively and skips each dir.size record, so writing that record
            // does not change the total it stores.
            for (File f : root.listFiles()) {
                if (f.getName().equals(DIR_SIZE_FILE_NAME)) {
                    continue;
                }
                size += getDirSize(f);
            }
        }

        return size;
    }

    /**
     * Returns the byte size of root; for a folder with storeAsFile set, it also replaces the
     * folder's dir.size record with that number as decimal text, such as 20480.
     */
    public static long calculateDirSize(File root, boolean storeAsFile) throws Exception {
        long size = 0;
        if (root != null && root.exists()) {
            // A plain file just returns its length and writes no record.
            if (!root.isDirectory()) {
                size = root.length();
            } else {
                size = getDirSize(root);
                if (storeAsFile) {
                    File sizeFile = getDirSizeFile(root);
                    // The old record is deleted before writeStringToFile creates it again.
                    if (sizeFile.exists()) {
                        sizeFile.delete();
                    }
                    writeStringToFile(sizeFile, "" + size);
                }
            }
        }
        return size;
    }

    /**
     * 返回目录大小文件
     *
     * @param root
     * @return
     */
    private static File getDirSizeFile(File root) {
        // The record lives inside the folder it describes, for example /x/filters/dir.size for
        // /x/filters.
        return new File(root.getAbsolutePath() + "/" + DIR_SIZE_FILE_NAME);
    }

    /**
     * Reports whether a folder still has exactly the size saved in its dir.size record,
     * recomputing the size without rewriting the record.
     */
    public static boolean isDirSizeValid(File root) {
        try {
            if (root != null && root.exists()) {
                File sizeFile = getDirSizeFile(root);
                if (sizeFile.exists()) {
                    long newSize = calculateDirSize(root, false);
                    // Any error, including unparsable text, makes the check false rather than
                    // throwing; a folder saved at 20480 bytes that now holds 20000 also fails.
                    long validSize = Long.valueOf(readFileToString(sizeFile));
                    return newSize == validSize;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 得到文件名（不包含扩展名）
     *
     * @param fileName
     * @return
     */
    public static String getFileNameWithoutExtension(String fileName) {
        // Cuts at the first dot, so a.b.zip gives a, while a name with a leading dot such as
        // .nomedia is returned whole.
        int dotIndex = fileName.indexOf(".");
        if (dotIndex > 0) {
            return fileName.substring(0, dotIndex);
        } else {
            return fileName;
        }
    }


}
