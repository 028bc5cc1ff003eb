/*
 * Turns the share bridge's text, image, link, video and web page requests into QQ SDK calls aimed
 * at QZone, and reports the outcome to a ShareListener. Every share method except shareImage and
 * shareLocalImage ends in shareNews, which fills a Bundle and calls shareToQzone. Image files go
 * through shareLocalImage and shareToQQ instead. The constructor must run first, since it creates
 * the Tencent instance and stores the callback. Results arrive when the host forwards
 * onActivityResult, which hands the data to the SDK with mListener; that listener then relays
 * completion, error or cancel to the static callback.
 */
package com.talvetra.molive.sdkbridge.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.molive.sdkbridge.ShareBridge;
import com.talvetra.molive.share.channel.ShareChannel;
import com.talvetra.molive.share.channel.ShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class QZoneShare extends ShareBridge {
    private static TaggedLogger LOG = new TaggedLogger(QZoneShare.class.getSimpleName());

    /**
     * Static, so one value is shared by every QZoneShare: each constructor replaces it, release on
     * any instance clears it, and the static listener class reads it from here.
     */
    private static ShareListener mShareCallback;
    private Activity mActivity;
    private Tencent mTencent;
    /**
     * The same listener is passed to each share call and to the activity-result handler, so the
     * SDK reports through one object.
     */
    private QZoneShareListener mListener = new QZoneShareListener();

    @Override
    public boolean isAvailable() {
        // Returns true with no check of its own.
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void release() {
        // Drops the activity, the shared callback and the listener; a listener the SDK still holds
        // then finds the callback null and forwards nothing.
        mActivity = null;
        mShareCallback = null;
        mListener = null;
    }

    @Override
    public void reset() {

    }

    public QZoneShare(Activity activity, ShareListener callback) {
        mActivity = activity;
        // Created with the first app ID, and every share call in this class goes through this
        // instance.
        mTencent = Tencent.createInstance(QqAppConfig.APP_ID_FIRST, activity);
        mShareCallback = callback;
        LOG.log("QZoneShare mShareCallback:" + mShareCallback);
    }

    @Override
    public void shareText(String text, ShareChannel shareChannel) {
        super.shareText(text, shareChannel);
        // The text becomes the title, while target URL and image are empty, so no image list is
        // added and the summary is a single space.
        shareNews(text, "", "", "");
    }

    @Override
    public void shareImage(File image, String extraMsg, ShareChannel shareChannel) {
        super.shareImage(image, extraMsg, shareChannel);
        // The file goes out as a local-image share.
        shareLocalImage(image.getAbsolutePath(), extraMsg, "", extraMsg, shareChannel);
    }

    @Override
    public void shareImageUrl(String imageUrl, String extraMsg, ShareChannel shareChannel) {
        super.shareImageUrl(imageUrl, extraMsg, shareChannel);
        // The image URL serves as both the link target and the one preview image, with extraMsg as
        // the title and a blank summary.
        shareNews(extraMsg, imageUrl, imageUrl, "");
    }

    @Override
    public void shareVideo(String url, String title, String desc,
                  String topic, String content, String picUrl, ShareChannel shareChannel) {
        super.shareVideo(url, title, desc, topic,
                content, picUrl, shareChannel);
        // One QZone request is sent. It carries desc as its summary when a title is given, and
        // a blank summary otherwise.
        String new_url = url;
        // Share, titled with the first non-empty text
        if (StringUtils.isNotEmpty((CharSequence) title)) {
            shareNews(title, new_url, picUrl, desc);
        } else if (StringUtils.isNotEmpty((CharSequence) desc)) {
            // With an empty title, desc "d" and content "c", the share is titled "d". The fixed
            // text is used only when all three are empty.
            shareNews(desc, new_url, picUrl, "");
        } else if (StringUtils.isNotEmpty((CharSequence) content)) {
            // Content is the third choice, reached only when both title and desc are empty.
            shareNews(content, new_url, picUrl, "");
        } else {
            // Fixed fallback title, used when no caller text is present.
            shareNews("分享来自示例应用的视频", new_url, picUrl, "");
        }
    }

    @Override
    public void shareLink(String url, String title, String desc, String topic,
                  String content, String picUrl, ShareChannel shareChannel) {
        super.shareLink(url, title, desc, topic,
                content, picUrl, shareChannel);
        // Title, link, preview image and desc pass straight to shareNews, where an empty title or
        // desc is replaced by a space.
        shareNews(title, url, picUrl, desc);
    }


    @Override
    public void shareWebPageWithThumb(String url, String title, String desc, String topic,
                  String content, File thumbImage, ShareChannel shareChannel) {
        super.shareWebPageWithThumb(url, title, desc, topic,
                content, thumbImage, shareChannel);
        // Sent with an empty image URL, so the request carries only title, link and summary.
        shareNews(title, url, "", desc);
    }

    @Override
    public void shareWebPage(String url, String title, String desc, String topic,
                  String content, String picUrl, ShareChannel shareChannel) {
        super.shareWebPage(url, title, desc, topic,
                content, picUrl, shareChannel);
        String new_url = url;
        // Same mapping as shareLink.
        shareNews(title, new_url, picUrl, desc);
    }

    @Override
    public void shareLocalImage(final String imagePath, final String title,
                  final String targetUrl, final String desc, ShareChannel shareChannel) {
        final Bundle params = new Bundle();
        // The request type and flag values are handed to the SDK as given, and the bundle holds
        // only the local path and an app name.
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imagePath);
        // The app name is chosen by AppManager's primary-app check.
        params.putString("appName", AppManager.getInstance().isPrimaryApp() ? "示例主应用" : "示例应用");
        params.putInt("cflag", 1);

        LOG.log("shareLocalToQzone  shareLocalImage title:" + title);
        LOG.log("shareLocalToQzone shareLocalImage desc:" + desc);
        LOG.log("shareLocalToQzone shareLocalImage filepath:" + imagePath);

        // Unlike shareNews, this goes through shareToQQ, using the same listener.
        mTencent.shareToQQ(mActivity, params, mListener);
    }

    private void shareNews(String title, final String targetUrl, final String imgUrl, final String desc) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // A null or empty title becomes one space. For example, shareText("") sends title " " and
        // summary " ".
        if (TextUtils.isEmpty(title)) {
            title = " ";
        }
        params.putString("title", title);

        if (!TextUtils.isEmpty(desc)) {
            params.putString("summary", desc);
        } else {
            params.putString("summary", " ");
        }
        params.putString("targetUrl", targetUrl);

        // The image key is set only for a non-empty URL, and then as a list holding just that one
        // URL.
        if (!TextUtils.isEmpty(imgUrl)) {
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(imgUrl);
            params.putStringArrayList("imageUrl", imageUrls); //图片链接ArrayList
        }

        LOG.log("shareToQzone title:" + title);
        LOG.log("shareToQzone desc:" + desc);
        LOG.log("shareToQzone targetUrl:" + targetUrl);
        LOG.log("shareToQzone imgUrl:" + imgUrl);

        // The SDK reports the outcome of this call to mListener.
        mTencent.shareToQzone(mActivity, params, mListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here so the SDK can parse them and call
        // mListener.
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent data) {

    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.log("QZoneShare handleActivityResult");
        // Passes the result to the SDK's static handler with mListener as the target.
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
    }

    /**
     * A static nested class holds no reference to a QZoneShare, so it reaches the callback only
     * through the static field; each method does nothing when that field is null.
     */
    private static class QZoneShareListener implements IUiListener {
        public void onComplete(Object o) {
            if (mShareCallback != null) {
                LOG.log("QZoneShare BaseUiListener: onComplete");
                mShareCallback.onSuccess();
            }
        }

        /**
         * The UiError details are not passed on; the callback learns only that the share failed.
         */
        public void onError(UiError e) {
            if (mShareCallback != null) {
                LOG.log("QZoneShare BaseUiListener: shareFailed");
                mShareCallback.onFailure();
            }
        }

        public void onCancel() {
            if (mShareCallback != null) {
                LOG.log("QZoneShare BaseUiListener: shareCancel");
                mShareCallback.onCancel();
            }
        }

    }
}
