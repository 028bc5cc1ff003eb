/*
 * Maps the share bridge's requests onto QQ SDK shareToQQ calls and reports the result to a
 * ShareListener. Every share method except the image-file ones ends in shareNews, which builds a
 * Bundle holding title, link, summary, app name and image URL; image files go through
 * shareLocalImage. Both paths return early when the activity is null or finishing. The constructor
 * creates the Tencent instance and stores the static callback, and the host must then forward
 * onActivityResult so the SDK can report through mListener.
 */
package com.talvetra.molive.sdkbridge.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.molive.sdkbridge.ShareBridge;
import com.talvetra.molive.share.channel.ShareChannel;
import com.talvetra.molive.share.channel.ShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class QqShare extends ShareBridge {

    private static TaggedLogger LOG = new TaggedLogger(QqShare.class.getSimpleName());

    /**
     * Static and shared by every QqShare: a new instance replaces it, release on any instance
     * clears it, and the static listener reads it here.
     */
    private static ShareListener mShareCallback;
    private Activity mActivity;
    private Tencent mTencent;
    /**
     * Used for both share calls and activity results, so every outcome reaches the same object.
     */
    private QqShareListener mListener = new QqShareListener();

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void release() {
        // After this, the SDK may still hold a listener, but it sees a null callback and forwards
        // nothing.
        mActivity = null;
        mShareCallback = null;
        mListener = null;
    }

    @Override
    public void reset() {

    }

    public QqShare(Activity activity, ShareListener callback) {
        mActivity = activity;
        // With a null or finishing activity, neither mTencent nor the callback is set; later share
        // calls stop at the same test on mActivity before touching mTencent.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mTencent = Tencent.createInstance(QqAppConfig.APP_ID_FIRST, activity);
        mShareCallback = callback;
        LOG.log("QQShare mShareCallback:" + mShareCallback);
    }

    @Override
    public void shareText(String text, ShareChannel shareChannel) {
        super.shareText(text, shareChannel);
        // The text is the title, with an empty link and image and a blank summary.
        shareNews(text, "", "", "");
    }

    @Override
    public void shareImage(File image, String extraMsg, ShareChannel shareChannel) {
        super.shareImage(image, extraMsg, shareChannel);
        // The file goes to QQ as a local-image share.
        shareLocalImage(image.getAbsolutePath(), extraMsg, "", extraMsg, shareChannel);

    }

    @Override
    public void shareImageUrl(String imageUrl, String extraMsg, ShareChannel shareChannel) {
        super.shareImageUrl(imageUrl, extraMsg, shareChannel);
        // The image URL is both target and preview image, extraMsg is the title, and the summary
        // is blank.
        shareNews(extraMsg, imageUrl, imageUrl, "");
    }

    @Override
    public void shareVideo(String url, String title, String desc, String topic, String content, String picUrl, ShareChannel shareChannel) {
        super.shareVideo(url, title, desc, topic, content, picUrl, shareChannel);
        String new_url = url;
        // There is no fallback title here, unlike in QZoneShare: an empty title goes out as a
        // single space.
        shareNews(title, new_url, picUrl, desc);
    }

    @Override
    public void shareLink(String url, String title, String desc, String topic,
                  String content, String picUrl, ShareChannel shareChannel) {
        super.shareLink(url, title, desc, topic,
                content, picUrl, shareChannel);
        // Fields map straight across, and shareNews blanks an empty title or desc.
        shareNews(title, url, picUrl, desc);
    }

    @Override
    public void shareWebPageWithThumb(String url, String title, String desc, String topic,
                  String content, File thumbImage, ShareChannel shareChannel) {
        super.shareWebPageWithThumb(url, title, desc, topic,
                content, thumbImage, shareChannel);
        // Passes an empty image URL, so the request carries only title, link and summary.
        shareNews(title, url, "", desc);
    }

    @Override
    public void shareWebpageUrl(String url, String title, String desc, String topic,
                  String content, String picUrl, ShareChannel shareChannel) {
        super.shareWebpageUrl(url, title, desc, topic,
                content, picUrl, shareChannel);
        String new_url = url;
        // Same mapping as shareLink.
        shareNews(title, new_url, picUrl, desc);
    }


    @Override
    public void shareLocalImage(final String imagePath, final String title, final String targetUrl, final String desc, ShareChannel shareChannel) {
        // Same guard as shareNews, so nothing is sent for a null or finishing activity.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imagePath);
        params.putString("appName", AppManager.getInstance().isPrimaryApp() ? "示例主应用" : "示例应用");
        // This flag value differs from QZoneShare's 1, and it is passed to the SDK as given.
        params.putInt("cflag", 2);

        LOG.log("QQShare  shareLocalImage title:" + title);
        LOG.log("QQShare shareLocalImage desc:" + desc);
        LOG.log("QQShare shareLocalImage filepath:" + imagePath);

        // The SDK reports the outcome of this call to mListener.
        mTencent.shareToQQ(mActivity, params, mListener);
    }

    private void shareNews(final String title, final String targetUrl, final String imgUrl, final String desc) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        final Bundle params = new Bundle();
        LOG.log("shareToQQ title:" + title);
        LOG.log("shareToQQ desc:" + desc);
        LOG.log("shareToQQ targetUrl:" + targetUrl);
        LOG.log("shareToQQ imgUrl:" + imgUrl);
        params.putInt("req_type", 1);
        // A null or empty title becomes " ", and the summary below gets the same treatment.
        params.putString("title", TextUtils.isEmpty(title) ? " " : title);
        params.putString("targetUrl", targetUrl);

        if (!TextUtils.isEmpty(desc)) {
            params.putString("summary", desc);
        } else {
            params.putString("summary", " ");
        }
        // The app name depends on AppManager's primary-app check.
        params.putString("appName", AppManager.getInstance().isPrimaryApp() ? "示例主应用" : "示例应用");
        // Put as a plain string even when empty or null; QZoneShare instead omits the key for an
        // empty URL.
        params.putString("imageUrl", imgUrl);
        mTencent.shareToQQ(mActivity, params, mListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here for the listener to be called.
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent data) {

    }

    /**
     * Public here, so callers can also pass results in directly, not only through
     * onActivityResult.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.log("QQShare handleActivityResult");
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
    }


    /**
     * Holds no QqShare reference and reads only the static callback; each method does nothing when
     * that callback is null.
     */
    private static class QqShareListener implements IUiListener {

        public void onComplete(Object o) {
            if (mShareCallback != null) {
                LOG.log("QQShare BaseUiListener: onComplete");
                mShareCallback.onSuccess();
            }
        }

        /**
         * The UiError is dropped, and the callback receives only a bare failure.
         */
        public void onError(UiError e) {
            if (mShareCallback != null) {
                LOG.log("QQShare BaseUiListener: shareFailed");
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
