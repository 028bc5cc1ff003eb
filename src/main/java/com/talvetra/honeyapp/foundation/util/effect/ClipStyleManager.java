/*
 * Manages downloadable clip styles. It maps style paths to numeric type codes, requests the style
 * list, and downloads zip packages whose server version is newer than the one recorded locally. It
 * also reads each installed style's preview images and JSON manifest. Installed styles live under
 * the filters directory in one folder per id and version, and FeaturePreferences stores the last
 * installed version for each id; downloadStyle writes both, while isNewerVersion, loadPreviews and
 * readManifestJson read them. Request results reach callers through ClipStyleListener, and
 * getInstance hands out the one shared instance.
 */
package com.talvetra.honeyapp.foundation.util.effect;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.EffectClipStyleCache;
import com.talvetra.honeyapp.api.beans.ClipStyleManiFestBean;
import com.talvetra.honeyapp.api.beans.EffectClipStyle;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.BeanCallback;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.ZipCache;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.preferences.FeaturePreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ClipStyleManager {

    /**
     * Type codes returned by getStyleType and accepted by getStyleName; -1 is also the result for
     * an empty path or a path that matches no name.
     */
    public static final int TYPE_HAND_CHANGE = -1;
    public static final int TYPE_ORIGINAL = 0;

    public static final int TYPE_NIPPON = 1;
    public static final int TYPE_BLACK_AND_WHITE = 2;
    public static final int TYPE_MOTION = 3;
    public static final int TYPE_LANDSCAPE = 4;


    public static final int TYPE_HYPNOTISED = 5;
    public static final int TYPE_QUEENS_ROAD = 6;
    public static final int TYPE_DESERT = 7;

    private static ClipStyleManager instance = null;
    /**
     * Root folder for installed styles, resolved once when the class loads; each style goes in
     * <root>/<id>/<version>.
     */
    private static final String cacheDir = StorageDirs.getFiltersDir().getAbsolutePath();

    /**
     * Substrings looked for in a style path; matching is case-sensitive.
     */
    public static String originalStyle = "original";
    public static String nipponStyle = "nippon";
    public static String blackAndWhiteStyle = "blackAndWhite";
    public static String motionStyle = "motion";
    public static String landscapeStyle = "landscape";
    public static String hypnotisedStyle = "hypnotised";
    public static String queensRoadStyle = "QueensRoad";
    public static String desertStyle = "Desert";
    public static String handChangeStyle = "handChange";

    private ClipStyleManager() {

    }

    public static ClipStyleManager getInstance(){
        // Checks before and after taking the class lock, so the lock is only taken while the
        // instance is still null.
        if(instance==null){
            synchronized (ClipStyleManager.class){
                if(instance==null){
                    instance = new ClipStyleManager();
                }
            }
        }
        return instance;
    }

    public int getStyleType(String stylePath) {
        int type = TYPE_HAND_CHANGE;
        // Tests run in this order and the first substring found wins, so a path containing both
        // original and motion maps to 0. A path ending in /motion/2 gives 3, and a null path gives
        // -1.
        if (!TextUtils.isEmpty(stylePath)) {
            if (stylePath.contains(originalStyle)) {
                type = TYPE_ORIGINAL;
            } else if (stylePath.contains(nipponStyle)) {
                type = TYPE_NIPPON;
            } else if (stylePath.contains(blackAndWhiteStyle)) {
                type = TYPE_BLACK_AND_WHITE;
            } else if (stylePath.contains(motionStyle)) {
                type = TYPE_MOTION;
            } else if (stylePath.contains(landscapeStyle)) {
                type = TYPE_LANDSCAPE;
            } else if (stylePath.contains(hypnotisedStyle)) {
                type = TYPE_HYPNOTISED;
            } else if (stylePath.contains(queensRoadStyle)) {
                type = TYPE_QUEENS_ROAD;
            } else if (stylePath.contains(desertStyle)) {
                type = TYPE_DESERT;
            } else if (stylePath.contains(handChangeStyle)) {
                type = TYPE_HAND_CHANGE;
            }
        }
        return type;
    }

    public String getStyleName(int styleType) {
        // Any code not listed, such as 42, falls back to the handChange name.
        String name = handChangeStyle;

        switch (styleType) {
            case TYPE_ORIGINAL:
                name = originalStyle;
                break;
            case TYPE_NIPPON:
                name = nipponStyle;
                break;
            case TYPE_BLACK_AND_WHITE:
                name = blackAndWhiteStyle;
                break;
            case TYPE_MOTION:
                name = motionStyle;
                break;
            case TYPE_LANDSCAPE:
                name = landscapeStyle;
                break;
            case TYPE_HYPNOTISED:
                name = hypnotisedStyle;
                break;
            case TYPE_QUEENS_ROAD:
                name = queensRoadStyle;
                break;
            case TYPE_DESERT:
                name = desertStyle;
                break;
            case TYPE_HAND_CHANGE:
                name = handChangeStyle;
                break;
        }
        return name;
    }


    /**
     * 读取本地缓存的样式清单
     */
    public void refreshManifest(String id, String version) {
        // The parsed manifest is not kept here; callers that need it use getManifest.
        getManifest(id, version);
    }

    public void refresh() {
        // Delegates straight to refreshIfLoggedIn, whose only condition is the Wi-Fi check.
        refreshIfLoggedIn();
    }

    public void refreshIfLoggedIn() {
        //当用户处于wifi状态刷新
        if (DeviceInfoUtil.isWifiConnected()) {
            // Passes update=true with no listener, so the only effect of this refresh is
            // downloading styles that changed on the server.
            fetchStyles(true, null);
        }
    }

    public void fetchStyles(ClipStyleListener listener) {
        // Public entry point that only reports to the listener; update=false means nothing is
        // downloaded.
        fetchStyles(false, listener);
    }

    /**
     * 拉取样式列表，update 为 true 时下载有更新的样式
     */
    private void fetchStyles(final boolean update, final ClipStyleListener listener) {
        // Builds a fresh request object for each call. The listener may be null, and every
        // callback checks it before forwarding.
        new EffectClipStyleCache()
                .setLifeHolder((LifeHolderOwner) null)
                .post(new BeanCallback() {
                    @Override
                    public void onSuccess(ApiBean bean) {
                        applySuccess((EffectClipStyle) bean);
                    }

                    @Override
                    public boolean filter(ApiBean bean) {
                        // Hands cached data to the listener's onCached; applyFilter returns false
                        // in every case.
                        return applyFilter((EffectClipStyle) bean);
                    }

                    public boolean applyFilter(EffectClipStyle data) {
                        if (listener != null) {
                            listener.onCached(data);
                        }
                        return false;
                    }

                    public void applySuccess(EffectClipStyle api) {
                        // The base callback runs first, then the listener, then any downloads,
                        // which read the style list from the fresh response.
                        super.onSuccess(api);
                        if (listener != null) {
                            listener.onLoaded(api);
                        }
                        if (update) {
                            downloadMissingStyles(api.getData().getList());
                        }
                    }

                    @Override
                    public void onError(int errno, String error) {
                        super.onError(errno, error);
                        if (listener != null) {
                            listener.onFailed(errno, error);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }
                });
    }


    private void downloadMissingStyles(List<EffectClipStyle.DataEntity.ListEntity> list) {
        // A non-numeric version on any entry makes isNewerVersion throw, which ends the loop at
        // that entry.
        for (int i = 0, size = list.size(); i < size; i++) {
            String id = list.get(i).getId();
            String version = list.get(i).getVersion();
            String resourceURL = list.get(i).getResourceURL();

            //比较版本，若服务端版本大于本地版本则下载
            if (isNewerVersion(id, version)) {
                downloadStyle(id, version, resourceURL);
            }
        }
    }


    private boolean isNewerVersion(String key, String version) {
        //判断服务端下发filter的版本和本地保存的版本，若服务端更大则以为更新了，需要下载最新的zip包
        String latest = FeaturePreferences.getString(key, "-1");
        int lastest = Integer.valueOf(latest).intValue();
        int origin = Integer.valueOf(version).intValue();
        return lastest < origin;
    }

    private void downloadStyle(final String id, final String version, final String url) {
        // An empty or null URL skips the download, leaving the stored version as it was.
        if (!TextUtils.isEmpty(url)) {
            final ZipCache downloadHelper = new ZipCache(StorageDirs.getUserCacheDir());
            downloadHelper.download(url, new ZipCache.ZipCacheListener() {
                // Start and failure are ignored. Because the stored version only changes after a
                // successful copy, a failed download is tried again on the next update fetch.
                @Override
                public void onStart(String srcUrl, File zipFile) {

                }

                @Override
                public void onFailed(String srcUrl, File zipFile) {
                }

                @Override
                public void onReady(final String srcUrl, final File dstDirectory) {
                    if (dstDirectory.exists() && dstDirectory.isDirectory()) {
                        // The copy is handed to the RIGHT_NOW executor rather than run inside this
                        // callback.
                        ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(new Runnable() {
                            @Override
                            public void run() {
                                // For id 12 and version 3 this is <root>/12/3, the same path that
                                // loadPreviews and readManifestJson read.
                                String saveDir = cacheDir + File.separator + id + File.separator + version;

                                try {
                                    // The version is recorded only after the copy returns without
                                    // throwing, so a style whose copy failed is never marked as
                                    // installed.
                                    FileUtils.copyDirectory(dstDirectory.getAbsolutePath(), saveDir);
                                    //将当前的featureid 和version存在preference里面
                                    FeaturePreferences.putString(id, version);
                                } catch (IOException e) {
                                    // A failed copy removes the partial folder so that a later
                                    // attempt starts clean.
                                    FileUtils.deleteFileByPath(saveDir);
                                } finally {
                                    // The extracted folder and the downloaded zip are removed
                                    // whether or not the copy worked.
                                    FileUtils.deleteFile(dstDirectory);
                                    FileUtils.deleteFile(downloadHelper.zipFileFor(srcUrl));
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    //将网络下载的preview图标依次插入到imageview中
    public void loadPreviews(final String id,final String version,ImageView imageView) {
        // Every .jpg found is loaded into the same ImageView, and Glide replaces a target's
        // earlier request. The view therefore ends up showing the last .jpg in listFiles order,
        // which is unspecified. Loading uses the application context, so it is not tied to an
        // activity's lifecycle.
        String manifestDir = cacheDir + File.separator + id + File.separator + version;
        File dir = new File(manifestDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] f = dir.listFiles();
            for (int i = 0; i < f.length; i++) {
                String name = f[i].getName();
                if (name.endsWith(".jpg")) {
                    Glide.with(AppManager.getInstance().getApplication()).load(f[i]).into(imageView);
                }
            }
        }
    }


    public ClipStyleManiFestBean getManifest(String id, String version) {
        String json = readManifestJson(id, version);

        // Covers both a missing style folder, which gives null, and a folder with no readable
        // .json, which gives an empty string.
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            // A plain Gson is used, so the adapters configured in GsonHelper do not apply to the
            // manifest.
            Gson gson = new Gson();
            ClipStyleManiFestBean maniFestBean = gson.fromJson(json, ClipStyleManiFestBean.class);
            return maniFestBean;

        }
    }

    private String readManifestJson(String id, String version) {
        String json = null;
        String manifestDir = cacheDir + File.separator + id + File.separator + version;

        File dir = new File(manifestDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] f = dir.listFiles();
            // Once the folder exists the result becomes empty rather than null, so getManifest
            // sees the same empty value for a missing .json file and for a read error.
            json = "";
            for (int i = 0; i < f.length; i++) {
                String name = f[i].getName();
                // The first .json in listing order is used and any others are ignored.
                if (name.endsWith(".json")) {
                    json = readFileText(f[i]);
                    break;
                }
            }
        }
        return json;
    }

    /**
     * Lines are joined without separators. On any read error, "" is returned.
     */
    private String readFileText(File f) {
        String result = "";
        // Bytes are decoded with the platform default charset, and both streams close when the
        // block exits.
        try (FileInputStream is = new FileInputStream(f.getAbsolutePath());
             BufferedReader bis = new BufferedReader(new InputStreamReader(is))) {

            while (true) {
                String line = bis.readLine();
                if (line == null) {
                    break;
                }
                result = result + line;
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }


    /**
     * Callbacks for fetchStyles: onStart and onEnd come from the request's onStart and onFinish,
     * onCached from cached data, onLoaded from a successful response, and onFailed from an error
     * with its code and message.
     */
    public interface ClipStyleListener {
        void onStart();

        void onFailed(int errno, String error);

        void onCached(EffectClipStyle data);

        void onEnd();

        void onLoaded(EffectClipStyle api);
    }
}
