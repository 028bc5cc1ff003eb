/*
 * Plain holder for one mask: its folder and preview paths, an integer type, and its stickers.
 * MaskStore fills it and the sticker layer reads it.
 */
package com.dorviria.mcamera.mask;

import java.util.ArrayList;
import java.util.List;

/** A sticker mask: its folder, its preview image, its stickers and the id it was added under. */
public class MaskModel {
    private String folderPath;
    private String previewPath;
    /**
     * A nonzero value is used by StickerAdjustFilter as the id for this mask; 0 makes it pick a
     * fresh negative id.
     */
    private int modelType;
    private List<Sticker> stickers = new ArrayList<>();

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Stores the list as given, with no copy. A null or empty list makes addHaniSticker ignore the
     * mask.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }
}
