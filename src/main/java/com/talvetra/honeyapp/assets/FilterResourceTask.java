/*
 * Installs filter resources, which arrive as zip files copied from assets or downloaded, into
 * light_room_filters/<resourceId>/<version> under the app's resource root. It fills in the
 * ZipResourceTask steps. needsDownload checks and clears that directory, and unzipResource copies
 * the unpacked files into it, then deletes the cache zip and unzip directory and records the
 * version in FeaturePreferences. notifyResult passes success or failure to an optional
 * ZipCacheListener, which is how BatchFetchTask follows each item.
 */
package com.talvetra.honeyapp.assets;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.ZipCache;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.mdlog.MDLog;

import java.io.File;

public class FilterResourceTask extends ZipResourceTask {

    /**
     * version and resourceId name both the install directory and the FeaturePreferences entry
     * written after unpacking.
     */
    private int version = 0;
    private ZipCache.ZipCacheListener listener = null;
    private String resourceId;

    public FilterResourceTask(String remoteUrl, boolean remote, int version, String resourceId) {
        super(remoteUrl, remote);

        this.version = version;
        this.resourceId = resourceId;
    }

    public void setListener(ZipCache.ZipCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean needsDownload() {
        File dir = new File(getResourceDir(true));
        boolean isFileValidate = com.talvetra.honeyapp.foundation.util.FileUtils.isDirSizeValid(dir);

        if(!isFileValidate) {
            // An invalid directory is deleted so the download is installed into an empty location.
            FileUtils.deleteFile(dir);
        }
        return !isFileValidate;
    }

    @Override
    protected void unzipResource() throws Exception {
        super.unzipResource();
        FileUtils.deleteFile(getUnzipDir(remote));
        FileUtils.deleteFile(getZipFile(remote));
        // Example: version 4 is stored as "4" under the key resourceId.
        FeaturePreferences.putString(resourceId, version + "");
    }

    @Override
    protected void notifyResult(final int result) {
        // This is logged at error level for both outcomes.
        MDLog.e(TAG, "notifyResource " + (remote ? remoteUrl : assetsPath) + ", result is " + result);
        if(listener != null) {
            if(result == ZipResourceTask.RESULT_SUCCESS) {
                listener.onReady(remote ? remoteUrl : assetsPath, new File(getResourceDir(remote)));
            } else {
                listener.onFailed(remote ? remoteUrl : assetsPath, new File(getResourceDir(remote)));
            }
        }
    }

    /**
     * The remote flag is not used here. Assets and downloads install to the same
     * light_room_filters/<resourceId>/<version> path under the root from FileUtils.getResourceRootDir, so needsDownload and
     * needsAssetsCopy test one directory.
     */
    @Override
    protected String getResourceDir(boolean remote) {
        // Example: resourceId "f1" and version 4 give <root>/light_room_filters/f1/4.
        String dir  = "light_room_filters" + File.separator + resourceId + File.separator + version;
        dir = FileUtils.getResourceRootDir(DeviceInfoUtil.getAppContext()).getAbsolutePath() + File.separator + dir;

        return dir;
    }
}
