/*
 * Sends WeChat share requests for web pages, text, images, video and music, and turns the outcome
 * into ShareListener callbacks. Each share method builds a WXMediaMessage, wraps it in a
 * SendMessageToWX.Req whose scene is the timeline for ShareChannel.WX_PYQ and the chat session
 * otherwise, and passes it to wxApi.sendReq. Before sending, startListening registers
 * eventSubscriber; the first event it receives unregisters it and, for a share action, calls
 * onSuccess, onCancel or onFailure. Remote thumbnails or images are fetched through loader
 * callbacks, and local thumbnails are shrunk by fillThumbnail. release() ends listening,
 * unregisters the SDK and drops the callback.
 */
package com.talvetra.molive.sdkbridge.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talvetra.framework.utils.Flags;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.clip.EventTagEvent;
import com.talvetra.honeyapp.data.bus.EventTagEventSubscriber;
import com.talvetra.honeyapp.foundation.callback.ResultCallback;
import com.talvetra.honeyapp.foundation.util.BitmapUtil;
import com.talvetra.honeyapp.foundation.util.StorageUtils;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.molive.sdkbridge.ShareBridge;
import com.talvetra.molive.share.channel.ShareChannel;
import com.talvetra.molive.share.channel.ShareListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 微信分享 有回调
 */

public class WeixinShare extends ShareBridge {
    /**
     * Edge length in pixels for the first thumbnail downscale; the last fallback goes further, to
     * 100x100.
     */
    private static final int thumbSize = 150;
    private TaggedLogger log3 = new TaggedLogger(WeixinShare.class.getSimpleName());
    /**
     * Created and registered in either constructor, with the app id chosen by Flags.enabled;
     * unregistered only by unregister() or release().
     */
    private IWXAPI wxApi;
    /**
     * May be null, and release() sets it to null, so every callback call is guarded by a null
     * check.
     */
    private ShareListener shareCallback;
    private Activity activity;

    /**
     * Registers the app with WeChat, then logs whether the WeChat app is installed and whether it
     * supports the API; neither result stops construction.
     */
    public WeixinShare(Activity a, ShareListener cb) {
        activity = a;
        shareCallback = cb;
        wxApi = WXAPIFactory.createWXAPI(DeviceInfoUtil.getAppContext(), Flags.enabled ? WeixinConstants.appIdMain
                : WeixinConstants.appIdAlt, false);
        wxApi.registerApp(Flags.enabled ? WeixinConstants.appIdMain : WeixinConstants.appIdAlt);
        boolean installed = wxApi.isWXAppInstalled();
        log3.debug("WeixinShare installed:" + installed);
        boolean support = wxApi.isWXAppSupportAPI();
        log3.debug("WeixinShare support:" + support);
    }

    /**
     * Same setup as the other constructor, but the activity field stays null.
     */
    public WeixinShare(ShareListener cb) {
        shareCallback = cb;
        wxApi = WXAPIFactory.createWXAPI(DeviceInfoUtil.getAppContext(), Flags.enabled ? WeixinConstants.appIdMain
                : WeixinConstants.appIdAlt, false);
        wxApi.registerApp(Flags.enabled ? WeixinConstants.appIdMain : WeixinConstants.appIdAlt);
        boolean installed = wxApi.isWXAppInstalled();
        log3.debug("WeixinShare installed:" + installed);
        boolean support = wxApi.isWXAppSupportAPI();
        log3.debug("WeixinShare support:" + support);
    }

    public boolean isWeixinInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public void unregister() {
        wxApi.unregisterApp();
    }

    /**
     * Returns at once: the message, including any thumbnail compression and file reading, is built
     * and sent on a new thread. The result arrives later through eventSubscriber.
     */
    @Override
    public void shareWebpageFile(final String url, final String title, final String desc,
                                 final String topic, final String content, final File thumbImage, final ShareChannel
                                         type) {
        super.shareWebpageFile(url, title, desc, topic, content, thumbImage, type);
        // 开始监听
        startListening();
        new Thread() {
            @Override
            public void run() {
                WXWebpageObject webpageObject = new WXWebpageObject();
                WXMediaMessage message = new WXMediaMessage();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                webpageObject.webpageUrl = url;
                message.description = desc;
                message.mediaObject = webpageObject;
                message.title = title;

                // The transaction is a type tag followed by the current milliseconds, so separate
                // requests get distinct ids.
                req.transaction = new StringBuffer().append("webpage").append(System.currentTimeMillis()).toString()
                        .trim();
                req.message = message;
                // A null thumbImage leaves the message with no thumbnail. Otherwise the compressed
                // copy from BitmapUtil is tried first, and the original is kept for
                // fillThumbnail's last fallback.
                if (thumbImage != null) {
                    File file = BitmapUtil.getCompressedFile(thumbImage);
                    fillThumbnail(message, file, thumbImage);
                }

                if (type == ShareChannel.WX_PYQ) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                wxApi.sendReq(req);
            }
        }.start();
    }

    /**
     * Fills message.thumbData from file, shrinking it in up to two steps so the bytes stay at or
     * below 32 KB when a step succeeds. A null file leaves thumbData unset, and an IOException is
     * printed and also leaves it unset.
     */
    private void fillThumbnail(WXMediaMessage message, File file, File thumbImage) {
        if (file != null) {
            byte[] ar;
            try {
                ar = StorageUtils.readAllBytes(new FileInputStream(file));
                // 32 * 1024 = 32768 bytes. For example, a 50000-byte file is over the limit, so it
                // is decoded sampled to about 150x150 and encoded again.
                if (ar.length > 32 * 1024) {
                    Bitmap compressBitmp = BitmapUtil
                            .decodeSampledFile(file.getAbsolutePath(),
                                    thumbSize, thumbSize);
                    ar = BitmapUtil.bitmapToBytes(compressBitmp);
                    if (compressBitmp != null && !compressBitmp.isRecycled()) {
                        compressBitmp.recycle();
                    }
                    // If the resampled bytes are still over 32768, the original thumbImage, not
                    // the compressed file, is decoded, scaled to 150x150 and then to 100x100
                    // before encoding.
                    if (ar.length > 32 * 1024) {
                        Bitmap smallBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeFile
                                        (thumbImage.getAbsolutePath()), thumbSize, thumbSize,
                                true);
                        Bitmap destBmp = BitmapUtil.scaleBitmap(smallBmp, 100, 100);
                        ar = BitmapUtil.bitmapToBytes(destBmp);
                        // Both bitmaps are recycled only after their bytes have been taken, since
                        // bitmapToBytes needs them intact.
                        if (smallBmp != null && !smallBmp.isRecycled()) {
                            smallBmp.recycle();
                        }
                        if (destBmp != null && !destBmp.isRecycled()) {
                            destBmp.recycle();
                        }
                    }
                }
                // Reached when the bytes are small enough at any step, including a file that was
                // under 32 KB from the start.
                message.thumbData = ar;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends asynchronously: the request is built inside the ThumbLoader callback once picUrl has
     * been handled. A null byte array there means the message goes out without a thumbnail.
     */
    @Override
    public void shareWebpageUrl(final String url, final String title, final String desc,
                                final String topic, final String content, final String
                                        picUrl, final ShareChannel type) {
        super.shareWebpageUrl(url, title, desc, topic, content, picUrl, type);
        startListening();
        try {
            ThumbLoader thumbLoader = new ThumbLoader(new ResultCallback<byte[]>() {
                @Override
                public void onResult(byte[] ar) {
                    WXMediaMessage message = new WXMediaMessage();
                    WXWebpageObject webpageObject = new WXWebpageObject();
                    if (type == ShareChannel.WX_PYQ) {
                        webpageObject.webpageUrl = url;
                    } else {
                        webpageObject.webpageUrl = url;
                    }

                    message.description = desc;
                    message.mediaObject = webpageObject;
                    if (ar != null) {
                        message.thumbData = ar;
                    }

                    // The title falls back in order to title, desc, content and then a fixed
                    // default text. For example, title "" with desc "Clip" gives the title "Clip".
                    if (StringUtils.isNotEmpty(title)) {
                        message.title = title;
                    } else {
                        if (StringUtils.isNotEmpty(desc)) {
                            message.title = desc;
                        } else if (StringUtils.isNotEmpty(content)) {
                            message.title = content;
                        } else {
                            message.title = "分享来自示例应用的视频";
                        }
                    }
                    log3.debug("shareWebpageWithUrl title:" + message.title);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = System.currentTimeMillis() + "webpage";
                    req.message = message;
                    if (type == ShareChannel.WX_PYQ) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    wxApi.sendReq(req);
                }
            });
            thumbLoader.load(picUrl);
        } catch (Exception | OutOfMemoryError e) {
            // Failure here comes only from building or starting the loader. Listening is stopped
            // so no later event is taken as this share's outcome, and failure is reported at once.
            stopListening();
            if (shareCallback != null) {
                shareCallback.onFailure();
            }
        }


    }

    /**
     * Sends synchronously on the calling thread, using the same text for the text object, title
     * and description.
     */
    @Override
    public void shareText(String text, ShareChannel type) {
        super.shareText(text, type);
        startListening();
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage message = new WXMediaMessage();
        message.description = text;
        message.title = text;
        message.mediaObject = textObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = System.currentTimeMillis() + "text";
        req.message = message;

        if (type == ShareChannel.WX_PYQ) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);

    }

    /**
     * Runs synchronously on the calling thread, including thumbnail file reading. topic is only
     * handed on to super.shareImageFile, and the image is referenced by path with a thumbnail
     * built from the same file.
     */
    @Override
    public void shareImageFile(final File file, String topic, final ShareChannel type) {
        super.shareImageFile(file, topic, type);
        startListening();

        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = file.getPath();
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        fillThumbnail(message, file, file);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = System.currentTimeMillis() + "imgfile";
        req.message = message;
        if (type == ShareChannel.WX_PYQ) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        wxApi.sendReq(req);
    }

    /**
     * The loader callback supplies a file path. The request is built and sent there with that path
     * as the image, whatever the path is.
     */
    @Override
    public void shareImageUrl(String picUrl, String topic, final ShareChannel type) {
        super.shareImageUrl(picUrl, topic, type);
        startListening();
        try {
            ShareBridge.ImageFileLoader imageFileLoader = new ImageFileLoader(new ResultCallback<String>() {
                @Override
                public void onResult(String filePath) {
                    WXImageObject imageObject = new WXImageObject();
                    imageObject.imagePath = filePath;
                    WXMediaMessage message = new WXMediaMessage();
                    message.mediaObject = imageObject;


                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = System.currentTimeMillis() + "imgUrl";
                    // An empty path skips the thumbnail, but the request is still sent.
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        fillThumbnail(message, file, file);
                    }


                    req.message = message;
                    if (type == ShareChannel.WX_PYQ) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    wxApi.sendReq(req);
                }
            });
            imageFileLoader.load(picUrl);
        } catch (Exception | OutOfMemoryError e) {
            stopListening();
            if (shareCallback != null) {
                shareCallback.onFailure();
            }
        }
    }

    /**
     * When WeChat is not installed, only a toast is shown: no listening starts and no
     * ShareListener callback fires.
     */
    @Override
    public void shareVideo(final String url, final String title, final String desc,
                           final String topic, final String content, final String
                                   picUrl, final ShareChannel type) {
        super.shareVideo(url, title, desc, topic, content, picUrl, type);

        if (!isWeixinInstalled()) {
            MessageToaster.showShort(DeviceInfoUtil.getStringRes(R.string.warning_wx_no_installed));
        } else {
            startListening();
            try {
                ThumbLoader thumbLoader = new ThumbLoader(new ResultCallback<byte[]>() {
                    @Override
                    public void onResult(byte[] ar) {

                        WXVideoObject videoObject = new WXVideoObject();
                        if (type == ShareChannel.WX_PYQ) {
                            videoObject.videoUrl = url;
                        } else {
                            videoObject.videoUrl = url;
                        }

                        WXMediaMessage message = new WXMediaMessage();
                        log3.debug("WeixinShare shareVideo desc:" + desc);
                        message.mediaObject = videoObject;
                        // The description is set only from a non-empty content; desc is used only
                        // as a title fallback below.
                        if (!TextUtils.isEmpty(content)) {
                            message.description = content;
                        }

                        log3.debug("WeixinShare shareVideo ar:" + ar);
                        if (ar != null) {
                            message.thumbData = ar;
                        }
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = new StringBuffer().append("video").append(System.currentTimeMillis())
                                .toString().trim();
                        req.message = message;
                        if (type == ShareChannel.WX_PYQ) {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        } else {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        }

                        // Same title fallback as shareWebpageUrl: title, then desc, then content,
                        // then a fixed default.
                        if (StringUtils.isNotEmpty(title)) {
                            req.message.title = title;
                        } else {
                            if (StringUtils.isNotEmpty(desc)) {
                                req.message.title = desc;
                            } else if (StringUtils.isNotEmpty(content)) {
                                req.message.title = content;
                            } else {
                                req.message.title = "分享来自示例应用的视频";
                            }
                        }
                        log3.debug("shareVideo title:" + req.message.title);

                        // This is the only share method that checks sendReq's return value; false
                        // with a listener present reports failure right away.
                        boolean flag = wxApi.sendReq(req);
                        if (!flag && shareCallback != null) {
                            if (!isInstalled()) {
                            }
                            shareCallback.onFailure();
                        }
                    }
                });
                thumbLoader.load(picUrl);
            } catch (Exception | OutOfMemoryError e) {
                stopListening();
                if (shareCallback != null) {
                    shareCallback.onFailure();
                }
            }
        }

    }

    /**
     * Sends from the ThumbLoader callback, with title and desc copied as given and no fallback.
     */
    @Override
    public void shareMusic(final String url, final String title, final String desc,
                           final String topic, final String content, final String
                                   picUrl, final ShareChannel type) {
        super.shareMusic(url, title, desc, topic, content, picUrl, type);
        //开始监听
        startListening();
        try {
            ThumbLoader thumbLoader = new ThumbLoader(new ResultCallback<byte[]>() {
                @Override
                public void onResult(byte[] ar) {
                    WXMusicObject musicObject = new WXMusicObject();
                    musicObject.musicUrl = url;

                    WXMediaMessage message = new WXMediaMessage();
                    message.description = desc;
                    message.mediaObject = musicObject;
                    message.title = title;
                    if (ar != null) {
                        message.thumbData = ar;
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = new StringBuffer().append("music").append(System.currentTimeMillis()).toString()
                            .trim();
                    req.message = message;
                    if (type == ShareChannel.WX_PYQ) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }

                    wxApi.sendReq(req);
                }
            });
            thumbLoader.load(picUrl);
        } catch (Exception | OutOfMemoryError e) {
            stopListening();
            if (shareCallback != null) {
                shareCallback.onFailure();
            }
        }
    }


    /**
     * No work here; share outcomes reach this class only through eventSubscriber.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handleIntent(Intent i) {
    }

    @Override
    public boolean isInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * Asks the SDK whether the installed WeChat supports its API, the same check the constructors
     * log.
     */
    @Override
    public boolean isSupported() {
        return wxApi.isWXAppSupportAPI();
    }


    /**
     * After this, the null checks on shareCallback stop any late event from reaching the old
     * listener. wxApi stays referenced but unregistered.
     */
    @Override
    public void release() {
        stopListening();
        unregister();
        activity = null;
        shareCallback = null;
    }

    /**
     * Unlike release(), this keeps the SDK registration and the callback.
     */
    @Override
    public void onDestroy() {
        stopListening();
    }

    /**
     * 添加事件监听
     */
    private EventTagEventSubscriber eventSubscriber = new EventTagEventSubscriber() {

        // Delivered on the main thread. Every branch ends listening, so only the first event after
        // a share is handled.
        @Override
        public void onEventMainThread(EventTagEvent intent) {
            log3.debug("WeixinEventSubscriber intent:" + intent);
            // A null event is treated as a failed share.
            if (intent == null) {
                stopListening();
                if (shareCallback != null) {
                    shareCallback.onFailure();
                }
            } else {
                String action = intent.getEvent();

                log3.debug("WeixinEventSubscriber action:" + action);
                log3.debug("WeixinEventSubscriber mShareCallback:" + shareCallback);
                switch (action) {
                    case WeixinConstants.actionShareSuccess:
                        stopListening();
                        if (shareCallback != null) {
                            shareCallback.onSuccess();
                        }
                        break;
                    case WeixinConstants.actionShareCancel:
                        stopListening();
                        if (shareCallback != null) {
                            shareCallback.onCancel();
                        }
                        break;
                    case WeixinConstants.actionShareFailed:
                        stopListening();
                        if (shareCallback != null) {
                            shareCallback.onFailure();
                        }
                        break;
                    // Any other action, such as an auth or pay event, ends listening without
                    // calling the listener.
                    default:
                        stopListening();
                        break;
                }
            }
        }
    };

    /**
     * Clears any registration left from an earlier share before registering again, so one share
     * never leaves two registrations active.
     */
    private void startListening() {
        stopListening();
        eventSubscriber.register();
    }

    private void stopListening() {
        eventSubscriber.unregister();
    }

    /**
     * The label passed as topic is title, else desc, else a fixed default text. The file is then
     * shared as an image.
     */
    @Override
    public void shareFile(@NonNull String filepath, String title, String targetUrl, String desc, ShareChannel type) {
        super.shareFile(filepath, title, targetUrl, desc, type);
        // An exception from shareImageFile, for example from a missing file path, ends listening
        // and reports failure.
        try {
            if (StringUtils.isNotEmpty(title)) {
                shareImageFile(new File(filepath), title, type);
            } else if (StringUtils.isNotEmpty(desc)) {
                shareImageFile(new File(filepath), desc, type);
            } else {
                shareImageFile(new File(filepath), "分享一张来自示例应用的图片", type);
            }
        } catch (Exception e) {
            stopListening();
            if (shareCallback != null) {
                shareCallback.onFailure();
            }
        }
    }
}
