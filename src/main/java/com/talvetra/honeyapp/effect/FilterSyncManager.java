/*
 * Syncs filter resources from the server, only while on Wi-Fi, as a chain of two tasks. The first
 * task fetches the filter list. Its action turns each entry that has a URL into a ResourceInfo for
 * the batch download, and saves the list as JSON under index_filter_cache. The second task
 * downloads those resources. Its action reloads the preset filters in FilterManager and posts a
 * PresetEvent.
 */
package com.talvetra.honeyapp.effect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.EffectFilterTypeRequest;
import com.talvetra.honeyapp.api.beans.EffectFilterEntity;
import com.talvetra.honeyapp.assets.AssetsListTask;
import com.talvetra.honeyapp.assets.BatchFetchTask;
import com.talvetra.honeyapp.assets.ResourceInfo;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.PresetEvent;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.honeyapp.task.chain.TaskChainFactory;
import com.talvetra.mdlog.MDLog;

import java.util.ArrayList;
import java.util.List;

public class FilterSyncManager {

    /**
     * A lazy holder: the single instance is built on the first getInstance call, and the private
     * constructor allows no other instance.
     */
    private static class InstanceHolder {
        public static FilterSyncManager INSTANCE = new FilterSyncManager();
    }

    public static FilterSyncManager getInstance() {
        return FilterSyncManager.InstanceHolder.INSTANCE;
    }

    private final int retryLimit = 3;

    TaggedLogger log;


    private int pendingCount;

    private int completedCount;

    private Object syncLock;

    private FilterSyncManager() {
        log = new TaggedLogger(this);
        pendingCount = 0;
        completedCount = 0;
        syncLock = new Object();
    }

    /**
     * Each call builds a new task chain, so overlapping calls run separate syncs.
     */
    public void refresh() {
        this.syncRemoteFilters();

    }

    private void syncRemoteFilters() {
        // Without Wi-Fi, nothing runs and no event is posted.
        if (DeviceInfoUtil.isWifiConnected()) {
            MDLog.i("RESOURCE=====", "start build remote task");

            final AssetsListTask<EffectFilterEntity> remoteListTask = new AssetsListTask<>(new EffectFilterTypeRequest()
                    .holdBy(null));
            final BatchFetchTask remoteLoadTask = new BatchFetchTask();

            TaskChainFactory.createErrorChain()
                    .addTask(remoteListTask)
                    .addAction(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after remoteListTask. A null bean leaves remoteLoadTask without
                            // infos and saves nothing.
                            EffectFilterEntity bean = remoteListTask.getResult().getData();
                            if (bean != null) {
                                MDLog.i("RESOURCE=====", "remote filter list ok, size is " + bean.getData().getFilters().size());
                                List<ResourceInfo> infos = new ArrayList<ResourceInfo>();
                                for (EffectFilterEntity.DataBean.FiltersBean fl : bean.getData().getFilters()) {
                                    if (!TextUtils.isEmpty(fl.getResourceURL())) {
                                        // Integer.valueOf throws on a non-numeric version, which
                                        // ends this action before setInfos is called.
                                        ResourceInfo info = new ResourceInfo(fl.getResourceURL(), fl.getId(), Integer.valueOf(fl.getVersion()), true);
                                        infos.add(info);
                                    }
                                }
                                // The infos must be set here, before remoteLoadTask runs, because
                                // the batch task is constructed without them.
                                remoteLoadTask.setInfos(infos);
                                // The whole entity is stored as JSON, not just the ResourceInfo
                                // list built from it.
                                FeaturePreferences.putString("index_filter_cache", new Gson().toJson(bean));
                            }
                        }
                    }).endTask()

                    .addTask(remoteLoadTask)
                    .addAction(new Runnable() {
                        @Override
                        public void run() {
                            // The logged count is read before loadPresetFilters, so it shows the
                            // filter set as it was before the reload.
                            MDLog.i("RESOURCE=====", "remote filter all finished, filter size is " + FilterManager.getInstance().getPresetFilters(DeviceInfoUtil.getAppContext()).size() + ", dispatch event");
                            FilterManager.getInstance().loadPresetFilters(DeviceInfoUtil.getAppContext());
                            // Posted after the reload, so receivers of the event see the updated
                            // preset filters.
                            SystemEventPoster.postEvent(new PresetEvent(false));
                        }
                    })
                    .endTask()
                    .start();
        }
    }

}
