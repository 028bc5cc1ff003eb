package com.talvetra.honeyapp.api.request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One file part of a multipart request: the form field name, the file name sent, and the content,
 * given as a file or as bytes (written to a temporary file when first read).
 */
public class FileParam {

    private final String fileName;
    private File file;
    private final byte[] data;
    private final String paramName;
    private final String mimeType;

    public FileParam(String fileName, File file, String paramName, String mimeType) {
        this.fileName = fileName;
        this.file = file;
        this.data = null;
        this.paramName = paramName;
        this.mimeType = mimeType;
    }

    public FileParam(String fileName, byte[] data, String paramName, String mimeType) {
        this.fileName = fileName;
        this.data = data;
        this.paramName = paramName;
        this.mimeType = mimeType;
    }

    public String getName() {
        return paramName;
    }

    public String getParamName() {
        return paramName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public synchronized File getFile() {
        if (file == null && data != null) {
            try {
                File temp = File.createTempFile("part", ".tmp");
                temp.deleteOnExit();
                try (FileOutputStream out = new FileOutputStream(temp)) {
                    out.write(data);
                }
                file = temp;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return file;
    }
}
