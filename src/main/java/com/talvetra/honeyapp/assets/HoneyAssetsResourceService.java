/*
 * IntentService built around a fixed list of asset resource groups; IntentService runs
 * onHandleIntent on its worker thread, and that method loops over the groups.
 * requestAssetsResources lists the file names in one asset directory. If listing throws, it logs
 * the error and returns whatever names it has collected so far.
 */
package com.talvetra.honeyapp.assets;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.annotation.Nullable;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.preferences.AppPreferences;
import com.talvetra.mdlog.MDLog;

import java.util.ArrayList;
import java.util.List;

public class HoneyAssetsResourceService extends IntentService {
    /**
     * These names match the asset directories read by requestAssetsResources and the install
     * folders used by FilterResourceTask and Face3dResourceTask.
     */
    private static final List<String> resourceGroups = new ArrayList<>();

    private static final String TAG = "HoneyAssetsResourceService";

    static {
        resourceGroups.add("light_room_filters");
        resourceGroups.add("3dface");
    }

    public HoneyAssetsResourceService() {
        super("HoneyAssetsResourceService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        for (String s : resourceGroups) {

        }
    }

    /**
     * Returns an empty list rather than null when listing fails, and keeps the order that
     * AssetManager.list returns.
     */
    List<String> requestAssetsResources(String resType) {
        final List<String> resList = new ArrayList<>();
        final int version = AppPreferences.getInt(resType,0);
        try {
            final AssetManager assets = DeviceInfoUtil.getAppContext().getResources().getAssets();
            final String [] fileLists = assets.list(resType);
            for (String fileName : fileLists) {
                resList.add(fileName);
            }
        }catch (Exception e) {
            MDLog.e(TAG,"list assets fail",e);
        }
        return resList;
    }
}
