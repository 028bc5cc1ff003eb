/*
 * Uploads a cover image to /upload/photo/index in one piece, with offset 0 and entire 1. The
 * length comes from the caller, not from the file, and each request gets a new 36-character random
 * uuid.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.UploadPhotoIndex;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.FileParam;

import java.io.File;
import java.util.UUID;

/**
 * <p>
 * 上传封面图片
 * Url:/upload/photo/index
 * <p>
 * 上传封面图片
 */
public class UploadPhotoIndexRequest extends ApiRequest<UploadPhotoIndex> {
    /*param
    * length 文件总长度
    * uuid 唯一标识
    * offset 文件偏移量
    * entire 是否最后一包
    * fileblock 文件数据
    * */
    public UploadPhotoIndexRequest(File file, long length, int width, int height) {
        super("/upload/photo/index");
        mParams.put("length", length + "");
        String uuid = UUID.randomUUID().toString();
        mParams.put("uuid", uuid);
        mParams.put("offset", "0");
        mParams.put("entire", "1");
        mParams.put("width", width + "");
        mParams.put("height", height + "");

        String name = file.getName();
        // "jpg_" is replaced by "jpg" in the part name, so "cover.jpg_" is sent as "cover.jpg". An
        // empty name is passed through unchanged.
        if (!TextUtils.isEmpty(name)) {
            name = name.replace("jpg_", "jpg");
        }
        mFiles = new FileParam[]{
                new FileParam(name, file, "fileblock", "image/jpg")
        };
    }


}
