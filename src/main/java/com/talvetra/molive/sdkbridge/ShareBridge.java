/*
 * Defines the base for per-channel share bridges and keeps the most recently constructed one in a
 * static slot that callers reach through getInstance. Every share method here is an empty hook, so
 * a channel does nothing for a share type unless its subclass overrides that method; subclasses
 * must implement onActivityResult, isSupported and release. Intents reach a bridge through
 * dispatchIntent, which forwards to handleIntent. Two inner helpers download images asynchronously
 * for subclasses: one returns thumbnail bytes and the other returns a saved file path, each
 * through a ResultCallback.
 */
package com.talvetra.molive.sdkbridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.api.request.CallRequest;
import com.talvetra.honeyapp.api.request.StringRequest;
import com.talvetra.honeyapp.foundation.callback.ResultCallback;
import com.talvetra.honeyapp.foundation.util.BitmapUtil;
import com.talvetra.honeyapp.foundation.util.StorageUtils;
import com.talvetra.molive.share.channel.ShareChannel;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;

public abstract  class ShareBridge  {

    /**
     * The tag comes from getClass(), so log lines carry the concrete subclass name rather than
     * ShareBridge.
     */
    protected TaggedLogger log = new TaggedLogger(getClass().getSimpleName());

    /**
     * Holds one bridge shared across the process; it is null until a subclass is constructed and
     * again after clearInstance.
     */
    private static ShareBridge instance;

    public static ShareBridge getInstance() {
        return instance;
    }

    /**
     * Each construction overwrites the shared slot, so creating a second bridge makes getInstance
     * return the newer one.
     */
    public ShareBridge() {
        instance = this;
    }

    public static void clearInstance(){
        ShareBridge.instance=null;
    }

    public void shareWebpageFile(String url, String title, String desc, String topic, String content, File file, ShareChannel type) {
    }

    public void shareWebpageUrl(String url, String title, String desc, String topic, String content, String picUrl, ShareChannel type) {
    }

    public void shareText(String text,ShareChannel type) {
    }

    public void shareImageFile(File file,String topic,ShareChannel type ) {
    }

    public void shareFile(@NonNull String filepath, String title, String targetUrl, String desc, ShareChannel type){

    }

    public void shareImageUrl(String picUrl,String topic,ShareChannel type){

    }
    
    public void shareVideo(String url, String title, String desc,String topic,String content,String picUrl,ShareChannel type){
    
    }

    public void shareMusic(String url, String title, String desc,String topic,String content,String picUrl,ShareChannel type){
    
    }

    public void shareImage(File image, String extraMsg, ShareChannel type) {
    }

    public void shareLink(String url, String title, String desc, String topic, String content, String picUrl, ShareChannel type) {
    }

    public void shareWebPage(String url, String title, String desc, String topic, String content, String picUrl, ShareChannel type) {
    }

    public void shareWebPageWithThumb(String url, String title, String desc, String topic, String content, File thumbImage, ShareChannel type) {
    }

    public void shareLocalImage(String imagePath, String title, String targetUrl, String desc, ShareChannel type) {
    }

    /**
     * Defaults to true; isInstalled returns this value, so overriding it changes both answers.
     */
    public boolean isAvailable() {
        return true;
    }

    public void reset() {
    }

    /**
     * Left empty and not routed to handleIntent, unlike dispatchIntent.
     */
    public void onNewIntent(Intent intent) {
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void handleIntent(Intent intent) {
    }

    public boolean isInstalled() {
        return isAvailable();
    }

    public abstract boolean isSupported();

    public abstract void release();

    public void onDestroy() {
    }
    
    /**
     * Sends the intent to handleIntent, so subclasses handle incoming intents by overriding
     * handleIntent.
     */
    public void dispatchIntent(Intent intent){
        handleIntent(intent);
    }

    /**
     * Downloads an image and hands its compressed bytes to the callback, shrunk when larger than 32 KB.
     */
    public class ThumbLoader{
        private ResultCallback<byte[]> callback;

        public ThumbLoader(ResultCallback<byte[]> callback){
            this.callback=callback;
        }

        /**
         * An empty or null URL reports null at once, and the callback may be null there. Failures
         * and a missing bitmap also report null.
         */
        public void load(String picUrl){
            if(TextUtils.isEmpty(picUrl)){
                if(callback!=null) {
                    callback.onResult(null);
                }
            }else{
                // The bitmap callback decodes the response; both onError overloads end with a null
                // result, so the caller sees no difference between a network failure and an error
                // response.
                StringRequest.fetchString(picUrl, new com.zhy.http.okhttp.callback.BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(callback!=null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onError(Response response, Call call, Exception e) {
                        if(callback!=null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onResponse(Response response, Bitmap bitmap) {
                        // A null bitmap reports null. Encodings over 32,768 bytes are
                        // redone at 100x100; for example, 50,000 bytes triggers the rescale and
                        // 30,000 does not.
                        if(bitmap!=null){
                            byte[] thb = BitmapUtil.toByteArray(bitmap);
                            if(thb.length>32 * 1024) {
                                bitmap= BitmapUtil.scale(bitmap,100,100);
                                thb =BitmapUtil.toByteArray(bitmap);
                            }
                            // The bitmap is recycled once its bytes are taken, so the callback
                            // receives only the byte array and never the bitmap.
                            if(!bitmap.isRecycled()) bitmap.recycle();
                            callback.onResult(thb);
                        }else if(callback!=null){
                            callback.onResult(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Downloads an image into the pictures directory and hands the file path to the callback.
     */
    public class ImageFileLoader{
        private ResultCallback<String> callback;
        private String cacheDir;
        private String fileName;

        public ImageFileLoader(ResultCallback<String> callback){
            this.callback=callback;
            // The name is fixed when the loader is built, so every load call on one loader writes
            // to the same file name in the pictures directory.
            fileName=System.currentTimeMillis() + ".jpg";
            cacheDir= StorageUtils.getPicsDir();
        }

        /**
         * An empty URL or a failed download reports an empty string, not null.
         */
        public void load(String picUrl){
            if(TextUtils.isEmpty(picUrl)){
                if(callback!=null) {
                    callback.onResult("");
                }
            }else{
                // The file callback writes the body to cacheDir/fileName; progress updates are
                // ignored.
                CallRequest.fetchCall(picUrl, new com.zhy.http.okhttp.callback.FileCallBack(cacheDir, fileName) {
                    @Override
                    public void inProgress(float progress) {

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if(callback!=null) {
                            callback.onResult("");
                        }
                    }

                    @Override
                    public void onError(Response response, Call call, Exception e) {
                        if(callback!=null) {
                            callback.onResult("");
                        }
                    }

                    @Override
                    public void onResponse(Response response, File file) {
                        if(callback!=null) {
                            // The absolute path of the written file is passed on, which lets
                            // callers open it without knowing the directory.
                            callback.onResult(file.getAbsolutePath());
                        }
                    }
                });
            }
        }
    }
}
