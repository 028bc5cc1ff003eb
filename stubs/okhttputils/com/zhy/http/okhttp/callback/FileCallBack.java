// Stand-in for the okhttputils wrapper (FileCallBack), under the names its callers use.
package com.zhy.http.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/** Writes the body to a file, reporting progress. */
public abstract class FileCallBack extends Callback<File> {

    private final File destFile;

    public FileCallBack(String destFileDir, String destFileName) {
        this(new File(destFileDir, destFileName));
    }

    public FileCallBack(File destFile) {
        this.destFile = destFile;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        final long total = response.body().contentLength();
        File dir = destFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        byte[] buf = new byte[8192];
        long sum = 0;
        try (InputStream is = response.body().byteStream();
             FileOutputStream fos = new FileOutputStream(destFile)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                final float progress = total > 0 ? sum * 1f / total : 0f;
                com.zhy.http.okhttp.request.RequestCall.post(() -> inProgress(progress));
            }
            fos.flush();
        }
        return destFile;
    }
}
