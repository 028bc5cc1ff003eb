/*
 * Mutable entry for one grid tile, either a photo or the camera tile.
 */
package com.talvetra.molive.gui.common.view.mulimagepicker;

public class PhotoItem {

    public String displayName = null;
    public int mediaId = -1;

    public String imagePath = null; // 图片路径
    public boolean selected = false;
    /**
     * Starts at -1, which matches neither TYPE_IMAGE nor TYPE_CAMERA.
     */
    public int mediaType = -1;
    public boolean isCameraItem = false;    // 摄像item

    public final static int TYPE_IMAGE = 1;

    public final static int TYPE_CAMERA = 2;
}
