/*
 * Uploads a video cover image to /upload/video/cover in one piece, with offset 0 and entire 1. The
 * uuid comes from the caller as video_uuid instead of being generated. runSample shows the call
 * order: construct the request, bind a life holder, then start it with a callback.
 */
package com.talvetra.honeyapp.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.UploadVideoCover;
import com.talvetra.honeyapp.api.request.FileParam;
import com.talvetra.honeyapp.api.request.HttpRequest;
import com.talvetra.honeyapp.api.request.SimpleApiCallback;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;

import java.io.File;

/**
 * <p>
 * 上传视频封面
 * Url:/upload/video/cover
 * <p>
 * 上传视频封面
 */
public class UploadVideoCoverRequest extends HttpRequest<UploadVideoCover> {

    public UploadVideoCoverRequest(@NonNull File file, String video_uuid) {
        super("/upload/video/cover");
        // File.length() returns 0 for a file that does not exist, so the length parameter would
        // then be "0".
        params.put("length", file.length() + "");
        params.put("uuid", video_uuid);
        params.put("offset", "0");
        params.put("entire", "1");

        String name = file.getName();
        // "jpg_" becomes "jpg" in the part name; for example, "frame.jpg_" is sent as "frame.jpg".
        if (!TextUtils.isEmpty(name)) {
            name = name.replace("jpg_", "jpg");
        }
        parts = new FileParam[]{
                new FileParam(name, file, "fileblock", "image/jpg")
        };
    }


    /**
     * bindLifeHolder is called before start. Every override in this callback only forwards to the
     * SimpleApiCallback version, including onProgress.
     */
    public void runSample() {
        File file = new File("path");

        new UploadVideoCoverRequest(file, "asdfasdfasdf")
                .bindLifeHolder((LifeHolderOwner) null)
                .start(new SimpleApiCallback<UploadVideoCover>() {


                    @Override
                    public void onSuccess(UploadVideoCover bean) {
                        super.onSuccess(bean);
                    }

                    @Override
                    public void onError(int ec, String em) {
                        super.onError(ec, em);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onProgress(float progress) {
                        super.onProgress(progress);
                    }
                });
    }


}
