/*
 * Copies two zipped asset bundles, filters and effect stickers, from the APK assets into the app's
 * resource directory, unzips each into a folder named after it, and records the copied version in
 * shared preferences so later runs skip the work. Both copy methods lock on the class, so a filter
 * copy and a sticker copy never run at the same time. Each copy compares the compiled-in version
 * with the stored one, streams the asset to a versioned zip path, unzips it, deletes the zip, then
 * stores the version. The service's intent handler does nothing, so callers use the static methods
 * directly.
 */
package com.talvetra.honeyapp.media.filter;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;

import com.core.glcore.util.FileUtils;
import com.talvetra.framework.common.DebugLogger;
import com.talvetra.framework.common.SharedPrefs;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.foundation.util.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyFilterToApp extends IntentService
{


    /**
     * Names both the asset, read as this name plus ".zip", and the folder the filters unzip into.
     */
    public static final String FILTER_NAME = "light_room_filters";

    public static final String STICKER_NAME = "effect_sticker";

    //这个参数控制滤镜版本，必须与上面的字符串是对应的
    static int Filter_Version = 13;

    //这个参数控制挂件版本，必须与上面的字符串是对应的
    static int Sticker_Version = 6;

    //保存已拷贝版本号的key
    private static final String KEY_FILTER_VERSION="KEY_FILTER_HONEY_VERSION";

    /**
     * Stored versions default to 0 when absent, so any positive compiled version triggers the
     * first copy.
     */
    private static final String KEY_STICKER_VERSION="KEY_EFFECT_STICKER_VERSION";

    public CopyFilterToApp()
    {
        super("CopyFilterToApp");
    }

    /**
     * Left empty; no work arrives through intents.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
    }



    /**
     * True when the compiled filter version is newer than the last one stored after a successful
     * unzip; with nothing stored, the default 0 makes this true.
     */
    public static boolean shouldUpdateFilter(){
        boolean bShouldUpdate=Filter_Version>SharedPrefs.getInt(KEY_FILTER_VERSION,0);
        DebugLogger.getInstance().log("copyFilterToApp "+" shouldUpdateFilter = "+bShouldUpdate);
        return  bShouldUpdate;
    }

    /**
     * 滤镜文件是否正确的加载到App
     */
    public static boolean copyFilter(){
        // Stays false unless the final preset check finds at least one filter.
        boolean isSucc=false;
        synchronized (CopyFilterToApp.class) {
            try{
                String filterSdcardName = FILTER_NAME;
                int version = Filter_Version;
                // A version bump forces a copy even if the folder already has content; stored 12
                // and compiled 13 gives true.
                boolean isShouldUpdateFilter = version > SharedPrefs.getInt(KEY_FILTER_VERSION, 0);
                // The temporary zip path carries the version as a suffix, e.g. <resource
                // dir>/light_room_filters.zip.13, beside the target folder.
                String fileterPath = FileUtils.getResourceDir(AppContext.getContext()) + "/" + filterSdcardName + ".zip" + "." + version;
                DebugLogger.getInstance().log("copyFilterToApp " + " fileterPath = " + fileterPath);
                String filterFolder = FileUtils.getResourceDir(AppContext.getContext()).getAbsolutePath() + File.separator + filterSdcardName;
                File filterFile = new File(fileterPath);
                //sdcard不存在滤镜文件夹或者文件是空的，就从asset中拷贝文件
                if (!(new File(filterFolder).exists()) || new File(filterFolder).listFiles() == null || new File(filterFolder).listFiles().length == 0 || isShouldUpdateFilter) {
                    FileUtils.prepareDir(filterFolder);
                    // Copy errors are reported inside the helper and not rethrown, so the unzip
                    // below still runs and may fail on a missing or partial zip.
                    copyAssertFileToSDcard(filterSdcardName + ".zip", fileterPath);
                    try {
                        FileUtils.ZipHelper.unzip(fileterPath);
                        // Presets are reloaded right after unzipping so the manager sees the new
                        // files within this same call.
                        FilterManager.getInstance().loadPresetFilters(AppContext.getContext());
                        if (filterFile.exists()) {
                            filterFile.delete();
                        }
                        // The version is stored last, only after unzip and reload succeed; a
                        // failure above skips it, so the next call retries.
                        SharedPrefs.putInt(KEY_FILTER_VERSION, version);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }
            catch (Exception ex){
                ErrorReporter.getInstance().report(ex);
                // Failures outside the inner try return false without checking the filters.
                return isSucc;
            }
                // Success is judged by the loaded presets, not by whether a copy ran: when no copy
                // was needed, this still returns true if presets from an earlier copy load.
                if(FilterManager.getInstance().getPresetFilters(AppContext.getContext()).size()>0){
                    isSucc=true;
                }
                else{
                    isSucc= false;
                }
        }
       return isSucc;

    }

    public static boolean shouldUpdateSticker(){
        boolean bShouldUpdate=Sticker_Version>SharedPrefs.getInt(KEY_STICKER_VERSION,0);
        DebugLogger.getInstance().log("copyFilterToApp "+" shouldUpdateSticker = "+bShouldUpdate);
        return  bShouldUpdate;
    }

    public static void copyEffectSticker(){
        synchronized(CopyFilterToApp.class){
            String stickerName = STICKER_NAME;
            int version = Sticker_Version;
            // Same version gate as the filters, but an existing empty folder is not re-copied;
            // only a missing folder or a newer version triggers the copy.
            boolean bShouldUpdateSticker =  version > SharedPrefs.getInt(KEY_STICKER_VERSION, 0);
            String fileterPath = FileUtils.getResourceDir(AppContext.getContext()).getAbsolutePath() + "/" + stickerName + ".zip" + "." + version;
            String filterFolder = FileUtils.getResourceDir(AppContext.getContext()).getAbsolutePath() + File.separator + stickerName;
            File stickerFile = new File(fileterPath);
            //sdcard不存在挂件文件夹或者需要更新，就从asset中拷贝文件
            if (!(new File(filterFolder).exists()) || bShouldUpdateSticker) {
                FileUtils.prepareDir(filterFolder);
                copyAssertFileToSDcard(stickerName + ".zip", fileterPath);
                try {
                    FileUtils.ZipHelper.unzip(fileterPath);
                    if (stickerFile.exists()) {
                        stickerFile.delete();
                    }
                    // As with filters, the version is saved only when unzip succeeds, so a failed
                    // run is retried next time.
                    SharedPrefs.putInt(KEY_STICKER_VERSION, version);
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从raw中拷贝文件到指定文件夹中
     *
     * @param resId       需要拷贝文件的资源id
     * @param pThFileName 要拷贝到的path路径
     * @param suffix      文件名后缀
     */
    private static void copyRawFileToSDcard(int resId, String pThFileName, String suffix)
    {
        try
        {
            // The output name is the resource entry name plus the suffix; entry "foo" with suffix
            // ".zip" becomes foo.zip inside pThFileName.
            String sFileName = AppContext.getContext().getResources().getResourceEntryName(resId) + suffix;
            File fp = new File(pThFileName);
            // Here the path is a directory, created with its parents if absent.
            if (!fp.exists())
            {
                fp.mkdirs();
            }
            File file = new File(fp, sFileName);
            InputStream in = AppContext.getContext().getResources().openRawResource(resId);
            copyAndCloseStream(in, file);
        } catch (Exception e)
        {
            e.printStackTrace();
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Streams an asset to a file path, creating parent directories first; IOExceptions are
     * reported and swallowed, so callers get no failure signal.
     */
    private static void copyAssertFileToSDcard(String assetPath, String sdFileName)
    {
        try
        {
            AssetManager am = AppContext.getContext().getResources().getAssets();
            InputStream in = am.open(assetPath);
            // sdFileName needs a parent path, since getParentFile returns null for a bare name.
            File file = new File(sdFileName).getParentFile();
            if (!file.exists())
            {
                file.mkdirs();
            }
            file = new File(sdFileName);
            copyAndCloseStream(in, file);
        } catch (IOException e)
        {
            e.printStackTrace();
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * 将数据从输入流拷贝到文件，并且关闭这两个流。
     */
    private static void copyAndCloseStream(InputStream inputStream, File file)
    {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
            byte[] readBuffer = new byte[1024];
            int realLength;
            while ((realLength = inputStream.read(readBuffer)) > 0)
            {
                fos.write(readBuffer, 0, realLength);
            }
            fos.flush();
        } catch (IOException e)
        {
            e.printStackTrace();
            ErrorReporter.getInstance().report(e);
        } finally
        {
            try
            {
                // Both streams are closed here whether or not the copy succeeded, so callers must
                // not reuse the input stream.
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (fos != null)
                {
                    fos.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                ErrorReporter.getInstance().report(e);
            }
        }
    }
}
