/*
 * Holds one album's metadata (id, name, path, image counts and where it comes from) for the
 * multi-image picker. It also gives a debug string and a check on the album name that flags
 * screenshot albums.
 */
package com.talvetra.molive.gui.common.view.mulimagepicker;

import com.talvetra.honeyapp.foundation.util.StringUtils;

public class ImageBucketInfo {

    public static final int SOURCE_LOCAL = 1;// 本地图片
    public static final int SOURCE_REMOTE = 2;// 远程

    public String bucketId;
    public String bucketName;
    public int imageCount; //该相册图片数
    public int maxImageId; // 相册最后一张图片的ID
    public int selectedImageCount = 0; // 选中图片的数量
    public String bucketPath;
    /**
     * Starts at -1, which matches neither SOURCE_LOCAL nor SOURCE_REMOTE, until a loader sets it.
     */
    public int source = -1;

    @Override
    public String toString() {
        return "ImageBucketInfo [mBucketId=" + bucketId
                + ", mBucketName=" + bucketName + ", mImageCount="
                + imageCount + ", mMaxImageId=" + maxImageId
                + ", mSelectImgNum=" + selectedImageCount +
                ", mSource="+source+ "]";
    }

    // 是否是截图
    public boolean isScreenshotBucket(){
        // True when the name equals "screenshot" ignoring case, or when the project StringUtils
        // helper matches any of the three other terms against it.
        return StringUtils.equalsIgnoreCase("screenshot",bucketName)
                || StringUtils.contains("截图",bucketName)
                || StringUtils.contains("截屏",bucketName)
                || StringUtils.contains("捕捉",bucketName);
    }

}
