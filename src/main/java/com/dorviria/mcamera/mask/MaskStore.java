/*
 * Builds a mask model from a folder of png files and caches it under the path string it was asked
 * for, through one shared instance with synchronized methods. The first call for a path lists and
 * sorts the folder, separates the preview from the frames, and reads the first frame's size. Later
 * calls return the cached model until clear is called.
 */
package com.dorviria.mcamera.mask;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads sticker masks from their folders: preview.png is the preview, every other png (in name
 * order) a frame of the sticker. Masks are kept by folder path once read.
 */
public class MaskStore {
    private static final String PREVIEW = "preview.png";
    private static final MaskStore INSTANCE = new MaskStore();
    private final Map<String, MaskModel> masks = new HashMap<>();

    public static MaskStore getInstance() {
        return INSTANCE;
    }

    /** The mask in the folder, or null when the folder has no frame image. */
    public synchronized MaskModel getMask(Context context, String folderPath) {
        if (folderPath == null) {
            return null;
        }
        // The key is the path exactly as passed, so two spellings of the same folder are read and
        // cached separately.
        MaskModel cached = masks.get(folderPath);
        if (cached != null) {
            return cached;
        }
        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        // listFiles returns null when the path is not a readable folder. Nothing is cached then,
        // so a later call tries again.
        if (files == null) {
            return null;
        }
        // Sorting by path puts the frames in name order, which sets the animation order.
        Arrays.sort(files);
        List<String> frames = new ArrayList<>();
        MaskModel model = new MaskModel();
        model.setFolderPath(folder.getAbsolutePath());
        for (File file : files) {
            // Takes regular files ending in .png in any letter case. The preview name, however,
            // must match exactly in lower case.
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".png")) {
                continue;
            }
            if (PREVIEW.equals(file.getName())) {
                model.setPreviewPath(file.getAbsolutePath());
            } else {
                frames.add(file.getAbsolutePath());
            }
        }
        // A folder with only a preview, or with no png files, yields null and is not cached.
        if (frames.isEmpty()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so the size is known without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(frames.get(0), options);
        List<Sticker> stickers = new ArrayList<>();
        // All frames go into one sticker, sized by the first frame.
        stickers.add(new Sticker(frames, options.outWidth, options.outHeight));
        model.setStickers(stickers);
        if (model.getPreviewPath() == null) {
            // Without preview.png, the first frame serves as the preview.
            model.setPreviewPath(frames.get(0));
        }
        masks.put(folderPath, model);
        return model;
    }

    public synchronized void clear() {
        masks.clear();
    }
}
