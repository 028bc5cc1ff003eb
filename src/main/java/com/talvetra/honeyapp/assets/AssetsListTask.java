/*
 * Lists resources either from a directory in the app's assets or through an API request, and
 * returns them as an AssetsListResult for the task chain. execute hands off to loadAssets, which
 * first runs the base task's execute and then picks a branch. The asset branch collects file names
 * synchronously and sets SUCCEED itself. The request branch posts the request, lets the callbacks
 * fill result and set stateHolder's state, and then calls waitForFinish. The result field is
 * shared between loadAssets, the callbacks and the two getters.
 */
package com.talvetra.honeyapp.assets;

import android.content.res.AssetManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.honeyapp.task.chain.TaskResult;
import com.talvetra.mdlog.MDLog;

import java.util.ArrayList;
import java.util.List;

public class AssetsListTask<T extends ApiBean> extends BaseLoadTask {

    /**
     * Each constructor sets only one of assetsDir and apiRequest, and the other stays null.
     */
    private String assetsDir;
    private ApiRequest<T> apiRequest;


    private AssetsListResult result;

    @Override
    @Nullable
    public TaskResult getTaskResult() {
        return getResult();
    }

    @Override
    public TaskResult execute() throws Exception {
        return loadAssets();
    }

    public AssetsListTask(String dir) {
        this.assetsDir = dir;
    }

    public AssetsListTask(ApiRequest<T> apiRequest) {
        this.apiRequest = apiRequest;
    }

    public AssetsListResult loadAssets() throws Exception {
        super.execute();
        MDLog.i("RESOURCE===","list task start");
        // TextUtils.isEmpty treats null like an empty string, so a task built with the ApiRequest
        // constructor takes the request branch.
        if (!TextUtils.isEmpty(assetsDir)) {
            final AssetManager assets = DeviceInfoUtil.getAppContext().getAssets();
            // false marks an asset listing, so only urls is filled and getData returns null.
            result = new AssetsListResult(false);
            List<String> urlList = new ArrayList<>();
            // AssetManager.list gives names relative to assetsDir, so a directory "filters"
            // holding a.zip yields "a.zip", not "filters/a.zip".
            for (String asset : assets.list(assetsDir)) {
                urlList.add(asset);
            }
            result.setUrls(urlList);
            stateHolder.setState(TaskState.SUCCEED);
        } else {
            MDLog.i("RESOURCE===","apiRequest start");
            // result is created only in onSuccess, so after onError it keeps its earlier value,
            // which is null on a fresh task.
            apiRequest.post(new ApiCallback<T>() {
                @Override
                public void onSuccess(T bean) {
                    super.onSuccess(bean);
                    result = new AssetsListResult(true);
                    result.setBean(bean);
                    stateHolder.setState(TaskState.SUCCEED);
                }

                @Override
                public void onError(int errorCode, String message) {
                    super.onError(errorCode, message);
                    stateHolder.setState(TaskState.FAIL);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    stateHolder.setState(TaskState.CANCEL);
                }
            });
            waitForFinish();
        }
        return result;
    }

    @Override
    public void stop() {
        if (apiRequest != null) {
            apiRequest.cancel();
        }
    }

    @Override
    public boolean cancel() {
        if (apiRequest != null) {
            apiRequest.cancel();
        }
        return true;
    }

    @Override
    public float getProgress() {
        return 0;
    }

    @Nullable
    public AssetsListResult getResult() {
        return result;
    }

    /**
     * Inner rather than static so it can use the task's type parameter T; fromApi says whether
     * bean or urls was filled.
     */
    public class AssetsListResult implements TaskResult {
        boolean fromApi = false;

        public AssetsListResult(boolean fromApi) {
            this.fromApi = fromApi;
        }

        List<String> urls;
        T bean;

        public List<String> getItems() {
            return urls;
        }

        public void setUrls(List<String> urls) {
            this.urls = urls;
        }

        public T getData() {
            return bean;
        }

        public void setBean(T bean) {
            this.bean = bean;
        }
    }
}
