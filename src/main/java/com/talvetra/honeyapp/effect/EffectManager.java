/*
 * Loads the effect list through EffectListCache and, when asked, fetches AR object resources for
 * its entries. fetchEffects forwards each callback stage to an optional EffectListener. Both the
 * cached result and the fresh result can trigger updateEffects, so one call may request the same
 * entries twice. For each entry of type OBJECT that has a URL, a Face3dResourceTask downloads the
 * resource. When a local directory is ready, the model is loaded into ArResourceManager on a
 * background thread, unless that model is already loaded.
 */
package com.talvetra.honeyapp.effect;

import android.text.TextUtils;

import com.talvetra.framework.utils.PreferenceUtil;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.EffectListCache;
import com.talvetra.honeyapp.api.beans.EffectListEntity;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.BeanCallback;
import com.talvetra.honeyapp.arcore.control.ArResourceManager;
import com.talvetra.honeyapp.assets.Face3dResourceTask;
import com.talvetra.honeyapp.foundation.util.ZipCache;
import com.talvetra.honeyapp.media.filter.CopyAssetsToApp;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.mdlog.MDLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class EffectManager {

    /**
     * A lazy holder: the single instance is built on the first getInstance call, and the private
     * constructor allows no other instance.
     */
    private static class InstanceHolder {
        public static EffectManager INSTANCE = new EffectManager();
    }

    public static EffectManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EffectManager() {
    }

    /**
     * update decides whether resource downloads are started. listener may be null.
     */
    public void fetchEffects(final boolean update, final EffectListener listener) {
        new EffectListCache()
                .setLifeHolder(null)
                .load(new BeanCallback() {
                    @Override
                    public void onSuccess(ApiBean bean) {
                        handleSuccess((EffectListEntity) bean);
                    }

                    @Override
                    public boolean filter(ApiBean bean) {
                        // Hands the cached bean to handleCache and returns its result.
                        return handleCache((EffectListEntity) bean);
                    }

                    // Always returns true. When update is set, bean.getData() must be non-null.
                    public boolean handleCache(EffectListEntity bean) {
                        MDLog.i("shotConfig", "handleEffectShot cache");
                        if (listener != null) {
                            listener.onCache(bean);
                        }
                        if (update) {
                            updateEffects(bean.getData().getLists());
                        }

                        return true;
                    }

                    public void handleSuccess(EffectListEntity bean) {
                        // The base class's onSuccess runs first, before the listener and the
                        // update.
                        super.onSuccess(bean);
                        MDLog.i("shotConfig", "handleEffectShot success");
                        if (listener != null) {
                            listener.onSuccess(bean);
                        }
                        if (update) {
                            updateEffects(bean.getData().getLists());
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
                    public void onError(int code, String err) {
                        super.onError(code, err);
                        if (listener != null) {
                            listener.onError(code, err);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
    }

    private void updateEffects(List<EffectListEntity.DataBean.ListsBean> list) {
        MDLog.i("shotConfig", "handleEffectShot 1");
        // list must be non-null. An empty list starts no downloads.
        int size = list.size();
        for (int i = 0; i < size; i++) {

            String id = list.get(i).getId();
            String version = list.get(i).getVersion();
            String url = list.get(i).getResourceURL();
            String type = list.get(i).getType();

            MDLog.i("shotConfig", "handleEffectShot checkUpdate = " + id);
            // Integer.valueOf throws NumberFormatException on a null or non-numeric version, which
            // stops the loop before the remaining entries.
            fetchArResource(id, Integer.valueOf(version), type, url);
        }
    }

    /**
     * Compares the stored version, which is -1 when none is saved, with the server's version. For
     * example, stored 2 and server "3" give true, and with nothing stored any server version of 0
     * or more gives true.
     */
    private boolean needsUpdate(String currId, String serverVersion) {
        int currVersion = PreferenceUtil.getDefault(currId, -1);
        MDLog.i("shotConfig", "handleEffectShot checkUpdate = " + currId + "  currVersion = " + currVersion);
        return currVersion < Integer.valueOf(serverVersion);
    }

    private void fetchArResource(final String id, final int version, final String type, final String url) {
        // Entries without a URL or a type are skipped, and of the rest only OBJECT types are
        // fetched.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(type)) {
            return;
        }
        if (!type.equals(EffectConstants.ArType.OBJECT)) {
            return;
        }
        final Face3dResourceTask arResourceFetchTask = new Face3dResourceTask(url, true, version, id,
                type.equals(EffectConstants.ArType.OBJECT));
        arResourceFetchTask.setListener(new ZipCache.ZipCacheListener() {

            @Override
            public void onStart(String s, File file) {
            }

            @Override
            public void onReady(String s, final File localFile) {
                // Loading starts only when the local path is an existing directory.
                if (localFile.exists() && localFile.isDirectory()) {
                    ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(new Runnable() {
                        @Override
                        public void run() {
                            // Initialises ArResourceManager from the Face3D assets path when it
                            // has no instance yet.
                            if (ArResourceManager.getInstance() == null) {
                                ArResourceManager.init(CopyAssetsToApp.getFace3DPath());
                            }
                            if (ArResourceManager.getInstance() != null
                                    && !ArResourceManager.getInstance().hasModel(id) && EffectConstants.ArType.OBJECT.equals(type)) {
                                try {
                                    MDLog.i("debuggle_yjl", " id = " + id + ", version" + version + ", localFile = " + localFile.getAbsolutePath());

                                    // Loads the model by id and version string. A failure is
                                    // reported to EventReporter and not retried.
                                    ArResourceManager.getInstance().loadModel(id, String.valueOf(version));
                                } catch (ArResourceManager.ArResourceException e) {
                                    EventReporter.getInstance().reportException(e);

                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(String s, File file) {
                // A failed download is only logged, and the listener is not told.
                MDLog.i("shotConfig", "onfail id = " + id);
            }
        });
        arResourceFetchTask.execute();
    }

    /**
     * Looks in the effect shot directory under <id>/<version> for the first .json file and returns
     * its text. Returns null if that directory doesn't exist, and an empty string if it holds no
     * .json file.
     */
    private String loadCachedJson(String id, String version) {
        File path = StorageDirs.getEffectShotDir();
        String modelJson = null;
        String jsonFileUrl = path.getAbsolutePath() + File.separator + id + File.separator + version;
        File file = new File(jsonFileUrl);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            modelJson = "";
            // listFiles order is unspecified, so when a directory holds several .json files, which
            // one is read is not fixed.
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".json")) {
                    modelJson = readFile(files[i]);
                    break;
                }
            }
        }
        return modelJson;
    }

    /**
     * Joins lines without separators, so line breaks are dropped. On an error, it returns whatever
     * was read before the failure.
     */
    private String readFile(File file) {
        String fileName = file.getAbsolutePath();
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(fileName);

            BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
            String line = null;
            while ((line = reader.readLine()) != null) {
                res += line;
            }
            fin.close();
            reader.close();
        } catch (Exception e) {
            MDLog.printErrStackTrace("honey_exception", e);
        }
        return res;
    }

    /**
     * onCache receives the cached list and onSuccess the fresh one. Either can arrive during a
     * single fetchEffects call.
     */
    public interface EffectListener {
        void onStart();
        void onError(int code, String err);
        void onCache(EffectListEntity bean);
        void onFinish();
        void onSuccess(EffectListEntity bean);
    }
}
