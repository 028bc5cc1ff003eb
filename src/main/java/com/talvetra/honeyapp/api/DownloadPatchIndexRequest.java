/*
 * Asks /download/patch/index for patch information, describing the app and device by base version,
 * patch build number, OS version, model and channel. Each of the first four values is appended to
 * "" to turn it into text, while channel is the device uuid as returned.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.DownloadPatchIndex;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 下载补丁信息
 * Url:/download/patch/index
 * <p>
 * 下载补丁信息
 */
public class DownloadPatchIndexRequest extends ApiRequest<DownloadPatchIndex> {
    public DownloadPatchIndexRequest() {
        super("/download/patch/index");
        mParams.put("base_version", DeviceInfoUtil.getVersionCode() + "");
        mParams.put("patch_version", DeviceInfoUtil.getAppBuildNumber() + "");
        mParams.put("rom", DeviceInfoUtil.getOsVersion() + "");
        mParams.put("model", DeviceInfoUtil.getDeviceModel() + "");
        mParams.put("channel", DeviceInfoUtil.getDeviceUuid());
    }


}
