/*
 * Loads AR model and brush descriptions from a root folder into two concurrent maps keyed by
 * folder name, and serves lookups from them. init builds the singleton, and the constructor starts
 * loadModels then loadBrushes on a background executor, so the maps fill after init returns. Each
 * entry's manifest.json is parsed by JsonUtil into a HoneyArModelConfig whose relative path is
 * then set. Model folders hold one subfolder per version, picked by a number kept in preferences,
 * while brush folders hold the manifest directly.
 */
package com.talvetra.honeyapp.arcore.control;

import android.util.Log;

import com.talvetra.framework.utils.PreferenceUtil;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;
import com.talvetra.mdlog.MDLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArResourceManager {
    public static final String MODEL_DIR="model";
    public static final String BRUSH_DIR="brush";
    /**
     * Stays null until init succeeds, so getInstance returns null before that.
     */
    private static ArResourceManager instance;
    private Map<String, HoneyArModelConfig> modelConfigs = new ConcurrentHashMap<>();
    private Map<String, HoneyArModelConfig> brushConfigs = new ConcurrentHashMap<>();
    private String rootPath;
    private boolean loaded = false;
    private boolean started = false;

    private ArResourceManager(String rootPath) throws ArResourceException {
        this.rootPath = rootPath;
        // Loading runs asynchronously, so the maps may still be empty when the constructor
        // returns; callers poll isReady before relying on them.
        ThreadManager.getExecutor(ThreadManager.ExecutorType.INNER).execute(new Runnable() {
            @Override
            public void run() {
                loadModels();
                loadBrushes();

            }
        });
    }

    public synchronized static ArResourceManager getInstance() {
        return instance;
    }

    private void loadBrushes() {
        try {
            File rootDir = new File(rootPath + "/" + BRUSH_DIR);
            // list() gives null when the folder is missing; the loop then throws, the outer catch
            // logs it, and loaded is still set below.
            String[] fileNames = rootDir.list();
            synchronized (this) {
                for (int i = 0; i < fileNames.length; i++) {
                    String brushName = fileNames[i];
                    // Entries named "es" are skipped.
                    if (!"es".equals(brushName)) {
                        try {
                            // A failing brush is logged and left out, and the loop continues with
                            // the next one.
                            brushConfigs.put(brushName, loadBrush(brushName));
                        } catch (ArResourceException e) {
                            Log.e("ArModel", brushName + "init failed", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AR","ar brush resource init failed");
        }
        // Models load first, so this flag is set only once both models and brushes have been
        // read.
        synchronized (this) {
            loaded = true;
        }

    }

    private HoneyArModelConfig loadBrush(String name) throws ArResourceException {
        // With rootPath "/data/ar" and name "pen", the manifest is read from
        // "/data/ar/brush/pen/manifest.json".
        String modelPath = rootPath + "/" + BRUSH_DIR + "/" + name;
        String configPath = modelPath + "/manifest.json";
        if (!new File(modelPath).exists() || !new File(configPath).exists()) {
            throw new ArResourceException("ar resource not complete");
        }
        try {
            String configJson = readFileToString(new File(configPath));
            // If the manifest text is empty, fromJson returns null and setRelativePath throws,
            // which is rethrown as "ar resource illegal".
            HoneyArModelConfig maskModel = JsonUtil.getInstance().fromJson(configJson, HoneyArModelConfig.class);
            // The stored path is relative to rootPath, e.g. "brush/pen".
            maskModel.setRelativePath(BRUSH_DIR + "/" + name);
            return maskModel;
        } catch (Exception e) {
            throw new ArResourceException("ar resource illegal", e);
        }
    }

    private void loadModels() {
        try {
            File rootDir = new File(rootPath + "/" + MODEL_DIR);
            String[] fileNames = rootDir.list();
            synchronized (this) {
                for (int i = 0; i < fileNames.length; i++) {
                    String modelName = fileNames[i];
                    if (!"es".equals(modelName)) {
                        try {
                            // The version is read from preferences under the folder name and
                            // defaults to 0, so a model with no stored version loads from
                            // subfolder "0".
                            int resourceVersion = PreferenceUtil.getDefault(modelName, 0);
                            // The return value is not needed here because loadModel stores the
                            // config itself.
                            loadModel(modelName, String.valueOf(resourceVersion));
                        } catch (ArResourceException e) {
                            MDLog.printErrStackTrace("armodel", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AR","ar model resource init failed");
        }

    }

    public HoneyArModelConfig getModelConfig(String id) {
        synchronized (this) {
            return modelConfigs.get(id);
        }
    }

    public HoneyArModelConfig getBrushConfig(String id) {
        synchronized (this) {
            return brushConfigs.get(id);
        }
    }

    public Map<String, HoneyArModelConfig> getModelConfigs() {
        synchronized (this) {
            // Returns the live concurrent map, so entries added later by loadModel show up to the
            // caller.
            return modelConfigs;
        }
    }

    public boolean isReady() {
        synchronized (this) {
            return loaded;
        }
    }

    public static String readFileToString(File file) throws IOException {
        InputStream in = null;
        try {
            if (!file.exists()) {
                // A missing file yields null rather than an exception.
                return null;
            }
            in = new FileInputStream(file);

            int buffersize;
            // The buffer is sized from available() and filled by one read call.
            buffersize = in.available();
            byte[] buffer = new byte[buffersize];
            in.read(buffer);
            return new String(buffer, "UTF-8");
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public HoneyArModelConfig loadModel(String id, String version) throws ArResourceException {
        // With rootPath "/data/ar", id "cup" and version "3", this is "/data/ar/model/cup/3".
        String modelPath = rootPath + File.separator + MODEL_DIR + File.separator + id + File.separator + version;
        String configPath = modelPath + "/manifest.json";
        if (!new File(modelPath).exists() || !new File(configPath).exists()) {
            throw new ArResourceException("ar resource not complete name = " + modelPath);
        }
        try {
            String configJson = readFileToString(new File(configPath));
            HoneyArModelConfig maskModel = JsonUtil.getInstance().fromJson(configJson, HoneyArModelConfig.class);
            maskModel.setRelativePath(MODEL_DIR + "/" + id + File.separator + version);
            // Stored under the id alone, so loading another version of the same model replaces the
            // earlier entry.
            modelConfigs.put(id, maskModel);
            return maskModel;
        } catch (Exception e) {
            throw new ArResourceException("ar resource illegal", e);
        }
    }

    public boolean hasModel(String id) {
        return modelConfigs != null && modelConfigs.containsKey(id);

    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Replaces any previous instance and starts a new background load; true only means the
     * constructor returned, not that loading has finished.
     */
    public synchronized static boolean init(String rootPath) {
        boolean result = false;
        try {
            instance = new ArResourceManager(rootPath);
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static class ArResourceException extends Exception {
        public ArResourceException(String msg) {
            super(msg);
        }

        public ArResourceException(String msg, Exception e) {
            super(msg, e);
        }
    }
}
