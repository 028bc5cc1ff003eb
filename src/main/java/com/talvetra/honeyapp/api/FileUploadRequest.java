/*
 * Uploads one file as the part named file, with type "json", and passes an empty path to the base
 * request.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.FileParam;

import java.io.File;

public class FileUploadRequest extends ApiRequest<ApiBean> {

    public FileUploadRequest(File file) {
        super("");
        mFiles = new FileParam[]{
                new FileParam(file.getName(), file, "file", "json")
        };
    }
}
