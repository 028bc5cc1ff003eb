/*
 * Image payload for sharing, held either as bytes or as a local file path and parcelled as both.
 * Setting bytes normally writes them to a timestamped temp file under external storage and keeps
 * only the path, so imageData is null after setImageData succeeds. checkArgs requires bytes or a
 * path, caps each at 10 MiB and requires any given path to exist.
 */
package com.talvetra.momo.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.momo.sdk.utils.MLog;
import com.talvetra.momo.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片对象
 */
public class MomoImageObject extends MomoBaseObject {

    protected byte[] imageData; // 图片数据二进制

    protected String imagePath; // 本地图片路径

    /**
     * Defaults to true, so setImageData moves the bytes into a file unless this is switched off.
     */
    protected boolean saveToTempFile = true;// 是否存到临时文件

    /**
     * Reads fields in the same order writeToParcel writes them: superclass fields, then bytes,
     * then path.
     */
    public MomoImageObject(Parcel source) {
        super(source);
        imageData = source.createByteArray();
        imagePath = source.readString();
    }

    public static final Parcelable.Creator CREATOR = new MomoImageObjectCreator();

    public MomoImageObject() {

        imagePath = "";
        imageData = new byte[0];
    }

    /**
     * Compresses the bitmap to JPEG at quality 80 and stores it through setImageData, so it
     * normally ends up as a temp file path; an empty result keeps the empty defaults.
     */
    public MomoImageObject(Bitmap image) {
        this();
        byte[] data = null;
        try {
            ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 80, bmpStream);
            data = bmpStream.toByteArray();
            bmpStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (data != null && data.length > 0) {
            this.setImageData(data);
        }
    }

    /**
     * Does not call this(), so imageData stays null and only the given path is set.
     */
    public MomoImageObject(String imagePath) {
        this.imagePath = imagePath;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imagedata) {

        this.imageData = imagedata;
        // With saving switched off, the bytes stay in memory and imagePath is left unchanged.
        if (!saveToTempFile) {
            return;
        }

        try {
            String MEDIA_PATH = Environment.getExternalStorageDirectory() + "/talvetra/openapi/image";
            // The file is named after the current time in milliseconds.
            String imageName = "share_img_temp_" + System.currentTimeMillis();
            File destDir = new File(MEDIA_PATH);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            File imageFile = new File(destDir, imageName);
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                fos.write(imagedata);
                fos.flush();
            }
            // The path is set and the bytes dropped only after the write succeeds; on any
            // exception the bytes are kept and the error is only printed.
            this.imagePath = MEDIA_PATH + "/" + imageName;
            this.imageData = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getObjectType() {
        return 1;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    protected final boolean checkArgs() {

        // 判断参数有效性
        if (((imageData == null) || (imageData.length == 0))
                && StringUtils.isEmpty(imagePath)) {
            MLog.e("ImageObject-checkArgs fail, all arguments are null");
            return false;
        }

        // 10485760 bytes is 10 MiB (10 × 1024 × 1024), and the file check below uses the same cap.
        if ((imageData != null)
                && (imageData.length > 10485760)) {
            MLog.e("ImageObject-checkArgs fail, content is too large");
            return false;
        }

        if ((imagePath != null)
                && (imagePath.length() > 10240)) {
            MLog.e("ImageObject0checkArgs fail, path is invalid");
            return false;
        }
        // 图片大小
        if (!StringUtils.isEmpty(imagePath)) {
            // A path that names no existing file fails even when bytes are present.
            File tempFile = new File(imagePath);
            if (!tempFile.exists()
                    || tempFile.length() > 10485760L) {
                MLog.e("ImageObject-checkArgs fail, image content is too large");
                return false;
            }
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(imageData);
        dest.writeString(imagePath);
    }

    public byte[] getThumbData() {
        return thumbData;
    }

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }
}
