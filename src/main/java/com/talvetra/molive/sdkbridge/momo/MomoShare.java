/*
 * Sends links, text, images, videos and music to the Momo app through its share API, and reports
 * the app's reply to a ShareListener. A constructor that gets a live activity sets the static api
 * and shareListener, which all instances share, so the last such constructor decides where replies
 * go. The share methods build a MomoMessage around one media object and wrap it in a
 * MomoSendMessageRequest with a time-based transaction and a scene from toScene. They then send it
 * with the stored activity. The URL variants first load a thumbnail or an image file
 * asynchronously and build the message in the loader's callback. Replies arrive through
 * handleIntent, which passes them to eventHandler; release drops the activity and the listener.
 */
package com.talvetra.molive.sdkbridge.momo;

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
import com.talvetra.honeyapp.foundation.callback.ResultCallback;
import com.talvetra.molive.sdkbridge.ShareBridge;
import com.talvetra.molive.share.channel.ShareChannel;
import com.talvetra.molive.share.channel.ShareListener;
import com.talvetra.momo.sdk.openapi.BaseResponse;
import com.talvetra.momo.sdk.openapi.IMomoApiEventHandler;
import com.talvetra.momo.sdk.openapi.IMomoShareAPI;
import com.talvetra.momo.sdk.openapi.MomoApiFactory;
import com.talvetra.momo.sdk.openapi.MomoImageObject;
import com.talvetra.momo.sdk.openapi.MomoMessage;
import com.talvetra.momo.sdk.openapi.MomoSendMessageRequest;
import com.talvetra.momo.sdk.openapi.MomoTextObject;
import com.talvetra.momo.sdk.openapi.MomoWebpageObject;
import com.talvetra.momo.sdk.utils.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class MomoShare extends ShareBridge {
    
    private static TaggedLogger log=new TaggedLogger(MomoShare.class.getSimpleName());

    
    /**
     * Static, so every MomoShare uses one API object. It stays null until a constructor gets a
     * usable activity, and release does not clear it.
     */
    private static IMomoShareAPI api;
    
    /**
     * Static listener that eventHandler reports to. Each constructor that passes its activity
     * check replaces it, and release sets it to null.
     */
    private static ShareListener shareListener;

    
    /**
     * Static handler passed to every api.handleIntent call, so a reply handled by any instance
     * reaches whichever listener is current at that moment.
     */
    static IMomoApiEventHandler eventHandler = new IMomoApiEventHandler() {
        @Override
        public void onResponse(BaseResponse baseResponse) {
            int error = baseResponse.getErrorCode();
            String errMessage = baseResponse.getErrorMessage();
            log.debug("momoEventHandler 处理陌陌分享结果的回调 errorCode:" + error);
            log.debug("momoEventHandler 处理陌陌分享结果的回调 (mMomoShareCallback != null):" + (shareListener != null));
            // Codes -1, -3, -4 and -5 count as cancel, -2 as failure and 0 as success. Any other
            // code is dropped without a callback, and nothing is called when no listener is set.
            switch (error) {
                case -3:
                case -1:
                case -5:
                case -4:
                    if (shareListener != null) {
                        shareListener.onCancel();
                    }
                    break;
                case -2:
                    if (shareListener!=null){
                        shareListener.onFailure();
                    }
                    
                    break;
                case 0:
                    if (shareListener != null) {
                        shareListener.onSuccess();
                    }
                    break;
            }
        }
    };
    
    /**
     * Stored by the constructor even when it is null or finishing. Every send is preceded by a
     * test of this field, and release sets it to null.
     */
    private Activity activity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share replies come back through handleIntent rather than here, so this only logs.
        log.debug("MomoShare onActivityResult:");
    }

    /**
     * api is null until a constructor has passed its activity check; until then nothing is handled.
     */
    @Override
    public void handleIntent(Intent intent) {
        log.debug("MomoShare setCurrentActivityIntent:");
        if(api==null) {
            return;
        }
        api.handleIntent(intent, eventHandler);
    }

    @Override
    public boolean isInstalled() {
        // Asks DeviceInfoUtil about the package rather than api, so it gives an answer even before
        // any constructor has set api.
        return DeviceInfoUtil.isPackageInstalled("com.talvetra.momo");
    }

    @Override
    public boolean isSupported() {
        // Same test as isInstalled; the constructor only logs api.isMomoAppSupportAPI and does not
        // keep it.
        return DeviceInfoUtil.isPackageInstalled("com.talvetra.momo");
    }

    @Override
    public void onDestroy() {
    }

    /**
     * MOMO_PY maps to scene 0 and MOMO_DT to scene 1; any other channel also gives 0.
     */
    private int toScene(ShareChannel type) {
        int scene= 0;
        if(type== ShareChannel.MOMO_PY){
            scene=0;
        }else if(type==ShareChannel.MOMO_DT){
            scene=1;
        }
        return scene;
    }
    
    public MomoShare(Activity activity,ShareListener callback) {
        this.activity=activity;
        // Returning here leaves api and shareListener as an earlier instance set them, or null if
        // none did.
        if(this.activity==null || this.activity.isFinishing()){
            return;
        }
        shareListener =callback;
        // Flags.enabled picks the debug app id; otherwise the release id is used.
        api = MomoApiFactory.createMomoApi(this.activity, Flags.enabled ? MomoConfig.APP_ID_DEBUG : MomoConfig.APP_ID_RELEASE);

        MLog.setLogOn(true);
        // The installed and supported results are only logged here and not kept.
        boolean momo_installed = api.isMomoAppInstalled();
        log.debug("MomoShare installed:" + momo_installed);
        boolean momo_supported = api.isMomoAppSupportAPI();
        log.debug("MomoShare supported:" + momo_supported);

        // Hands the activity's own launch intent to the API in case it carries a reply. Any
        // exception is ignored, so construction does not fail at this step.
        try{
        api.handleIntent(activity.getIntent(), eventHandler);}catch (Exception e){
            
        }
    }

    /**
     * The thumbnail is the whole file decoded and JPEG-encoded at quality 30 without resizing. If
     * decoding fails, thumb stays null and the page is still sent. A null content is sent as no
     * text.
     */
    @Override
    public void shareWebpageFile(String url, String title, String desc, String topic, String content, File file, ShareChannel type) {
        super.shareWebpageFile(url, title, desc, topic, content, file, type);
        // super runs before this check, so the base class sees the share even when nothing is
        // sent.
        if(this.activity==null || this.activity.isFinishing()){
            return;
        }
        log.debug("MomoShare shareWebpage:");
        byte[] thumb=null;
        ByteArrayOutputStream baos = null;
        Bitmap bmp =null;
        try {
            baos = new ByteArrayOutputStream();
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            bmp.compress(Bitmap.CompressFormat.JPEG, 30, baos);
            thumb = baos.toByteArray();
        } catch (Exception e) {
            
        } finally {
            // The bitmap can be recycled here because its JPEG bytes are already in thumb when
            // compress succeeded.
            if(bmp !=null){
                bmp.recycle();
            }
            if(baos!=null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        MomoWebpageObject webpage = new MomoWebpageObject();
        webpage.setActionUrl(url);
        webpage.setTitle(title);
        webpage.setDescription(desc);
        webpage.setThumbData(thumb);
        MomoMessage msg = new MomoMessage();
        msg.setTextContent(content);
        msg.setMediaObject(webpage);
        MomoSendMessageRequest request = new MomoSendMessageRequest();
        // The transaction id is the current time in milliseconds, as a decimal string.
        request.setTransaction(String.valueOf(System.currentTimeMillis()));
        request.setScene(toScene(type));
        request.setMessage(msg);

        // api is used without a null check. A non-null activity that is not finishing means the
        // constructor passed its test and set api, and api is never cleared afterwards.
        api.sendRequest(activity, request);
    }

    /**
     * Sends once the thumbnail download finishes, or at once without a thumb when picUrl is empty.
     * The activity is checked before the download and again when it ends, and topic and content
     * are not sent.
     */
    @Override
    public void shareWebpageUrl(final String url, final String title, final String desc, String topic, String content, final String picUrl, final ShareChannel type) {
        super.shareWebpageUrl(url, title, desc, topic, content, picUrl, type);
        if(this.activity==null || this.activity.isFinishing()){
            return;
        }
        log.debug("MomoShare shareWebpageWithUrl:");
        
        // ThumbLoader calls onResult when the download ends, possibly with a null thumb. The
        // activity may have finished or been released by then, so it is tested again before
        // sending.
        new ThumbLoader(new ResultCallback<byte[]>() {
            @Override
            public void onResult(byte[] thumb) {
                if(MomoShare.this.activity==null || MomoShare.this.activity.isFinishing()){
                    return;
                }
                MomoWebpageObject webpage = new MomoWebpageObject();
                webpage.setActionUrl(url);
                webpage.setTitle(title);
                webpage.setDescription(desc);
                if(thumb!=null) {
                    webpage.setThumbData(thumb);
                }
                MomoMessage msg = new MomoMessage();
                msg.setTextContent(null);
                msg.setMediaObject(webpage);
                MomoSendMessageRequest request = new MomoSendMessageRequest();
                request.setTransaction(String.valueOf(System.currentTimeMillis()));
                request.setScene(toScene(type));
                request.setMessage(msg);

                api.sendRequest(activity, request);
            }
        }).load(picUrl);
    }

    @Override
    public void shareText(String text, final ShareChannel type) {
        if(this.activity==null || this.activity.isFinishing()){
            return;
        }
        // Unlike shareWebpageFile, super runs only after the activity check, so a dead activity
        // also skips the base class.
        super.shareText(text, type);
        log.debug("MomoShare shareText:");

        MomoTextObject textObj = new MomoTextObject();
        // The text goes in a MomoTextObject as the media object, not as the message's text
        // content.
        textObj.setText(text);
        MomoMessage msg = new MomoMessage();
        msg.setMediaObject(textObj);
        MomoSendMessageRequest request = new MomoSendMessageRequest();
        request.setTransaction(String.valueOf(System.currentTimeMillis()));
        request.setScene(toScene(type));
        request.setMessage(msg);

        api.sendRequest(activity, request);
    }

    @Override
    public void shareImageFile(File file, String topic, final ShareChannel type) {
        if(this.activity==null || this.activity.isFinishing()){
            return;
        }
        super.shareImageFile(file, topic, type);
        log.debug("MomoShare shareImage:");

        byte[] thumbData=null;
        ByteArrayOutputStream baos = null;
        Bitmap bmp=null;
        try {
            baos = new ByteArrayOutputStream();
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

            // Quality 10 here, against 30 for webpage thumbnails; the full bitmap travels
            // separately as the image itself.
            bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
            thumbData = baos.toByteArray();
        } catch (Exception e) {

        } finally {
            // bmp is not recycled in this finally block, because the same bitmap is handed to
            // MomoImageObject below.
            if(baos!=null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Without a bitmap no request is sent. A failed compress alone still sends the image, only
        // without thumbData.
        if(bmp==null) {
            return;
        }
        MomoImageObject imgObj = new MomoImageObject(bmp);
        imgObj.setThumbData(thumbData);
        MomoMessage msg = new MomoMessage();
        msg.setMediaObject(imgObj);
        MomoSendMessageRequest request = new MomoSendMessageRequest();
        request.setTransaction(String.valueOf(System.currentTimeMillis()));
        request.setScene(toScene(type));
        request.setMessage(msg);

        api.sendRequest(activity, request);

        // Recycled only after sendRequest has returned with the image object.
        if(bmp!=null) {
            bmp.recycle();
        }
    }

    @Override
    public void shareImageUrl(String picUrl, String topic, final ShareChannel type) {
        super.shareImageUrl(picUrl, topic, type);

        // This method has no activity check before the load; the check runs only inside the
        // callback.
        log.debug("MomoShare shareImageWithUrl:");

        new ImageFileLoader(new ResultCallback<String>() {
            @Override
            public void onResult(String s) {
                if(MomoShare.this.activity==null || MomoShare.this.activity.isFinishing()){
                    return;
                }
                byte[] thumbData=null;
                Bitmap bmp=null;
                // The callback's string is decoded as a file path; an empty one skips decoding and
                // leaves bmp and thumbData null.
                if(!TextUtils.isEmpty(s)) {
                    ByteArrayOutputStream baos = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        bmp = BitmapFactory.decodeFile(s);

                        bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                        thumbData = baos.toByteArray();
                    } catch (Exception e) {

                    } finally {
                        if(baos!=null) {
                            try {
                                baos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // With no bitmap, imgObj stays null and the message is still sent with a null
                // media object.
                MomoImageObject imgObj = null;
                if(bmp!=null) {
                    imgObj = new MomoImageObject(bmp);
                    if(thumbData!=null) {
                        imgObj.setThumbData(thumbData);
                    }
                }
                MomoMessage msg = new MomoMessage();
                msg.setMediaObject(imgObj);
                MomoSendMessageRequest request = new MomoSendMessageRequest();
                request.setTransaction(String.valueOf(System.currentTimeMillis()));
                request.setScene(toScene(type));
                request.setMessage(msg);

                api.sendRequest(activity, request);

                if(bmp!=null) {
                    bmp.recycle();
                }
            }
        }).load(picUrl);
    }

    /**
     * Unlike the other share methods, this one checks api.isMomoAppInstalled first and shows a
     * toast when the app is missing, and returns at once when api is not set. Text content is
     * added only when it is non-empty.
     */
    @Override
    public void shareVideo(String url, String title, String desc, String topic, String content, final String picUrl, final ShareChannel type) {
        super.shareVideo(url, title, desc, topic, content, picUrl, type);
        log.debug("MomoShare shareVideo:");

        if(api==null) {
            return;
        }
        // The missing-app message is shown before any thumbnail is loaded, so no download starts
        // in that case.
        if(!api.isMomoAppInstalled()) {
            MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.warning_mm_no_installed));
            return;
        }

        new ThumbLoader(new ResultCallback<byte[]>() {
            @Override
            public void onResult(byte[] thumb) {
                if(MomoShare.this.activity==null || MomoShare.this.activity.isFinishing()){
                    return;
                }
                MomoWebpageObject webpage = new MomoWebpageObject();
                // title and desc are logged before use, so their values appear in the debug log.
                log.debug("shareVideo title:"+title);
                log.debug("shareVideo desc:"+desc);
                webpage.setActionUrl(url);
                webpage.setTitle(title);
                webpage.setDescription(desc);
                if(thumb!=null) {
                    webpage.setThumbData(thumb);
                }
                MomoMessage msg = new MomoMessage();
                if (!TextUtils.isEmpty(content)) {
                    msg.setTextContent(content);
                }
                msg.setMediaObject(webpage);
                MomoSendMessageRequest request = new MomoSendMessageRequest();
                request.setTransaction(String.valueOf(System.currentTimeMillis()));
                request.setScene(toScene(type));
                request.setMessage(msg);

                api.sendRequest(activity, request);
            }
        }).load(picUrl);

    }

    /**
     * Content is passed as is, so a null content sends no text, whereas shareVideo skips empty
     * content.
     */
    @Override
    public void shareMusic(String url, String title, String desc, String topic, String content, String picUrl, final ShareChannel type) {
        super.shareMusic(url, title, desc, topic, content, picUrl, type);
        log.debug("MomoShare shareMusic:");
        new ThumbLoader(new ResultCallback<byte[]>() {
            @Override
            public void onResult(byte[] thumb) {
                // The activity test in this callback also ensures api is set, for the same reason
                // as in shareWebpageFile.
                if(MomoShare.this.activity==null || MomoShare.this.activity.isFinishing()){
                    return;
                }
                MomoWebpageObject webpage = new MomoWebpageObject();
                webpage.setActionUrl(url);
                webpage.setTitle(title);
                webpage.setDescription(desc);
                if(thumb!=null) {
                    webpage.setThumbData(thumb);
                }
                MomoMessage msg = new MomoMessage();
                msg.setTextContent(content);
                msg.setMediaObject(webpage);
                MomoSendMessageRequest request = new MomoSendMessageRequest();
                request.setTransaction(String.valueOf(System.currentTimeMillis()));
                request.setScene(toScene(type));
                request.setMessage(msg);

                api.sendRequest(activity, request);
            }
        }).load(picUrl);
    }

    @Override
    public void shareFile(@NonNull String filepath, String title, String targetUrl, String desc, ShareChannel type) {
        super.shareFile(filepath, title, targetUrl, desc, type);
        // Shares the file at filepath as a plain image, passing title as the topic.
        shareImageFile(new File(filepath),title,type);
    }

    @Override
    public void release() {
        // With activity null, every later share on this instance stops at an activity check and
        // sends nothing. api stays set for the next instance to use until its constructor replaces
        // it.
        activity=null;
        shareListener=null;
    }
}
