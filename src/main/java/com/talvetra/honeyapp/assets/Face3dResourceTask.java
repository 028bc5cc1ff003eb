/*
 * Installs 3D face resources, which arrive as zip files copied from assets or downloaded, into a
 * directory under the app's resource root. It fills in the ZipResourceTask steps. needsDownload
 * checks the remote install directory. unzipResource copies the unpacked files there, removes the
 * cache copies and records the version under resourceId in FeaturePreferences. notifyResult passes
 * the outcome to an optional ZipCacheListener. Asset installs share one 3dface directory, and
 * remote installs get a directory per type, resource and version.
 */
package com.talvetra.honeyapp.assets;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.ZipCache;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.mdlog.MDLog;

import java.io.File;

public class Face3dResourceTask extends ZipResourceTask {

    public static final String RESOURCE_DIR_NAME = "3dface";

    private int version = 0;
    private ZipCache.ZipCacheListener listener = null;
    private String resourceId;
    /**
     * Chooses the "model" or "brush" subdirectory, and is used only for remote installs.
     */
    private boolean isModel = false;

    public Face3dResourceTask(String remoteUrl, boolean remote, int version, String resourceId, boolean isModel) {
        super(remoteUrl, remote);

        this.version = version;
        this.resourceId = resourceId;
        this.isModel = isModel;
    }

    public void setListener(ZipCache.ZipCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean needsDownload() {
        // Always checks the remote layout, since execute calls needsDownload only on its remote
        // branch.
        File dir = new File(getResourceDir(true));
        boolean isFileValidate = com.talvetra.honeyapp.foundation.util.FileUtils.isDirSizeValid(dir);

        // An invalid directory is deleted so the new download is installed into a fresh location.
        if(!isFileValidate) {
            FileUtils.deleteFile(dir);
        }
        return !isFileValidate;
    }

    @Override
    protected void unzipResource() throws Exception {
        super.unzipResource();
        // The cache zip and unpacked copy are removed only after the copy succeeds; if the copy
        // throws, the base class onFail removes them instead.
        FileUtils.deleteFile(getUnzipDir(remote));
        FileUtils.deleteFile(getZipFile(remote));
        // The version is stored as text, so version 3 is saved as "3" under the key resourceId.
        FeaturePreferences.putString(resourceId, version + "");
    }

    @Override
    protected void notifyResult(final int result) {
        MDLog.e(TAG, "notifyResource " + (remote ? remoteUrl : assetsPath) + ", result is " + result);
        if(listener != null) {
            if(result == ZipResourceTask.RESULT_SUCCESS) {
                // The key is the remote URL or the asset path, whichever the constructor stored.
                listener.onReady(remote ? remoteUrl : assetsPath, new File(getResourceDir(remote)));
            } else {
                listener.onFailed(remote ? remoteUrl : assetsPath, new File(getResourceDir(remote)));
            }
        }
    }

    @Override
    protected String getResourceDir(boolean remote) {
        String dir  = "";
        if(!remote) {
            dir = FileUtils.getResourceRootDir(DeviceInfoUtil.getAppContext()).getAbsolutePath() + File.separator
                    + RESOURCE_DIR_NAME;
        } else {
            // Example: resourceId "abc", version 2 and isModel true give
            // <root>/3dface/model/abc/2.
            String type = isModel? "model" : "brush";
            dir = FileUtils.getResourceRootDir(DeviceInfoUtil.getAppContext()).getAbsolutePath() + File.separator
                    + RESOURCE_DIR_NAME + File.separator + type + File.separator + resourceId + File.separator + version;
        }

        return dir;
    }
}
