/*
 * Loads AR asset descriptors from a directory on storage and keeps them in two lookup tables keyed
 * by folder name. The static init call builds the single instance once; its constructor scans the
 * model subfolder and then the brush subfolder, parses each entry's manifest.json into an
 * ArModelConfig and stores it. Callers then look entries up through getInstance, which returns
 * null until init has succeeded.
 */
package com.dorviria.mcamera.arcore.common;

import android.util.Log;

import com.dorviria.mcamera.arcore.model.common.ArModelConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 创建AR实体的工厂
 * 目前支持brush/model两种实体的创建
 *
 */
public class ArModelFactory {

    /**
     * Subfolder names under esPath; they also prefix each config's relative path, so a brush
     * folder named "pen" gets "brush/pen".
     */
    public static final String BRUSH_FOLDER = "brush";
    public static final String MODEL_FOLDER = "model";


    /**
     * Set only by init and never replaced, so a second init call with another path keeps the first
     * path.
     */
    private static ArModelFactory INSTANCE;

    /**
     * Keyed by the entry's folder name; entries that fail to load are logged and left out, so
     * looking them up yields null.
     */
    private Map<String, ArModelConfig> modelMap = new ConcurrentHashMap<>();
    private Map<String, ArModelConfig> brushMap = new ConcurrentHashMap<>();

    // 是否初始化完成
    private boolean isModelInitialed = false;
    private boolean isBrushInitialed = false;
    private String esPath;

    /**
     * Models are loaded before brushes, and each loader catches its own failures, so a problem in
     * one folder does not stop the other.
     */
    private ArModelFactory(String esPath) throws ArModeException {
        this.esPath = esPath;
        initModels();
        initBrushes();
    }


    public static synchronized ArModelFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Fills brushMap from every subfolder of esPath/brush. If that folder is missing, list()
     * returns null, the loop throws, the outer catch logs it, and the map stays empty with the
     * flag still false.
     */
    private void initBrushes() {
        try {
            File file = new File(esPath + "/" + BRUSH_FOLDER);
            String[] files = file.list();
            synchronized (ArModelFactory.class) {
                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i];
                    // An entry named "es" is skipped, so it never becomes a brush.
                    if (!"es".equals(fileName)) {
                        try {
                            brushMap.put(fileName, initBrush(fileName));
                        } catch (ArModeException e) {
                            Log.e("ArModel", fileName + "init failed", e);
                        }
                    }
                }
                // Set once the whole folder has been walked, even if some entries failed.
                isBrushInitialed = true;
            }
        } catch (Exception e) {
            Log.e("AR", "ar brush resource init failed");
        }
    }

    /**
     * Builds the config for one brush folder. Both the folder and its manifest.json must exist,
     * otherwise "not complete" is thrown; a read or parse error becomes "illegal" with the cause
     * attached. The stored relative path leaves out esPath, e.g. "brush/pen".
     */
    private ArModelConfig initBrush(String brushName) throws ArModeException {
        String relativePath = esPath + "/" + BRUSH_FOLDER + "/" + brushName;
        String jsonFilePath = relativePath + "/manifest.json";
        File relativeFile = new File(relativePath);
        File jsonFile = new File(jsonFilePath);
        if (relativeFile.exists() && jsonFile.exists()) {
            String jsonStr = null;
            try {
                jsonStr = readStr(jsonFile);
                ArModelConfig maskModel = ArJsonUtils.getInstance().fromJson(jsonStr, ArModelConfig.class);
                maskModel.setRelativePath(BRUSH_FOLDER + "/" + brushName);
                return maskModel;
            } catch (Exception e) {
                throw new ArModeException("ar resource illegal", e);
            }
        } else {
            throw new ArModeException("ar resource not complete");
        }
    }

    /**
     * Same scan as initBrushes, over esPath/model into modelMap via initMaskMode.
     */
    private void initModels() {
        try {
            File file = new File(esPath + "/" + MODEL_FOLDER);
            String[] files = file.list();
            synchronized (ArModelFactory.class) {
                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i];
                    if (!"es".equals(fileName)) {
                        try {
                            modelMap.put(fileName, initMaskMode(fileName));
                        } catch (ArModeException e) {
                            Log.e("ArModel", fileName + "init failed", e);
                        }
                    }
                }
                isModelInitialed = true;
            }
        } catch (Exception e) {
            Log.e("AR", "ar model resource init failed");
        }
    }

    /**
     * Returns null for a name that was never loaded or failed to parse.
     */
    public synchronized ArModelConfig getMaskMode(String arModelName) {
        return modelMap.get(arModelName);
    }

    public synchronized ArModelConfig getBrushModel(String arModelName) {
        return brushMap.get(arModelName);
    }

    /**
     * Callers get the map field itself, so changes they make show up in later lookups.
     */
    public synchronized Map<String, ArModelConfig> getModelMap() {
        return modelMap;
    }

    /**
     * True once the model folder has been walked, even if every entry failed; stays false if
     * listing the folder threw.
     */
    public synchronized boolean isModelInitialed() {
        return isModelInitialed;
    }

    /**
     * Raised for a single asset entry; the folder scans catch it per entry and log it.
     */
    public static class ArModeException extends Exception {
        public ArModeException(String message) {
            super(message);
        }

        public ArModeException(String message, Exception e) {
            super(message, e);
        }
    }

    /**
     * 读取json文件
     */
    public static String readStr(File file) throws IOException {
        // A missing file yields null rather than an exception; both manifest loaders check
        // existence before calling.
        if (!file.exists())
            return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int buffersize = in.available();
            byte[] buffer = new byte[buffersize];
            in.read(buffer);
            return new String(buffer, "UTF-8");
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Model counterpart of initBrush with the same checks and exceptions; the relative path
     * becomes "model/" plus the folder name.
     */
    private ArModelConfig initMaskMode(String metaId) throws ArModeException {
        String relativePath = esPath + "/" + MODEL_FOLDER + "/" + metaId;
        String jsonFilePath = relativePath + "/manifest.json";
        File relativeFile = new File(relativePath);
        File jsonFile = new File(jsonFilePath);
        if (relativeFile.exists() && jsonFile.exists()) {
            String jsonStr = null;
            try {
                jsonStr = readStr(jsonFile);
                ArModelConfig maskModel = ArJsonUtils.getInstance().fromJson(jsonStr, ArModelConfig.class);
                maskModel.setRelativePath(MODEL_FOLDER + "/" + metaId);
                return maskModel;
            } catch (Exception e) {
                throw new ArModeException("ar resource illegal", e);
            }
        } else {
            throw new ArModeException("ar resource not complete");
        }
    }

    public String getEsPath() {
        return esPath;
    }

    /**
     * Creates the instance only on the first call; later calls keep it and return true whatever
     * path they pass. Returns false only if construction throws.
     */
    public static synchronized boolean init(String esPath) {
        try {
            if (INSTANCE == null) {
                INSTANCE = new ArModelFactory(esPath);
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }
}
