/*
 * An IntentService that unpacks bundled assets (filters, stickers, a face data archive and a model
 * archive) into app storage on a worker thread and posts progress events between steps.
 * onHandleIntent runs the steps in a fixed order. Each zip step goes through copyZipResource. That
 * method compares a version stored in AppPreferences with a compiled-in constant, copies the asset
 * to "<name>.zip.<version>", unzips it, deletes the archive and then records the new version, all
 * under the shared lock obj. Filters take a task-chain path instead: AssetsListTask lists the
 * asset folder and feeds ResourceInfo entries to BatchFetchTask, whose completion reloads
 * FilterManager presets and posts PresetEvent.
 */
package com.talvetra.honeyapp.media.filter;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.core.glcore.util.DirectoryCleaner;
import com.core.glcore.util.FileUtils;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.EffectFilterEntity;
import com.talvetra.honeyapp.assets.AssetsListTask;
import com.talvetra.honeyapp.assets.BatchFetchTask;
import com.talvetra.honeyapp.assets.FilterResourceTask;
import com.talvetra.honeyapp.assets.ResourceInfo;
import com.talvetra.honeyapp.clip.LoadProgressEvent;
import com.talvetra.honeyapp.clip.PresetEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.util.ZipCache.ZipCacheListener;
import com.talvetra.honeyapp.preferences.AppPreferences;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.honeyapp.task.chain.TaskChainFactory;
import com.talvetra.mdlog.MDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责拷贝需要的文件到APP，并按需加载资源。
 */
public class CopyAssetsToApp extends IntentService {

    /**
     * Base names of bundled assets: each is both the asset "<name>.zip" and the folder it unpacks
     * to under the parent path.
     */
    public static final String FILTER_NAME = "light_room_filters";
    public static final String MMCV_NAME = "sg-model";
    public static final String FACE3D_NAME = "3dface";
    public static final String STICKER_NAME = "effect_sticker";

    public static final String FOLDER_BRUSH = "brush";
    public static final String FOLDER_MODEL = "model";

    /**
     * AppPreferences keys that hold the version last unpacked for each resource; a missing key
     * reads as 0.
     */
    private static final String KEY_FILTER_VERSION = "KEY_FILTER_HONEY_VERSION";
    private static final String KEY_STICKER_VERSION = "KEY_EFFECT_STICKER_VERSION";
    private static final String KEY_MMCV_VERSION = "key_mmcv_info_version";
    private static final String KEY_3DFACE_VERSION = "key_3dface_version";
    private static final int face3D_Version = 3;

    /**
     * Raising one of these constants above the stored value makes the next run recopy that
     * resource; for example, stored 12 and Filter_Version 13 gives an update.
     */
    static int Filter_Version = 13;

    static int Sticker_Version = 6;
    static int MMCV_Version = 3;

    /**
     * Lock shared by copyDirResourceIfNeed and copyZipResource, so only one delete-copy-unzip
     * sequence runs at a time across threads.
     */
    private static Object obj = new Object();
    private static int max_retry = 3;
    com.talvetra.framework.utils.TaggedLogger log = new com.talvetra.framework.utils.TaggedLogger(this);

    public CopyAssetsToApp() {
        super("CopyFilterToApp");
    }

    /**
     * IntentService calls this on its worker thread. Steps run in this order: filter chain,
     * sticker, face data, then model, with a progress event posted after the sticker step and
     * after the face data step whatever their results.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //加载滤镜
        doFilterResouceLoad();
        //加载贴纸
        copyEffectSticker();

        SystemEventPoster.postEvent(new LoadProgressEvent(3));

        //拷贝媒体资源
        copyFace3D();

        SystemEventPoster.postEvent(new LoadProgressEvent(4));

        //拷贝模型
        boolean mmcvReady = copyMMCVInfo();

        // Runs only when copyMMCVInfo failed to unpack the model folder under the same path.
        String modelPath = FileUtils.getAppDir(DeviceInfoUtil.getAppContext()).getAbsolutePath() + File.separator + MMCV_NAME;
        if (!mmcvReady) {
            DirectoryCleaner.clean(modelPath);
        }

        SystemEventPoster.postEvent(new LoadProgressEvent(2));
        MDLog.i("assets_to_app", "handler end");
    }


    /**
     * True when the stored filter version is below Filter_Version, including a fresh install where
     * the stored value defaults to 0.
     */
    public static boolean shouldUpdateFilter() {
        return shouldUpdateFilter(KEY_FILTER_VERSION, Filter_Version);
    }

    /**
     * Builds the same "<appDir>/<res_name>" folder path that copyZipResource uses when the parent
     * is the app dir.
     */
    private static String getPath(String res_name) {
        return FileUtils.getAppDir(DeviceInfoUtil.getAppContext()).getAbsolutePath() + File.separator + res_name;
    }

    /**
     * 设计思路:
     * 1.解析 3dface 下的资源列表 AssetsListTask
     * 2.拿到解析后的数据, 遍历设置给 BatchFetchTask
     */
    private void doArResourceLoad() {
        final String rootPath = "3dface";

        // The chain runs the list task, then its callback fills the batch task, then the batch
        // task. setInfos must happen before assetsLoadTask executes, which this ordering
        // guarantees.
        final AssetsListTask<EffectFilterEntity> assetsFilterListTask = new AssetsListTask<>(rootPath);
        final BatchFetchTask assetsLoadTask = new BatchFetchTask();
        TaskChainFactory.createErrorChain()
                .then(assetsFilterListTask)
                .next(() -> onArFilterListLoaded(assetsFilterListTask, assetsLoadTask)).build()
                .then(assetsLoadTask)
                .next(() -> onArFilterLoadFinished()).build()
                .execute();
    }

    /**
     * Maps each listed asset name to a ResourceInfo. For example, "abc.zip" becomes path
     * "3dface/abc.zip" with key "abc". When the list result has no items, setInfos is never
     * called, so the batch task keeps whatever infos it had.
     */
    static void onArFilterListLoaded(AssetsListTask assetsFilterListTask, BatchFetchTask assetsLoadTask) {
        final String rootPath = "3dface";

        final List<String> filters = assetsFilterListTask.getResult().getItems();
        if (filters != null) {
            MDLog.i("RESOURCE=====", "assets filter list ok, size is " + filters.size());
            List<ResourceInfo> infoList = new ArrayList<>();
            for (String name : filters) {
                ResourceInfo info = new ResourceInfo(rootPath + "/" + name, name.replace(".zip", ""), 0, false);
                infoList.add(info);
            }
            assetsLoadTask.setInfos(infoList);
        }
    }

    /**
     * Reloads presets from storage before posting events, so listeners that react to PresetEvent
     * see the new filter set.
     */
    static void onArFilterLoadFinished() {
        FilterManager.getInstance().loadPresetFilters(DeviceInfoUtil.getAppContext());
        SystemEventPoster.postEvent(new LoadProgressEvent(1));
        MDLog.i("RESOURCE=====", "assets filter all finished, filter size is " + FilterManager.getInstance().getPresetFilters(DeviceInfoUtil.getAppContext()).size() + ", dispatch event");
        SystemEventPoster.postEvent(new PresetEvent(false));
    }

    /**
     * The comparison is strictly greater-than. Equal versions skip the update, and lowering a
     * constant below the stored value never triggers a copy.
     */
    private static boolean shouldUpdateFilter(String keyString, int version) {
        int oldVersion = AppPreferences.getInt(keyString, 0);
        boolean shouldUpdate = version > oldVersion;
        MDLog.i("assets_to_app", "key = %s, version = %d, shouldUpdate = %b", keyString, version, shouldUpdate);
        return shouldUpdate;
    }


    /**
     * 拷贝Assets后缀的资源
     *
     * @param keyString key值
     * @param name      名称
     * @param version   版本
     * @return 是否成功
     */
    private static boolean copyDirResourceIfNeed(String keyString, String name, int version) {
        // Holds obj for the whole check-copy-unzip sequence, so two callers cannot delete and
        // unpack the same folder at the same time.
        synchronized (obj) {

            try {


                boolean shouldUpdate = shouldUpdateFilter(keyString, version);

                // The archive name carries the version, for example
                // "<appDir>/light_room_filters.zip.13", so a copy of one version is never mistaken
                // for another.
                String filterPath = FileUtils.getAppDir(DeviceInfoUtil.getAppContext()) + "/" + name + ".zip." + version;

                MDLog.i("assets_to_app", "copy resoure key = %s, name = %s, version = %d", keyString, name, version);

                String filterFolderPath = FileUtils.getAppDir(DeviceInfoUtil.getAppContext()).getAbsolutePath() + File.separator + name;
                File zipFile = new File(filterPath);

                // Skips work only when the folder exists, lists at least one file and no update is
                // due. For example, a non-empty sticker folder with stored 6 and constant 6
                // returns true at once, while stored 5 forces a full recopy.
                if (!((new File(filterFolderPath)).exists() && (new File(filterFolderPath)).listFiles() != null && (new File(filterFolderPath)).listFiles().length != 0 && !shouldUpdate)) {


                    // The old folder is removed first so files dropped from a newer archive do not
                    // remain.
                    com.talvetra.honeyapp.foundation.util.FileUtils.deleteFileByPath(filterFolderPath);
                    copyAssetsFileToSDcard(name + ".zip", filterPath);
                    try {
                        com.talvetra.honeyapp.foundation.util.FileUtils.ZipUtils.unzip(filterPath);
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                        // The version is recorded only after unzip succeeds. If unzip throws, the
                        // stored version stays old and the next run retries.
                        AppPreferences.putInt(keyString, version);
                        return true;

                    } catch (Exception e) {
                        MDLog.printErrStackTrace("honey_exception", e);
                        EventReporter.getInstance().reportException(e);
                    }
                } else {
                    return true;
                }
                // Reached only when unzip threw; the copy attempt failed, so the method reports
                // false.
                return false;
            } catch (Exception e) {
                MDLog.printErrStackTrace("honey_exception", e);
                EventReporter.getInstance().reportException(e);
            }
            return false;

        }

    }

    /**
     * 拷贝Assets后缀的资源
     *
     * @param keyString key值
     * @param name      名称
     * @param version   版本
     * @return 是否成功
     */
    private static boolean copyZipResource(String keyString, String name, int version, String parentPath) {
        // Same sequence as copyDirResourceIfNeed, but the caller picks the parent directory. Face
        // data goes under the files dir; stickers and models go under the app dir. Returns true
        // when the folder was already current or unpacking finished, and false on any exception.
        synchronized (obj) {

            try {


                boolean shouldUpdate = shouldUpdateFilter(keyString, version);

                // For example, name "sg-model", version 3 and parent P give the archive
                // "P/sg-model.zip.3" and the folder "P/sg-model".
                String filterPath = parentPath + "/" + name + ".zip." + version;

                MDLog.i("assets_to_app", "copy resoure key = %s, name = %s, version = %d", keyString, name, version);

                String filterFolderPath = parentPath + File.separator + name;
                File zipFile = new File(filterPath);

                // Same skip rule as in copyDirResourceIfNeed: a non-empty folder and no pending
                // version bump mean nothing is copied.
                if (!((new File(filterFolderPath)).exists() && (new File(filterFolderPath)).listFiles() != null && (new File(filterFolderPath)).listFiles().length != 0 && !shouldUpdate)) {


                    com.talvetra.honeyapp.foundation.util.FileUtils.deleteFileByPath(filterFolderPath);
                    copyAssetsFileToSDcard(name + ".zip", filterPath);
                    try {
                        com.talvetra.honeyapp.foundation.util.FileUtils.ZipUtils.unzip(filterPath);
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                        AppPreferences.putInt(keyString, version);

                        return true;

                    } catch (Exception e) {
                        MDLog.printErrStackTrace("honey_exception", e);
                        EventReporter.getInstance().reportException(e);
                    }
                } else {
                    return true;
                }
                return false;
            } catch (Exception e) {
                MDLog.printErrStackTrace("honey_exception", e);
                EventReporter.getInstance().reportException(e);
            }
            return false;

        }

    }

    /**
     * 设计思路:
     * 1.解析内置滤镜的资源列表 AssetsListTask
     * 2.拿到解析后的数据, 遍历设置给 BatchFetchTask
     */
    private void doFilterResouceLoad() {
        // Same two-stage chain as doArResourceLoad, over the built-in filter folder;
        // onFilterListLoaded must fill the batch task before it runs.
        final String rootPath = "light_room_filters";

        final AssetsListTask<EffectFilterEntity> assetsFilterListTask = new AssetsListTask<>(rootPath);
        final BatchFetchTask assetsLoadTask = new BatchFetchTask();
        TaskChainFactory.createErrorChain()
                .then(assetsFilterListTask)
                .next(() -> onFilterListLoaded(assetsFilterListTask, assetsLoadTask)).build()
                .then(assetsLoadTask)
                .next(() -> onFilterLoadFinished()).build()
                .execute();
    }

    /**
     * For example, "warm.zip" becomes asset path "light_room_filters/warm.zip" with key "warm". A
     * null list leaves the batch task without infos.
     */
    static void onFilterListLoaded(AssetsListTask assetsFilterListTask, BatchFetchTask assetsLoadTask) {
        final String rootPath = "light_room_filters";

        final List<String> filters = assetsFilterListTask.getResult().getItems();
        if (filters != null) {
            MDLog.i("RESOURCE=====", "assets filter list ok, size is " + filters.size());
            List<ResourceInfo> infoList = new ArrayList<>();
            for (String name : filters) {
                ResourceInfo info = new ResourceInfo(rootPath + "/" + name, name.replace(".zip", ""), 0, false);
                infoList.add(info);
            }
            assetsLoadTask.setInfos(infoList);
        }
    }

    /**
     * Preset reload comes before the events, so PresetEvent listeners read the fresh filter list.
     */
    static void onFilterLoadFinished() {
        FilterManager.getInstance().loadPresetFilters(DeviceInfoUtil.getAppContext());
        SystemEventPoster.postEvent(new LoadProgressEvent(1));
        MDLog.i("RESOURCE=====", "assets filter all finished, filter size is " + FilterManager.getInstance().getPresetFilters(DeviceInfoUtil.getAppContext()).size() + ", dispatch event");
        SystemEventPoster.postEvent(new PresetEvent(false));
    }

    /**
     * Starts one FilterResourceTask per asset entry. Completion work runs only when the success
     * count reaches the entry count, so every entry must reach onReady. An empty folder starts no
     * task and posts nothing.
     */
    public static boolean copyFilter() {
        try {
            final String[] filters = DeviceInfoUtil.getAppContext().getAssets().list("light_room_filters");
            // A one-element array lets the anonymous listener increment a counter captured from
            // this scope.
            int[] succeedCount = {0};
            for (String name : filters) {
                MDLog.i("CopyAssetsToApp", "on filter copy start " + name);
                FilterResourceTask fetchTask = new FilterResourceTask("light_room_filters/" + name, false, 0, name.replace(".zip", ""));
                fetchTask.setListener(new ZipCacheListener() {
                    @Override
                    public void onStart(String loadKey, File baseDirFile) {

                    }

                    @Override
                    public void onReady(String loadKey, File baseDirFile) {
                        MDLog.i("CopyAssetsToApp", "on filter copy succeed " + loadKey);
                        succeedCount[0]++;
                        // Uses >= rather than == so the completion block runs once the final entry
                        // reports ready.
                        if (succeedCount[0] >= filters.length) {
                            FilterManager.getInstance().loadPresetFilters(DeviceInfoUtil.getAppContext());
                            SystemEventPoster.postEvent(new LoadProgressEvent(1));
                            MDLog.i("CopyAssetsToApp", "on filter all finished, filter size is " + FilterManager.getInstance().getPresetFilters(DeviceInfoUtil.getAppContext()).size() + ", dispatch event");
                            SystemEventPoster.postEvent(new PresetEvent(false));
                        }
                    }

                    // Failures neither count nor post events, so one failed entry keeps the
                    // completion block from running.
                    @Override
                    public void onFailed(String loadKey, File baseDirFile) {

                    }
                });
                fetchTask.execute();
            }
        } catch (Exception e) {

        }
        return true;
    }


    public static boolean shouldUpdateSticker() {
        return shouldUpdateFilter(KEY_STICKER_VERSION, Sticker_Version);
    }

    /**
     * The boolean result is dropped; onHandleIntent continues with the next step either way.
     */
    public static void copyEffectSticker() {
        copyZipResource(KEY_STICKER_VERSION, STICKER_NAME, Sticker_Version, FileUtils.getAppDir(DeviceInfoUtil.getAppContext()).getAbsolutePath());
    }

    /**
     * The result reaches onHandleIntent, which cleans the model folder when this returns false.
     */
    public static boolean copyMMCVInfo() {
        return copyZipResource(KEY_MMCV_VERSION, MMCV_NAME, MMCV_Version, FileUtils.getAppDir(DeviceInfoUtil.getAppContext()).getAbsolutePath());
    }

    public static boolean shouldUpdateFace3D() {
        return shouldUpdateFilter(KEY_3DFACE_VERSION, face3D_Version);
    }

    /**
     * Unlike the other resources, the face data unpacks under the files dir, which is the
     * directory getFace3DPath reads from.
     */
    public static boolean copyFace3D() {
        return copyZipResource(KEY_3DFACE_VERSION, FACE3D_NAME, face3D_Version, com.talvetra.honeyapp.foundation.util.FileUtils.getAppFilesDir(DeviceInfoUtil.getAppContext()).getAbsolutePath());
    }

    /**
     * Must match the folder copyZipResource builds for face data: files dir, separator, then
     * FACE3D_NAME.
     */
    public static String getFace3DPath() {
        return com.talvetra.honeyapp.foundation.util.FileUtils.getAppFilesDir(DeviceInfoUtil.getAppContext()).getAbsolutePath() + File.separator + FACE3D_NAME;
    }

    /**
     * Output name is the resource entry name plus suffix; for example, an entry "model" with
     * suffix ".bin" becomes "<fileDir>/model.bin". Missing directories are created first.
     */
    private static void copyRawFileToSDcard(int resId, String fileDir, String suffix) {
        try {
            String fileName = DeviceInfoUtil.getAppContext().getResources().getResourceEntryName(resId) + suffix;
            File file = new File(fileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File outFileame = new File(file, fileName);
            InputStream is = DeviceInfoUtil.getAppContext().getResources().openRawResource(resId);
            copyAndCloseStream(is, outFileame);
        } catch (Exception e) {
            MDLog.printErrStackTrace("honey_exception", e);
            EventReporter.getInstance().reportException(e);
        }
    }

    /**
     * 拷贝assets目录的文件到sdcard
     */
    public static File copyAssetsFileToSDcard(String inputFile, String outFile) {
        File file = null;
        try {
            AssetManager assetManager = DeviceInfoUtil.getAppContext().getResources().getAssets();
            InputStream inputStream = assetManager.open(inputFile);
            // Creates the parent directories so FileOutputStream can open the target path.
            File dest = new File(outFile).getParentFile();
            if (!dest.exists()) {
                dest.mkdirs();
            }
            copyAndCloseStream(inputStream, new File(outFile));
            file = new File(outFile);

        } catch (IOException e) {
            MDLog.printErrStackTrace("honey_exception", e);
            EventReporter.getInstance().reportException(e);
        }
        return file;
    }

    /**
     * Copies an asset path to out recursively. A path whose listing is non-empty is treated as a
     * directory, and anything else is copied as a single file. For example, "a" holding "b.txt"
     * recurses into "a/b.txt" and writes "out/b.txt".
     */
    public static void copyAssetsFileOrDirToSDCard(String ss, String out) {
        if (TextUtils.isEmpty(ss) || TextUtils.isEmpty(out)) {
            return;
        }
        String sep = File.separator;
        //获取assets目录下的所有文件及目录名
        String[] fileNames;
        try {
            fileNames = DeviceInfoUtil.getAppContext().getResources().getAssets().list(ss);
            if (fileNames.length > 0) {
                File file = new File(out);
                // If the target directory can neither be found nor created, that directory's
                // children are skipped.
                if (file.exists() || file.mkdirs()) {
                    for (String fileName : fileNames) {
                        copyAssetsFileOrDirToSDCard(ss + sep + fileName, out + sep + fileName);
                    }
                }
            } else {
                copyAssetsFileToSDcard(ss, out);
            }
        }catch (Exception e){

        }

    }

    /**
     * Takes ownership of inputStream and closes it along with the output, even if the output file
     * cannot be opened.
     */
    private static void copyAndCloseStream(InputStream inputStream, File outputFile) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int length;
            // Transfer bytes from in to out
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (IOException e) {
            MDLog.printErrStackTrace("honey_exception", e);
            EventReporter.getInstance().reportException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                MDLog.printErrStackTrace("honey_exception", e);
                EventReporter.getInstance().reportException(e);
            }
        }
    }
}
