/*
 * Works out and creates the app's folders: a root named honey on external storage, fixed
 * subfolders beneath it, per-user folders named by the current user ID, and a few paths in
 * app-private or resource storage. Loading the class computes the root, users, temp and crash
 * paths and creates the root at once through getHomeDir. Many getters build a File on the first
 * call, keep it in a static field, and run mkdirs again whenever the folder is missing. Others,
 * such as the per-user log, contact and feed video folders, are rebuilt from getUserRootPath on
 * every call, so they follow changes of the logged-in user. A lookup against a fixed ID list
 * reports whether the current user is special.
 */
package com.talvetra.honeyapp;

import android.os.Environment;
import android.text.TextUtils;

import com.core.glcore.util.FileUtils;
import com.talvetra.molive.account.UserManager;

import java.io.File;
import java.io.IOException;

public class StorageDirs {
    /**
     * Each suffix starts with a slash and is appended straight onto HONEY_ROOT_PATH, so root plus
     * RECORD_SUBDIR gives .../honey/videos/record.
     */
    private static final String VIDEOS_SUBDIR = "/videos";
    private static final String MUSIC_SUBDIR = "/music";
    private static final String RECORD_SUBDIR = "/videos/record";
    private static final String DOWNLOAD_SUBDIR = "/videos/download";
    private static final String USERS_SUBDIR = "/users";
    private static final String APKS_SUBDIR = "/apks";
    private static final String EXPORT_SUBDIR = "/videos/export";
    private static final String EXPORT_EFFECT_SUBDIR = "/videos/export/effect";
    private static final String EXPORT_TASK_SUBDIR = "/videos/export/task";
    private static final String EXPORT_VIDEO_SUBDIR = "/videos/export/exportVideo";

    // 取到理论上存在的目录后，一定要 存在的判断，避免空指针异常
    public static final String APP_DIR_NAME = "honey";
    /**
     * Read once at class load; every root-based path in this class derives from it.
     */
    public static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String TEMP_SUBDIR = "/temp";
    private static final String CRASH_TEMP_SUBDIR = "/crashtemp";
    public static final String PATCH_SUBDIR = "/patch";

    /**
     * Blank finals assigned in the static block, so they are fixed for the life of the process.
     */
    public static final String HONEY_ROOT_PATH;
    private static final String FEED_VIDEO_SUBDIR = "/feedvideo";
    //usersPath = /sdcard/honey/users
    public static final String usersPath;
    public static final String tempPath;
    public static final String crashPath;
    /**
     * Overwritten by each getUserRootPath call with the path that call computed.
     */
    public static String userDirPath;
    /**
     * Public and non-final; getUserCacheDir fills it only while it is null and otherwise keeps
     * whatever value it holds.
     */
    public static File userCacheDir;

    /**
     * Lazily filled caches for the getters below, where null means the File has not been built
     * yet.
     */
    private static File recordDir, downloadDir, apksDir, videosDir, uploadTmpDir;
    private static File homeDir = null, faceGiftDir = null, dnnModelDir = null,
            liveEffectDir = null,
            screenRecorderDir = null, userScreenRecorderDir = null, screenCaptureDir = null;
    private static File tempDir = null;
    private static File crashDir = null;

    private static File filtersDir = null; //滤镜图目录
    private static File posterDir = null;  //海报目录
    private static File effectShotDir = null;
    private static File indexFilterDir = null;
    private static File cacheDir = null;
    /**
     * Checked by isSpecialUserId with exact string equality, so the order of the entries does not
     * change the result.
     */
    private static String[] specialUserIds = new String[]{
            "100000001",
            "100000002",
            "100000003",
            "100000004",
            "100000005",
            "100000006",
            "100000007",
            "100000008",
            "100000009",
            "100000010",
            "100000011",
            "100000012",
            "100000013",
            "100000014",
            "100000015",
            "100000016",
            "100000017",
            "100000018",
            "100000019",
            "100000020",
            "100000021",
            "100000022",
            "100000023",
            "100000024",
            "100000025",
            "100000026",
            "100000027",
            "100000028",
            "100000029",
            "100000030",
            "100000031",
            "100000005",
            "100000032",
            "100000033",
            "100000034",
            "100000035",
            "100000036",
            "100000037",
            "100000038",
            "100000039",
            "100000008",
            "100000040",
            "100000041",
            "100000042",
            "100000043",
            "100000044",
            "100000045",
            "100000046",
            "100000047",
            "100000048",
            "100000049",
            "100000050",
            "100000051",
            "100000052",
            "100000053",
            "100000054",
    };
    public static boolean enabled = true;

    static {
        String splitSting = "/";
        // Avoids a double slash when the external root already ends with one; for example /sdcard
        // gives /sdcard/honey, and /sdcard/ gives the same.
        if (EXTERNAL_ROOT.endsWith("/")) {
            splitSting = "";
        }
        HONEY_ROOT_PATH = EXTERNAL_ROOT + splitSting + APP_DIR_NAME;
        // Runs at class load, so any first use of StorageDirs creates the honey root. The homeDir
        // initializer above runs first in textual order, so getHomeDir sees null and builds the
        // File.
        homeDir = getHomeDir();
        //usersPath=/sdcard/honey/users
        usersPath = HONEY_ROOT_PATH + USERS_SUBDIR;
        tempPath = HONEY_ROOT_PATH + TEMP_SUBDIR;
        crashPath = HONEY_ROOT_PATH + CRASH_TEMP_SUBDIR;
        // These fields are declared further down. A static block may assign a field declared
        // later, though it may not read it by simple name.
        assetDir = null;
        modelDir = null;
        stickerDir = null;
        lutDir = null;
    }

    /**
     * This initializer runs after the static block in textual order, and the block never touches
     * watermarkDir, so it overwrites nothing set there.
     */
    private static File watermarkDir = null;

    public static File assetDir, modelDir, stickerDir, lutDir, oldFilmStickerDir, desertStickerDir;
    public static File shaderDir, filterPackDir;

    /**
     * 获取按用户分的缓存路径
     *
     * @return
     */
    public static final File getUserCacheDir() {
        // The path is fixed by the user ID that is current on the first call. After a change of
        // user this keeps returning the earlier user's cache until userCacheDir is reset.
        if (null == userCacheDir) {
            userCacheDir = new File(getUserRootPath() + "/cache");
        }

        // mkdirs runs on every call, so a deleted folder is recreated. Its boolean result is
        // ignored, so the File is returned even if creation fails.
        if (!userCacheDir.exists()) {
            userCacheDir.mkdirs();
        }

        return userCacheDir;
    }



    //honey下的users目录路径
    public static final String getUserRootPath() {
        // A non-empty user ID creates the shared users directory and returns the per-user path
        // under it. An empty or null ID returns usersPath without creating it. Either path is
        // stored in userDirPath.
        String userID = UserManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userID)) {
            getUsersDir();
        }
        String path = usersPath;
        if (!TextUtils.isEmpty(userID)) {
            // With usersPath /sdcard/honey/users and ID 42 this yields /sdcard/honey/users/42;
            // this method never creates that per-user folder.
            path = usersPath + "/" + userID;
        }
        userDirPath = path;
        return userDirPath;
    }
//usersPath = /sdcard/honey/users
    public static final File getUsersDir(){
        // Not cached: a new File is built on each call from the fixed usersPath.
        File usersDir = new File(usersPath);
        if (!usersDir.exists()){
            usersDir.mkdirs();
        }
        return usersDir;
    }

    public static final File getGeoDir() {
        // Unlike the other folders, this one sits in the app's internal files directory from
        // Context.getFilesDir, not under the external honey root.
        File f = new File(DeviceInfoUtil.getAppContext().getFilesDir(), "geo");
        if (!f.exists()) {
            f.mkdirs();
        }

        return f;
    }

    /**
     * app home目录
     */
    public static final File getHomeDir() {
        // Nested getters call this only while their own cache is null. Their mkdirs still
        // recreates a missing parent later.
        if (homeDir == null) {
            homeDir = new File(HONEY_ROOT_PATH);
        }
        if (!homeDir.exists()) {
            homeDir.mkdirs();
        }
        // Adds a .nomedia entry inside the root when none exists; because it is made with mkdirs,
        // the entry is a directory.
        if (!new File(homeDir, ".nomedia").exists()) {
            new File(homeDir, ".nomedia").mkdirs();
        }
        return homeDir;
    }

    /**
     * honey/dnnModel
     *
     * @return dnnModelDir
     */
    public static final File getDnnModelDir() {
        if (dnnModelDir == null) {
            // Resolved against the home directory once, when first built; the cached File keeps
            // that parent path.
            dnnModelDir = new File(getHomeDir(), "dnnModel");
        }

        if (!dnnModelDir.exists()) {
            dnnModelDir.mkdirs();
        }

        return dnnModelDir;
    }

    /**
     * honey/facegift
     *
     * @return faceGiftDir
     */
    public static final File getFaceGiftDir() {
        if (faceGiftDir == null) {
            faceGiftDir = new File(getHomeDir(), "facegift");
        }

        if (!faceGiftDir.exists()) {
            faceGiftDir.mkdirs();
        }

        return faceGiftDir;
    }

    /**
     * honey/cache
     *
     * @return
     */

    public static final File getCacheDir() {
        if (cacheDir == null) {
            // This is the shared honey/cache folder, separate from the per-user cache returned by
            // getUserCacheDir.
            cacheDir = new File(getHomeDir(), "cache");
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir;
    }

    public static final File getLiveEffectDir() {
        if (liveEffectDir == null) {
            liveEffectDir = new File(getHomeDir(), "liveeffect");
        }

        if (!liveEffectDir.exists()) {
            liveEffectDir.mkdirs();
        }

        return liveEffectDir;
    }

    public static final File getFiltersDir() {
        if (filtersDir == null) {
            filtersDir = new File(getHomeDir(), "filters");
        }

        if (!filtersDir.exists()) {
            filtersDir.mkdirs();
        }

        return filtersDir;
    }

    public static final File getPosterDir() {
        if (posterDir == null) {
            posterDir = new File(getHomeDir(), "poster");
        }

        if (!posterDir.exists()) {
            posterDir.mkdirs();
        }

        return posterDir;
    }

    public static final File getEffectShotDir() {
        if (effectShotDir == null) {
            effectShotDir = new File(getHomeDir(), "effectshot");
        }

        if (!effectShotDir.exists()) {
            effectShotDir.mkdirs();
        }

        return effectShotDir;
    }



    public static final File getIndexFilterDir() {
        if (indexFilterDir == null) {
            indexFilterDir = new File(getHomeDir(), "indexFilter");
        }

        if (!indexFilterDir.exists()) {
            indexFilterDir.mkdirs();
        }

        return indexFilterDir;
    }

    public static final File getWatermarkDir() {
        if (watermarkDir == null) {
            watermarkDir = new File(getHomeDir(), "watermark");
        }

        if (!watermarkDir.exists()) {
            watermarkDir.mkdirs();
        }

        return watermarkDir;
    }

    public static final File getScreenRecorderDir() {
        if (screenRecorderDir == null) {
            // The per-user folders from getUserScreenRecorderDir nest under this one, so changing
            // this name moves them too.
            screenRecorderDir = new File(getHomeDir(), "screenrecoder");
        }

        if (!screenRecorderDir.exists()) {
            screenRecorderDir.mkdirs();
        }

        return screenRecorderDir;
    }

    public static final File getUserScreenRecorderDir(String userid) {

        // The cached directory is reused only while its name equals userid, and any
        // other ID rebuilds it under the screen recorder directory. userid must not be null,
        // because the File constructor rejects null.
        if (userScreenRecorderDir == null) {
            userScreenRecorderDir = new File(getScreenRecorderDir(), userid);
        } else {
            // Calling with 42 and then 7 replaces the cache with .../screenrecoder/7; a later call
            // with 42 rebuilds it again.
            if (!userScreenRecorderDir.getName().equals(userid)) {
                userScreenRecorderDir = new File(getScreenRecorderDir(), userid);
            }
        }

        if (!userScreenRecorderDir.exists()) {
            userScreenRecorderDir.mkdirs();
        }

        return userScreenRecorderDir;
    }

    public static final File getScreenCaptureDir() {
        if (screenCaptureDir == null) {
            screenCaptureDir = new File(getHomeDir(), "screencaptrue");
        }

        if (!screenCaptureDir.exists()) {
            screenCaptureDir.mkdirs();
        }

        return screenCaptureDir;
    }

    /**
     * 是否为特别用户
     **/
    public static boolean isCurrentUserSpecial() {
        // Reads the current ID on each call, so the answer follows login changes; a logged-out
        // empty ID yields false.
        String userId = UserManager.getInstance().getUserId();
        return isSpecialUserId(userId);
    }

    public static boolean isSpecialUserId(String momoId) {
        // A null or empty ID returns false without scanning; otherwise the scan stops at the first
        // equal entry.
        if (!TextUtils.isEmpty(momoId)) {
            boolean isSpecial = false;
            int length = specialUserIds.length;
            for (int i = 0; i < length; i++) {
                if (specialUserIds[i].equals(momoId)) {
                    isSpecial = true;
                    break;
                }
            }
            return isSpecial;
        }
        return false;
    }

    public static File getPbLogDir() {
        // Rebuilt on every call, so it follows the current user; with no ID set it lands directly
        // at users/pbLog.
        File honeyLogDir = new File(getUserRootPath() + "/pbLog");
        if (!honeyLogDir.exists()) {
            honeyLogDir.mkdirs();
        }
        return honeyLogDir;
    }

    public static File getContactDir() {
        // Same per-user scheme as getPbLogDir, giving <userRoot>/contact.
        File contactDir = new File(getUserRootPath() + "/contact");
        if (!contactDir.exists()) {
            contactDir.mkdirs();
        }
        return contactDir;
    }

    public static String getApksPath() {
        if (apksDir == null) {
            // Reads the mutable apksPath field only while apksDir is null, so reassigning apksPath
            // after the first call has no effect here.
            apksDir = new File(StorageDirs.apksPath);
        }
        if (!apksDir.exists()) {
            apksDir.mkdirs();
        }

        return apksDir.getAbsolutePath();
    }

    public static String getRecordPath() {
        if (recordDir == null) {
            // Same caching rule, applied to recordPath, whose default is <root>/videos/record.
            recordDir = new File(StorageDirs.recordPath);
        }
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }

        return recordDir.getAbsolutePath();
    }

    public static String getVideosPath() {
        if (videosDir == null) {
            // Built from the constant suffix, so no mutable path field affects it.
            videosDir = new File(HONEY_ROOT_PATH + StorageDirs.VIDEOS_SUBDIR);
        }
        if (!videosDir.exists()) {
            videosDir.mkdirs();
        }

        return videosDir.getAbsolutePath();
    }

    public static String getDownloadPath() {
        if (downloadDir == null) {
            // Uses DOWNLOAD_SUBDIR directly, so reassigning the downloadPath field does not change
            // this result.
            downloadDir = new File(HONEY_ROOT_PATH + StorageDirs.DOWNLOAD_SUBDIR);
        }
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        return downloadDir.getAbsolutePath();
    }

    public static String getUploadTmpPath() {
        if (uploadTmpDir == null) {
            // Calling getRecordPath first makes sure the parent exists, so the result is
            // <root>/videos/record/uploadTmp.
            uploadTmpDir = new File(getRecordPath(), "uploadTmp");
        }
        if (!uploadTmpDir.exists()) {
            uploadTmpDir.mkdirs();
        }

        return uploadTmpDir.getAbsolutePath();
    }

    public static final File getFeedVideoDir() {
        // Per-user like getPbLogDir: <userRoot>/feedvideo, rebuilt on every call.
        File feedVideoDir = new File(getUserRootPath() + "/feedvideo");
        if (!feedVideoDir.exists()) {
            feedVideoDir.mkdirs();
        }
        return feedVideoDir;
    }
    public static File getExportEffectDir() {
        // mkdirs also creates the shared videos/export parent; none of the three export getters
        // caches its File.
        File exportEffectDir = new File(HONEY_ROOT_PATH + EXPORT_EFFECT_SUBDIR);
        if (!exportEffectDir.exists()) {
            exportEffectDir.mkdirs();
        }
        return exportEffectDir;
    }

    public static File getExportTaskDir() {
        File exportTaskDir = new File(HONEY_ROOT_PATH + EXPORT_TASK_SUBDIR);
        if (!exportTaskDir.exists()) {
            exportTaskDir.mkdirs();
        }
        return exportTaskDir;
    }

    public static File getExportVideoDir() {
        File exportTaskDir = new File(HONEY_ROOT_PATH + EXPORT_VIDEO_SUBDIR);
        if (!exportTaskDir.exists()) {
            exportTaskDir.mkdirs();
        }
        return exportTaskDir;
    }

    public static File getMusicDir() {

        // <root>/music, rebuilt and checked on every call.
        File musicDir = new File(HONEY_ROOT_PATH + MUSIC_SUBDIR);
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        return musicDir;
    }

    /**
     * These initializers run after the static block, by which point HONEY_ROOT_PATH is set, so
     * they hold full paths. They are public and non-final, and getApksPath and getRecordPath read
     * them only once.
     */
    public static String recordPath = HONEY_ROOT_PATH + RECORD_SUBDIR;
    public static String downloadPath = HONEY_ROOT_PATH + DOWNLOAD_SUBDIR;
    public static String apksPath = HONEY_ROOT_PATH + APKS_SUBDIR;
    public static final int DEFAULT_QUALITY = 85;
    public static int maxDuration = 450;

    /**
     * 日志路径
     *
     * @return honey/users/HoneyLog
     */
    public static final File getHoneyLogFile() {
        // Creates an empty HoneyLog file in the current user's folder when missing, which is
        // users/<id>/HoneyLog with an ID set. An IOException makes this return null, so callers
        // must check for null.
        File f = new File(getUserDir(), "HoneyLog");
        try {
            if (!f.exists())
                f.createNewFile();
        } catch (IOException e) {
            f = null;
        }
        return f;
    }

    /**
     * 该用户下root目录
     *
     * @return honey/users
     */
    public static final File getUserDir() {
        // Unlike getUserRootPath, this also creates the folder, including usersPath itself when no
        // user ID is set.
        File root = new File(getUserRootPath());
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    /**
     * 补丁包目录，未登录时为null
     *
     * @return honey/patch
     */
    public static final File getPatchDir() {
        File f = null;
        // Returns null before login. Otherwise the File plus string concatenates the File's path,
        // giving <root>/patch.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            f = new File(getHomeDir() + StorageDirs.PATCH_SUBDIR);
            if (!f.exists()) {
                f.mkdirs();
            }
        }

        return f;
    }

    /**
     * apk目录，未登录时为null
     *
     * @return honey/apks
     */
    public static final File getApksDir() {
        File f = null;
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            // Same location as the default apksPath read by getApksPath, but gated on login and
            // not cached.
            f = new File(getHomeDir() + StorageDirs.APKS_SUBDIR);
            if (!f.exists()) {
                f.mkdirs();
            }
        }

        return f;
    }

    public static final File getTempDir() {
        if (tempDir == null) {
            // tempPath is fixed at class load, so this folder does not depend on the user.
            tempDir = new File(tempPath);
        }
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        return tempDir;
    }

    /**
     * 崩溃文件存放目录
     **/
    public static final File getCrashDir() {
        if (crashDir == null) {
            crashDir = new File(crashPath);
        }
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }
        return crashDir;
    }

    public static final File getTempFile(String fileName) {
        // An existing file is returned untouched and a missing one is created empty; an
        // IOException returns null.
        File f = new File(getTempDir(), fileName);
        try {
            if (!f.exists())
                f.createNewFile();
        } catch (IOException e) {
            f = null;
        }
        return f;
    }

    //老胶片资源目录
    public static final File getOldFilmStickerDir() {
        if (null == oldFilmStickerDir) {
            // Cached only once the path exists, so while the resource is absent each call returns
            // null and checks again. The app's own FileUtils is written in full because the import
            // binds the simple name to the glcore class.
            String oldFilmStickerDirPath = FileUtils.getResourceDir(DeviceInfoUtil.getAppContext()).getAbsolutePath() + "/effect_sticker/OldFilm";
            if (com.talvetra.honeyapp.foundation.util.FileUtils.isFileExists(oldFilmStickerDirPath)) {
                oldFilmStickerDir = new File(oldFilmStickerDirPath);
            }
        }

        return oldFilmStickerDir;
    }

    //沙漠贴纸资源目录
    public static final File getDesertStickerDir() {
        if (null == desertStickerDir) {
            String desertStickerDirPath = FileUtils.getResourceDir(DeviceInfoUtil.getAppContext()).getAbsolutePath() + "/effect_sticker/Desert";
            // Same check-then-cache rule as getOldFilmStickerDir, applied to the Desert sticker
            // folder.
            if (com.talvetra.honeyapp.foundation.util.FileUtils.isFileExists(desertStickerDirPath)) {
                desertStickerDir = new File(desertStickerDirPath);
            }
        }

        return desertStickerDir;
    }


    public static final String getSgModelPath() {
        // Returns the path string without checking or creating the folder. This local modelDir
        // shadows the static field of the same name, which stays untouched.
        String modelDir = FileUtils.getResourceDir(DeviceInfoUtil.getAppContext()).getAbsolutePath() + "/sg-model";

        return modelDir;
    }

}
