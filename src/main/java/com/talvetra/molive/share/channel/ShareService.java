/*
 * Contract for a share target. Content and options are supplied through the share* methods,
 * setChannel and setParams, and share(activity, listener) takes the ShareListener that receives
 * the outcome. onActivityResult and release let the hosting activity pass results in and free the
 * target.
 */
package com.talvetra.molive.share.channel;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.HashMap;

/**
 * @apiNote 第三方分享API抽象层
 */

public interface ShareService {
    void setChannel(ShareChannel channel);

    /**
     * The target channel is passed per call here, in addition to setChannel.
     */
    void shareWeb(@NonNull String title, String subTitle, String imageUrl, String pageUrl, ShareChannel channel);


    void shareImage(String scene, String title, String subTitle, String url, String imageUrl, File file);

    void shareText(String scene, String text);


    void shareFile(File file, String extra);

    /**
     * share param
     */
    void setParams(HashMap<String, String> params);

    /**
     * cancel share
     */
    void cancel();


    void shareIntent(Intent intent);

    /**
     * share
     */
    void share(Activity activity, ShareListener listener);


    /**
     * is supported
     */
    boolean isSupported();

    boolean isInstalled();


    void shareMiniProgram(String scene, String title, String subTitle, String pageUrl, String userName, String path);


    void shareUrl(String path);


    /**
     * Carries an activity's request code, result code and result Intent into the share target.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void shareVideo(String title, String subTitle, String url, String imageUrl, String hdPath, String path);

    void shareMusic(String title, String subTitle, String url, String imageUrl, String hdPath, String path);

    void release();
}
