/*
 * Downloads poster resource bundles listed by a remote config, caches them per id and version
 * under the poster directory, and serves their manifests and background images. refreshPosters
 * sends the config request only on Wi-Fi and also downloads newer versions. fetchPosters sends the
 * same request and only forwards the callbacks to a listener. In both cases, each entry of type
 * "poster" has its manifest read from disk on a background thread into a shared map. getManifest,
 * getBackgroundDrawable and getBackgroundPath read from that map and from the cached directories,
 * so they return nothing until a manifest has been loaded.
 */
package com.talvetra.honeyapp.foundation.util.poster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.ConfigPosterListsRequest;
import com.talvetra.honeyapp.api.beans.ConfigPosterLists;
import com.talvetra.honeyapp.api.beans.PosterManiFestBean;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.BeanCallback;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.ZipCache;
import com.talvetra.honeyapp.preferences.FeaturePreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PosterManager {

    private static PosterManager instance = null;

    /**
     * Resolved once when the class loads; every cached bundle lives at cacheDir/id/version.
     */
    private static final String cacheDir =  StorageDirs.getPosterDir().getAbsolutePath();

    /**
     * Written from executor threads by loadManifest and read by getManifest callers, hence the
     * synchronized wrapper; keys are manifest styles in lower case.
     */
    private Map<String,PosterManiFestBean> posters= Collections.synchronizedMap(new ArrayMap<String,PosterManiFestBean>());


    public static final String TYPE_POI="poi";

    public static final String TYPE_POSTER="poster";

    /**
     * Checks instance both outside and inside the class lock, so the lock is taken only while
     * instance is still null.
     */
    public static PosterManager getInstance() {
        if (instance == null) {
            synchronized (PosterManager.class) {
                if (instance == null) {
                    instance = new PosterManager();
                }
            }
        }
        return instance;
    }

    private PosterManager() {

    }

    public void refreshPosters(){
        // 仅保证wifi状态下更新
        if(DeviceInfoUtil.isWifiConnected()){
            requestPosters(true, null);
        }
    }

    /**
     * Passes update=false, so nothing is downloaded; only manifests of versions already on disk
     * are loaded, and the callbacks are forwarded to the listener.
     */
    public void fetchPosters( PosterListener listener){
        requestPosters(false, listener);
    }

    private void requestPosters(final boolean update, final PosterListener listener){
        // Every callback checks listener for null, because refreshPosters passes none.
        new ConfigPosterListsRequest().holdBy(null).post(new BeanCallback() {


            @Override
            public boolean filter(ApiBean apiBean){
                // Forwards the parsed response to listener.onReceive from the filter step and
                // returns false for every response.
                ConfigPosterLists data = (ConfigPosterLists) apiBean;
                if(listener!=null){
                    listener.onReceive(data);
                }
                return false;
            }

            @Override
            public void onSuccess(ApiBean apiBean) {
                ConfigPosterLists bean = (ConfigPosterLists) apiBean;
                super.onSuccess(bean);
                if(listener!=null){
                    listener.onSuccess(bean);
                }
                // downloadOutdated considers entries of every type, while the loop below loads
                // manifests only for "poster" entries. Downloads finish asynchronously, so a
                // version fetched here may not be on disk yet when its manifest is read; a later
                // request can then load it.
                if (update) {
                    downloadOutdated(bean.getData().getLists());
                }
                int len = bean.getData().getLists().size();
                for (int i = 0; i < len; i++) {
                    ConfigPosterLists.DataBean.ListsBean listsBean = bean.getData().getLists().get(i);
                    String id = listsBean.getId();
                    String newVersion = String.valueOf(listsBean.getVersion());
                    String type=listsBean.getType();
                    // Entries of any other type, such as TYPE_POI, are skipped.
                    if(!TextUtils.equals(type,TYPE_POSTER)){
                        continue;
                    }
                    loadManifest(id, newVersion);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if(listener!=null){
                    listener.onError(code,message);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if(listener!=null){
                    listener.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(listener!=null){
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Starts a download for each listed entry whose version is newer than the one stored for its
     * id, and returns before the downloads finish.
     */
    private void downloadOutdated(List<ConfigPosterLists.DataBean.ListsBean> lists) {
        int len = lists.size();
        for (int i = 0; i < len; i++) {
            String id = lists.get(i).getId();
            String newVersion = String.valueOf((lists.get(i).getVersion()));
            String resourceURL = lists.get(i).getResourceURL();
            if (isUpdateAvailable(id, newVersion)) {
                //小于版本号直接下载
                downloadPoster(id, newVersion, resourceURL);
            }
        }

    }

    /**
     * The stored version is kept in FeaturePreferences under the poster id and defaults to "-1",
     * so an id that was never downloaded counts as outdated for any version of 0 or more. For
     * example, stored "3" and new "4" give 3 < 4, which is true. Both strings must parse as
     * integers, or Integer.valueOf throws NumberFormatException.
     */
    private boolean isUpdateAvailable(String id, String newVersion) {
        String oldVersion = FeaturePreferences.getString(id, "-1");
        return Integer.valueOf(oldVersion) < Integer.valueOf(newVersion);
    }


    /**
     * A null or empty URL is ignored. Only onReady with an extracted directory does any work;
     * onStart and onFailed do nothing, so a failed download leaves the stored version unchanged
     * and a later refresh tries again.
     */
    private void downloadPoster(final String id, final String version, String url) {
        if(!TextUtils.isEmpty(url)) {
            final ZipCache downloadHelper = new ZipCache(StorageDirs.getUserCacheDir());
            downloadHelper.fetch(url, new ZipCache.ZipCacheListener() {
                @Override
                public void onReady(final String url, final File localFile) {

                    if (localFile.exists() && localFile.isDirectory()) {
                        ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(new Runnable() {
                            @Override
                            public void run() {
                                // The new version is recorded only after the whole directory has
                                // been copied. A failed copy deletes the partial target, so the
                                // next refresh retries. The finally block removes both the
                                // extracted directory and the downloaded zip in either case.
                                String savePath = cacheDir + File.separator + id + File.separator + version;
                                try {
                                    FileUtils.copyDirectory(localFile.getAbsolutePath(), savePath);
                                    FeaturePreferences.putString(id, version);
                                } catch (IOException e) {
                                    FileUtils.deleteFileByPath(savePath);
                                } finally {
                                    FileUtils.deleteFile(localFile);
                                    FileUtils.deleteFile(downloadHelper.zipFileFor(url));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onStart(String url, File localFile) {

                }

                @Override
                public void onFailed(String url, File localFile) {

                }
            });
        }
    }

    /**
     * Keys are the manifests' lower-cased style values, so this finds a manifest only when its
     * style equals elementId ignoring case; it returns null until loadManifest has stored one.
     */
    public PosterManiFestBean getManifest(String elementId){
        if(posters!=null&&posters.size()>0){
            if(posters.containsKey(elementId.toLowerCase())){
                return posters.get(elementId.toLowerCase());
            }
        }
        return null;
    }

    /**
     * Reads and parses on a background executor and returns at once; a missing directory or JSON
     * file stores nothing, and a later manifest with the same style replaces the earlier one.
     */
    private void loadManifest(final String elementId,final String latestVersion){
        ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(new Runnable() {
            @Override
            public void run() {
                String jsonString = readManifestJson(elementId,latestVersion);
                if(!TextUtils.isEmpty(jsonString)){
                    Gson gson = new Gson();
                    PosterManiFestBean bean = gson.fromJson(jsonString,PosterManiFestBean.class);
                    posters.put(bean.getStyle().toLowerCase(),bean);
                }
            }
        });

    }
    /**
     * 获取海报背景图
     */
    public Drawable getBackgroundDrawable(String elementId,String latestVersion){
        BitmapDrawable drawable = null;
        String dirPath= cacheDir +File.separator+elementId+File.separator+latestVersion;
        File dir = new File(dirPath);
        if(!dir.exists() || !dir.isDirectory())
            return drawable;
        // Needs the manifest for elementId to be loaded already; otherwise null is returned.
        PosterManiFestBean bean = getManifest(elementId);
        if(bean == null)
            return drawable;
        // Only a file directly inside the version directory whose name equals the manifest's
        // background image name is decoded; if none matches, null is returned.
        String backGroundImgName = bean.getImageElements().getBackground().getImageName();
        File[] files = dir.listFiles();
        for(int i=0;i<files.length;i++){
            if(files[i].getName().equals(backGroundImgName)){
                Bitmap bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath());
                drawable = new BitmapDrawable(bitmap);
                return drawable;
            }
        }
        return drawable;
    }

    /**
     * Same lookup as getBackgroundDrawable, but yields the file's absolute path, or an empty
     * string where that method returns null.
     */
    public String getBackgroundPath(String elementId,String latestVersion){
        String backgroundPath = "";
        String dirPath= cacheDir +File.separator+elementId+File.separator+latestVersion;
        File dir = new File(dirPath);
        if(!dir.exists() || !dir.isDirectory())
            return backgroundPath;
        PosterManiFestBean bean = getManifest(elementId);
        if(bean == null)
            return backgroundPath;

        String backGroundImgName = bean.getImageElements().getBackground().getImageName();
        File[] files = dir.listFiles();
        for(int i=0;i<files.length;i++){
            if(files[i].getName().equals(backGroundImgName)){
                backgroundPath = files[i].getAbsolutePath();
                return backgroundPath;
            }
        }
        return backgroundPath;
    }

    /**
     * Returns null when the version directory is missing, an empty string when it holds no file
     * ending in ".json", and otherwise the content of the first such file in listFiles order,
     * which is not defined.
     */
    private String readManifestJson(String elementId,String latestVersion){

        String jsonString = null;
        String dirPath= cacheDir +File.separator+elementId+File.separator+latestVersion;
        File dir = new File(dirPath);
        if(!dir.exists() || !dir.isDirectory())
            return jsonString;
        File[] files = dir.listFiles();
        jsonString="";
        for(int i=0;i<files.length;i++){
            if(files[i].getName().endsWith(".json")){
                jsonString = readFile(files[i]);
                break;
            }
        }
        return jsonString;
    }

    private String readFile(File file){
        String jsonString = "";
        // Any read error is swallowed and yields "".
        FileInputStream f = null;
        try{

            f = new FileInputStream(file.getAbsolutePath());
            BufferedReader bis = new BufferedReader(new InputStreamReader(f));
            String line;
            // Line breaks are dropped as the lines are joined into one string.
            while((line=bis.readLine())!=null){
                jsonString+=line;
            }
            f.close();
            bis.close();
        }catch (Exception e){
            jsonString = "";
        }finally {
            if(f != null){
                try{
                    f.close();
                }catch (IOException ignored){
                }
            }
        }
        return jsonString;
    }

    /**
     * onReceive is called from the request's filter step with the same parsed data that onSuccess
     * later receives from the success callback.
     */
    public interface PosterListener{

        void onStart();

        void onError(int errorCode,String message);

        void onReceive(ConfigPosterLists message);

        void onFinish();

        void onSuccess(ConfigPosterLists bean);
    }
}
