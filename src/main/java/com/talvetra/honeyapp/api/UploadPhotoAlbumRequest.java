/*
 * Uploads an image to /upload/photo/album in one piece, with offset 0 and entire 1. It sends the
 * caller's length rather than the file's measured size, along with width, height and a new random
 * uuid that keeps its dashes.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.UploadPhotoAlbum;
import com.talvetra.honeyapp.api.request.FileParam;
import com.talvetra.honeyapp.api.request.HttpRequest;

import java.io.File;
import java.util.UUID;

public class UploadPhotoAlbumRequest extends HttpRequest<UploadPhotoAlbum> {
    /*
    * length 文件总长度
    * uuid 唯一标识
    * offset 文件偏移量
    * entire 是否最后一包
    * fileblock 文件数据
    * */
    public UploadPhotoAlbumRequest(File file, long length, int width, int height) {
        super("/upload/photo/album");
        params.put("length", length + "");
        params.put("uuid", UUID.randomUUID().toString());
        params.put("offset", "0");
        params.put("entire", "1");
        params.put("width", width + "");
        params.put("height", height + "");

        String name = file.getName();
        // Only "jpg_" is rewritten: "cover.jpg_" becomes "cover.jpg", while "a.jpg_x" becomes
        // "a.jpgx".
        if (!TextUtils.isEmpty(name)) {
            name = name.replace("jpg_", "jpg");
        }
        parts = new FileParam[]{
                new FileParam(name, file, "fileblock", "image/jpg")
        };
    }


}
