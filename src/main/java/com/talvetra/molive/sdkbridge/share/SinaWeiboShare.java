/*
 * Bridges the app's share calls to the Weibo SDK. Each public share method builds text, image and
 * media objects from its arguments and funnels them into sendMessage. For URL-based shares,
 * ImageFileLoader first fetches the picture to a local file path. sendMessage picks a
 * multi-message or single-message request depending on mShareType and the installed client's API
 * level. It registers an event subscriber before each send; that subscriber, onResponse and the
 * auth listener turn outcomes into onSuccess, onFailure or onCancel on the ShareListener. The SDK
 * handle comes from the process-wide WeiboApiHolder.
 */
package com.talvetra.molive.sdkbridge.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.bus.EventNameEventSubscriber;
import com.talvetra.honeyapp.clip.EventNameEvent;
import com.talvetra.honeyapp.foundation.callback.ResultCallback;
import com.talvetra.honeyapp.foundation.util.BitmapUtil;
import com.talvetra.honeyapp.foundation.util.StorageUtils;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.molive.sdkbridge.ShareBridge;
import com.talvetra.molive.share.channel.ShareChannel;
import com.talvetra.molive.share.channel.ShareListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SinaWeiboShare extends ShareBridge implements IWeiboHandler.Response {
    private static TaggedLogger LOG = new TaggedLogger("SinaWbShare");
    /**
     * Target width and height in pixels for thumbnails produced by compressThumbnail.
     */
    public static final int THUMB_SIZE = 150;
    /**
     * Share modes held in mShareType: SHARE_CLIENT uses the plain sendRequest and needs the app to
     * report API support, SHARE_ALL_IN_ONE uses the overload that also takes auth info and a
     * token. The default is SHARE_ALL_IN_ONE.
     */
    public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;
    private Activity mActivity;
    private IWeiboShareAPI mShareAPI;
    private ShareListener mCallback;
    private int mShareType = SHARE_ALL_IN_ONE;

    /**
     * With a null context no field is set, so mShareAPI stays null; otherwise the shared SDK
     * handle is fetched and registerApp is called on it before any share.
     */
    public SinaWeiboShare(Activity context, ShareListener callback) {
        LOG.log("SinaWbShare");
        if (context != null) {
            mActivity = context;
            mCallback = callback;
            mShareAPI = WeiboApiHolder.getInstance().getShareApi(context);
            mShareAPI.registerApp();
        }
    }

    /**
     * Expects SHARE_CLIENT or SHARE_ALL_IN_ONE; any other value makes sendMessage send nothing,
     * while isInstalled and isSupported then query the app as in client mode.
     */
    public void setShareType(int shareType) {
        mShareType = shareType;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // empty
    }

    @Override
    public void handleIntent(Intent intent) {
        // empty
    }

    /**
     * In all-in-one mode this reports true without asking the SDK; only the other modes check
     * whether the Weibo app is present.
     */
    @Override
    public boolean isInstalled() {
        return SHARE_ALL_IN_ONE == mShareType ? true : mShareAPI.isWeiboAppInstalled();
    }

    /**
     * Same rule as isInstalled: all-in-one mode always reports support, other modes ask the SDK
     * whether the installed app supports the share API.
     */
    @Override
    public boolean isSupported() {
        return SHARE_ALL_IN_ONE == mShareType ? true : mShareAPI.isWeiboAppSupportAPI();
    }

    /**
     * Only unregisters the event subscriber; unlike release, the activity and listener references
     * are kept.
     */
    @Override
    public void onDestroy() {
        unregisterWbShare();
    }

    @Override
    public void shareText(String text, ShareChannel type) {
        super.shareText(text, type);

        LOG.log("shareText");
        // buildTextObject returns null for empty text, so an empty string reaches sendMessage with
        // no objects at all.
        sendMessage(buildTextObject(text), null, null, null, null, null);
    }

    @Override
    public void shareImageFile(File image, String text, ShareChannel type) {
        super.shareImageFile(image, text, type);

        LOG.log("shareImage");
        // The full image is decoded from the file and paired with a thumbnail capped at 32 KiB; if
        // decoding fails, buildImageObject returns null and only the text object is sent.
        sendMessage(buildTextObject(text), buildImageObject(BitmapFactory.decodeFile(image.getAbsolutePath()),
                compressThumbnail(image, false)), null, null, null, null);
    }

    @Override
    public void shareImageUrl(String imagePath, final String text, final ShareChannel type) {
        super.shareImageUrl(imagePath, text, type);

        LOG.log("shareImageWithUrl");
        // ImageFileLoader turns the URL into a local file path and reports it through onResult; a
        // non-empty path is then shared exactly as shareImageFile would.
        new ImageFileLoader(new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                if (TextUtils.isEmpty(result)) {
                    // A failure goes out through onCancel, as in onResponse.
                    if (mCallback != null) {
                        mCallback.onCancel();
                    }
                    return;
                }
                File imageFile = new File(result);
                shareImageFile(imageFile, text, type);
            }
        }).load(imagePath);
    }

    @Override
    public void shareFile(@NonNull String path, String title, String targetUrl, String text, final ShareChannel type) {
        super.shareFile(path, title, targetUrl, text, type);

        // The title becomes the message text, and the file at path serves as both the full image
        // and its 32 KiB-capped thumbnail.
        sendMessage(buildTextObject(title), buildImageObject(BitmapFactory.decodeFile(path),
                compressThumbnail(new File(path), false)), null, null, null, null);
    }

    @Override
    public void shareWebpageFile(String targetUrl, String title, String text, String defaultText, String pic, File image, ShareChannel type) {
        super.shareWebpageFile(targetUrl, title, text, defaultText, pic, image, type);
        LOG.log("shareWebpage");
        // Only a webpage object is sent; its thumbnail uses the tighter 24 KiB limit, and pic is
        // stored as the webpage's defaultText. A null image makes compressThumbnail return null,
        // leaving the webpage without a thumbnail.
        sendMessage(null, null, buildWebpageObject(title, text,
                compressThumbnail(image, true), targetUrl, pic), null, null, null);
    }

    @Override
    public void shareWebpageUrl(final String targetUrl, final String title, final String text, final String topic, final String defaultText, String picUrl, final ShareChannel type) {
        super.shareWebpageUrl(targetUrl, title, text, topic, defaultText, picUrl, type);
        LOG.log("shareWebpageWithUrl");
        // The picture is fetched first and the message is built in the callback, so the share goes
        // out only after loading completes.
        new ImageFileLoader(new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                LOG.log("shareWebpageWithUrl ImageFileSaveUtil callback:" + result);
                String new_title = title;
                String new_description = text;
                LOG.log("shareWebpageWithUrl ImageFileSaveUtil title:" + title);
                LOG.log("shareWebpageWithUrl ImageFileSaveUtil desc:" + text);
                // Title fallback: an empty title takes the text, and if both are empty a fixed
                // default title is used. Example: title "" and text "Live now" gives the title
                // "Live now".
                if (StringUtils.isEmpty(new_title)) {
                    if (StringUtils.isEmpty(new_description)) {
                        new_title = "\u6765\u81ea\u54c8\u4f60\u76f4\u64ad\u7684\u5206\u4eab";
                    } else {
                        new_title = new_description;
                    }
                }
                // After serving as the title fallback, the description is replaced by a single
                // space whatever text was passed.
                new_description = ' ' + "";
                LOG.log("shareWebpageWithUrl ImageFileSaveUtil callback:" + result);
                LOG.log("shareWebpageWithUrl ImageFileSaveUtil url:" + targetUrl);
                LOG.log("shareWebpageWithUrl ImageFileSaveUtil new_title:" + new_title);
                LOG.log("shareWebpageWithUrl ImageFileSaveUtil new_title:" + new_description);
                // Without a loaded picture only the webpage object is sent, with no thumbnail.
                // With one, the picture also goes out as an image object, and the same file yields
                // two thumbnails: 32 KiB-capped for the image and 24 KiB-capped for the webpage.
                if (TextUtils.isEmpty(result)) {
                    sendMessage(null, null, buildWebpageObject(new_title, new_description,
                            null, targetUrl, defaultText), null, null, null);
                } else {
                    sendMessage(null, buildImageObject(BitmapFactory.decodeFile(result),
                            compressThumbnail(new File(result), false)), buildWebpageObject(new_title, new_description,
                            compressThumbnail(new File(result), true), targetUrl, defaultText), null, null, null);
                }
            }
        }).load(picUrl);
    }

    @Override
    public void shareMusic(final String targetUrl, final String title, final String text, final String topic, final String defaultText, String picUrl, final ShareChannel type) {
        super.shareMusic(targetUrl, title, text, topic, defaultText, picUrl, type);

        LOG.log("shareMusic");
        // Unlike the webpage and video paths, title and text pass through unchanged and no image
        // object is attached; the music thumbnail is capped at 32 KiB and left out when the
        // picture couldn't be loaded.
        new ImageFileLoader(new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                if (TextUtils.isEmpty(result)) {
                    sendMessage(null, null, null, buildMusicObject(title, text, null, targetUrl), null, null);
                } else {
                    sendMessage(null, null, null, buildMusicObject(title, text,
                            compressThumbnail(new File(result), false), targetUrl), null, null);
                }
            }
        }).load(picUrl);
    }

    @Override
    public void shareVideo(final String targetUrl, final String title, final String text, final String topic, final String defaultText, String picUrl, final ShareChannel type) {
        super.shareVideo(targetUrl, title, text, topic, defaultText, picUrl, type);
        LOG.log("shareVideo");
        // A missing app is reported only with a toast: no request is built and the listener gets
        // no callback. When mShareAPI is null the check is skipped and loading proceeds.
        if (mShareAPI != null && !mShareAPI.isWeiboAppInstalled()) {
            MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.warning_sina_no_installed));
        } else {
            new ImageFileLoader(new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    String new_title = title;
                    String new_description = text;
                    // Same title fallback and single-space description as in shareWebpageUrl.
                    if (StringUtils.isEmpty(new_title)) {
                        if (StringUtils.isEmpty(new_description)) {
                            new_title = "\u6765\u81ea\u54c8\u4f60\u76f4\u64ad\u7684\u5206\u4eab";
                        } else {
                            new_title = new_description;
                        }
                    }
                    new_description = ' ' + "";
                    // With a picture, the video thumbnail uses the 32 KiB limit rather than the 24
                    // KiB one used for webpages, and the picture is also sent as an image object.
                    if (TextUtils.isEmpty(result)) {
                        sendMessage(null, null, null, null, buildVideoObject(new_title, new_description, null, targetUrl), null);
                    } else {
                        sendMessage(null, buildImageObject(BitmapFactory.decodeFile(result), compressThumbnail(new File(result), false))
                                , null, null, buildVideoObject(new_title, new_description, compressThumbnail(new File(result), false), targetUrl), null);
                    }
                }
            }).load(picUrl);
        }
    }

    /**
     * Maps the SDK error code to the listener: 0 to onSuccess, 1 to onFailure, 2 to onCancel;
     * other codes and a null response produce no callback.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case 0:
                    if (mCallback != null) {
                        mCallback.onSuccess();
                    }
                    break;
                case 1:
                    if (mCallback != null) {
                        mCallback.onFailure();
                    }
                    break;
                case 2:
                    if (mCallback != null) {
                        mCallback.onCancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Registers the result subscriber before choosing a route, so it is registered even when
     * nothing gets sent. In client mode the app must report API support; an API level of at least
     * 10351 goes through sendMultiMessage, lower levels through sendSingleMessage. Example: level
     * 10350 takes the single-message route. All-in-one mode uses the multi-message route without
     * checking the app.
     */
    private void sendMessage(TextObject textObject, ImageObject imageObject, WebpageObject webpageObject,
                             MusicObject musicObject, VideoObject videoObject, VoiceObject voiceObject) {
        LOG.log("sendMessage mShareType:" + mShareType);
        registerWbShare();
        if (mShareType == SHARE_CLIENT) {
            LOG.log("sendMessage SHARE_CLIENT mShareAPI.isWeiboAppSupportAPI():" + mShareAPI.isWeiboAppSupportAPI());
            if (mShareAPI.isWeiboAppSupportAPI()) {
                int supportApi = mShareAPI.getWeiboAppSupportAPI();
                LOG.log("sendMessage SHARE_CLIENT supportApi:" + supportApi);
                if (supportApi >= 10351) {
                    LOG.log("sendMessage SHARE_CLIENT > 10351 sendMultiMessage");
                    sendMultiMessage(textObject, imageObject, webpageObject, musicObject, videoObject, voiceObject);
                } else {
                    LOG.log("sendMessage SHARE_CLIENT 10351 sendMultiMessage");
                    sendSingleMessage(textObject, imageObject, webpageObject, musicObject, videoObject, voiceObject);
                }
            }
        } else if (mShareType == SHARE_ALL_IN_ONE) {
            LOG.log("sendMessage SHARE_ALL_IN_ONE sendMultiMessage");
            sendMultiMessage(textObject, imageObject, webpageObject, musicObject, videoObject, voiceObject);
        }
    }

    /**
     * 以多消息的方式分享到微博（客户端或一体化授权分享）
     */
    private void sendMultiMessage(TextObject textObject, ImageObject imageObject, WebpageObject webpageObject,
                                  MusicObject musicObject, VideoObject videoObject, VoiceObject voiceObject) {
        // A missing or finishing activity aborts silently, with no request and no listener
        // callback, while the subscriber registered by sendMessage stays registered.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
        if (textObject != null) {
            weiboMessage.textObject = textObject;
        }
        if (imageObject != null) {
            weiboMessage.imageObject = imageObject;
        }
        // There is one media slot, so later checks overwrite earlier ones: with a webpage and a
        // video both present, the video is what gets sent. Text and image have their own slots and
        // go alongside the media object.
        if (webpageObject != null) {
            weiboMessage.mediaObject = webpageObject;
        }
        if (musicObject != null) {
            weiboMessage.mediaObject = musicObject;
        }
        if (videoObject != null) {
            weiboMessage.mediaObject = videoObject;
        }
        if (voiceObject != null) {
            weiboMessage.mediaObject = voiceObject;
        }
        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        if (mShareType == SHARE_CLIENT) {
            LOG.log("sendMultiMessage SHARE_CLIENT mShareAPI.sendRequest");
            mShareAPI.sendRequest(mActivity, request);
        } else if (mShareType == SHARE_ALL_IN_ONE) {
            LOG.log("sendMultiMessage SHARE_ALL_IN_ONE");
            // All-in-one route: the request travels with auth info and the saved access token, or
            // with an empty token when none is stored.
            AuthInfo authInfo = new AuthInfo(mActivity, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog");
            Oauth2AccessToken accessToken = WeiboTokenStore.loadToken(mActivity.getApplicationContext());
            String token = "";
            LOG.log("sendMultiMessage accessToken:" + (accessToken != null ? "present" : "null"));
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            LOG.log("sendMultiMessage token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
            // The auth listener reports an SDK exception as a cancel and an auth cancel as a
            // failure; a completed auth only stores the new token and makes no listener callback.
            boolean flag = mShareAPI.sendRequest(mActivity, request, authInfo, token, new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException e) {
                    LOG.log("sendMultiMessage onWeiboException:" + e.getMessage());
                    if (mCallback != null) {
                        mCallback.onCancel();
                    }
                }

                @Override
                public void onComplete(Bundle bundle) {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    // Saving the token here lets later all-in-one sends pick it up through
                    // WeiboTokenStore.loadToken.
                    WeiboTokenStore.saveToken(DeviceInfoUtil.getAppContext(), newToken);
                    LOG.log("sendMultiMessage onComplete");
                }

                @Override
                public void onCancel() {
                    if (mCallback != null) {
                        mCallback.onFailure();
                    }
                }
            });
            LOG.log("sendMultiMessage flag:" + flag);
            // A false return from sendRequest is reported to the listener as a cancel.
            if (!flag) {
                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }
        }
    }

    /**
     * 使用weibo客户端分享消息到微博
     *
     */
    private void sendSingleMessage(TextObject textObject, ImageObject imageObject, WebpageObject webpageObject,
                                   MusicObject musicObject, VideoObject videoObject, VoiceObject voiceObject) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // A WeiboMessage has a single media slot, so only the last non-null object in the order
        // text, image, webpage, music, video, voice is sent. Example: shareImageFile with both
        // text and image sends only the image on this route.
        WeiboMessage weiboMessage = new WeiboMessage();// 初始化微博的分享消息
        if (textObject != null) {
            weiboMessage.mediaObject = textObject;
        }
        if (imageObject != null) {
            weiboMessage.mediaObject = imageObject;
        }
        if (webpageObject != null) {
            weiboMessage.mediaObject = webpageObject;
        }
        if (musicObject != null) {
            weiboMessage.mediaObject = musicObject;
        }
        if (videoObject != null) {
            weiboMessage.mediaObject = videoObject;
        }
        if (voiceObject != null) {
            weiboMessage.mediaObject = voiceObject;
        }
        // 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mShareAPI.sendRequest(mActivity, request);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject buildTextObject(String text) {
        // Returning null for null or empty text lets callers pass the result straight to
        // sendMessage, since both send routes leave a slot unset when its object is null.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject buildImageObject(Bitmap shareBitmap, Bitmap thumbBitmp) {
        // A null bitmap, such as from a failed decode, yields null so the image slot stays unset;
        // a null thumbnail is still handed to the SDK as is.
        if (shareBitmap == null) {
            return null;
        }
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(shareBitmap);
        imageObject.setThumbImage(thumbBitmp);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject buildWebpageObject(String title, String desc, Bitmap shareThumbBitmap,
                                             String targetUrl, String defaultText) {
        WebpageObject mediaObject = new WebpageObject();
        // Each webpage gets a fresh GUID as its identify value; the thumbnail may be null when the
        // picture couldn't be loaded or compressed.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = desc;
        mediaObject.setThumbImage(shareThumbBitmap);
        mediaObject.actionUrl = targetUrl;
        mediaObject.defaultText = defaultText;
        return mediaObject;
    }

    /**
     * 创建多媒体（音乐）消息对象。
     *
     * @return 多媒体（音乐）消息对象。
     */
    private MusicObject buildMusicObject(String title, String desc, Bitmap shareThumbBitmap, String targetUrl) {
        MusicObject musicObject = new MusicObject();
        musicObject.identify = Utility.generateGUID();
        musicObject.title = title;
        musicObject.description = desc;
        musicObject.setThumbImage(shareThumbBitmap);
        musicObject.actionUrl = targetUrl;
        return musicObject;
    }

    /**
     * 创建多媒体（视频）消息对象。
     *
     * @return 多媒体（视频）消息对象。
     */
    private VideoObject buildVideoObject(String title, String desc, Bitmap shareThumbBitmap, String targetUrl) {
        // Title, description, thumbnail and action URL come from the arguments; the data URLs,
        // duration and defaultText are fixed values.
        VideoObject videoObject = new VideoObject();
        videoObject.identify = Utility.generateGUID();
        videoObject.title = title;
        videoObject.description = desc;
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            shareThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        videoObject.setThumbImage(shareThumbBitmap);
        videoObject.actionUrl = targetUrl;
        videoObject.dataUrl = "www.weibo.com";
        videoObject.dataHdUrl = "www.weibo.com";
        videoObject.duration = 10;
        videoObject.defaultText = "www.weibo.com";
        return videoObject;
    }

    /**
     * 创建多媒体（音频）消息对象。
     *
     * @return 多媒体（音频）消息对象。
     */
    private VoiceObject buildVoiceObject(String title, String desc, Bitmap shareThumbBitmap, String targetUrl,
                                         String stramUrl, String dataHdUrl, int duration, String tvdefaultText) {
        // Only identify, title, description, thumbnail and action URL are set, the first from a
        // fresh GUID and the rest from the arguments.
        VoiceObject voiceObject = new VoiceObject();
        voiceObject.identify = Utility.generateGUID();
        voiceObject.title = title;
        voiceObject.description = desc;
        voiceObject.setThumbImage(shareThumbBitmap);
        voiceObject.actionUrl = targetUrl;
        return voiceObject;
    }

    /**
     * 压缩缩微图
     */
    private Bitmap compressThumbnail(File file, boolean need_24k) {
        // Aims to keep the encoded thumbnail under a limit of 32768 bytes, or 24 * 1024 = 24576
        // with need_24k. A file within the limit is decoded from its own bytes. Otherwise it is
        // decoded through BitmapUtil.decodeSampledFile with 150x150 as the requested size and
        // re-encoded. If that is still over, the full image is scaled to 150x150, then to 100x100,
        // and re-encoded with no further check. A null file or an IOException yields null.
        if (file != null) {
            try {
                byte[] data = StorageUtils.readAllBytes(new FileInputStream(file));
                int kSize = 32768;
                if (need_24k) {
                    kSize = 24 * 1024;
                }
                // Example: a 40000-byte file with need_24k false exceeds 32768, so the sampled
                // decode runs; a 20000-byte file is returned decoded from its original bytes.
                if (data.length > kSize) {
                    Bitmap bmp = BitmapUtil.decodeSampledFile(file.getAbsolutePath(), THUMB_SIZE, THUMB_SIZE);
                    data = BitmapUtil.toBytes(bmp);
                    // Intermediate bitmaps are recycled once their bytes are taken, so only the
                    // final decode of data reaches the caller.
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    if (data.length > kSize) {
                        bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                        Bitmap scaledBmp = BitmapUtil.scaleBitmap(thumbBmp, 100, 100);
                        data = BitmapUtil.toBytes(scaledBmp);
                        if (thumbBmp != null && !thumbBmp.isRecycled()) {
                            thumbBmp.recycle();
                        }
                        if (scaledBmp != null && !scaledBmp.isRecycled()) {
                            scaledBmp.recycle();
                        }
                    }
                }
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Called at the start of every sendMessage; every event the subscriber handles unregisters it
     * again, so one registration covers one result.
     */
    private void registerWbShare() {
        LOG.log("SinaWbShare registerWbShare");
        mEventSubscriber.register();
    }

    private void unregisterWbShare() {
        mEventSubscriber.unregister();
    }

    /**
     * Maps share result actions the same way as mEventSubscriber: each action first unregisters
     * the subscriber, then success calls onSuccess, the cancel action onFailure and the failed
     * action onCancel; any other action only unregisters.
     */
    private BroadcastReceiver mShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "com.talvetra.molive.wb.share_success":
                    unregisterWbShare();
                    if (mCallback != null) {
                        mCallback.onSuccess();
                    }
                    break;
                case "com.talvetra.molive.wb.share_cancel":
                    unregisterWbShare();
                    if (mCallback != null) {
                        mCallback.onFailure();
                    }
                    break;
                case "com.talvetra.molive.wb.share_failed":
                    unregisterWbShare();
                    if (mCallback != null) {
                        mCallback.onCancel();
                    }
                    break;
                default:
                    unregisterWbShare();
                    break;
            }
        }
    };

    /**
     * Receives share result events on the main thread once sendMessage has registered it, and
     * treats a null event as a cancel. Every action unregisters first, so further events reach it
     * only after the next send registers it again. Success then calls onSuccess, the cancel action
     * onFailure and the failed action onCancel.
     */
    private EventNameEventSubscriber mEventSubscriber = new EventNameEventSubscriber() {

        @Override
        public void onEventMainThread(EventNameEvent eventNameEvent) {
            LOG.log("SinaWbShare mSinaWbEventSubscriber");
            if (eventNameEvent == null) {
                unregisterWbShare();
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                return;
            }
            String action = eventNameEvent.getEvent();
            switch (action) {
                case "com.talvetra.molive.wb.share_success":
                    unregisterWbShare();
                    if (mCallback != null) {
                        mCallback.onSuccess();
                    }
                    break;
                case "com.talvetra.molive.wb.share_cancel":
                    unregisterWbShare();
                    if (mCallback != null) {
                        mCallback.onFailure();
                    }
                    break;
                case "com.talvetra.molive.wb.share_failed":
                    unregisterWbShare();
                    if (mCallback != null) {
                        mCallback.onCancel();
                    }
                    break;
                default:
                    unregisterWbShare();
                    break;
            }
        }

    };

    /**
     * Afterwards, callbacks from the subscriber, auth listener or onResponse find mCallback null
     * and do nothing, and both send routes return early because mActivity is null.
     */
    @Override
    public void release() {
        unregisterWbShare();
        mActivity = null;
        mCallback = null;
    }


}
