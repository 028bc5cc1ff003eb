/*
 * Reports a video share to /share/video/index, sending the video id, the src string and, with the
 * three-argument constructor, a log id.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.ShareVideoIndex;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 分享
 * Url:/share/video/index
 * <p>
 * 分享
 */
public class ShareVideoIndexRequest extends ApiRequest<ShareVideoIndex> {
    /**
     * These are fixed platform identifier strings exposed to callers.
     */
    public static final String PLATFORM_WX_TIMELINE = "wx_timeline";
    public static final String PLATFORM_WX_FRIEND = "wx_friend";
    public static final String PLATFORM_WEIBO = "weibo";
    public static final String PLATFORM_QQ = "qq";
    public static final String PLATFORM_QZONE = "qzone";
    public static final String PLATFORM_SAFIRI = "safiri";
    public static final String PLATFORM_PARTNER = "momo";
    public static final String PLATFORM_PARTNER_FEED = "momofeed";

    public ShareVideoIndexRequest(String videoid, String src) {
        super("/share/video/index");
        mParams.put("videoid", videoid);
        mParams.put("src", src);
    }

    public ShareVideoIndexRequest(String videoid, String src, String logid) {
        super("/share/video/index");
        mParams.put("videoid", videoid);
        mParams.put("src", src);

        //日志统计，分享结果上报
        if (!TextUtils.isEmpty(logid)) {
            mParams.put("logid", logid);
        }
    }


}
