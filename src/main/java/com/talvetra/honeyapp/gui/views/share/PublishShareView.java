/*
 * Provides a share panel on top of AbsShareView: it names its layout, maps the channel indexes 0
 * to 7 onto the eight share buttons in that layout, and hands back the video id, log id and
 * Activity through the overridden getters. Each data, visibility, enable, result and dismiss hook
 * is an empty override, so this subclass does nothing of its own at those points.
 */
package com.talvetra.honeyapp.gui.views.share;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.ShareVideoIndex;

/**
 * Holds no share logic of its own; callers set videoId and logId before sharing, and the container
 * through setViewContainer.
 */
public class PublishShareView extends AbsShareView {

    /**
     * Both ids stay null until their setters run, and the getters return them as stored.
     */
    private String videoId;
    private String logId;

    public PublishShareView(@NonNull Context context) {
        super(context);
    }

    public PublishShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishShareView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.publish_share_view;
    }

    @Override
    protected View getChildView(int id) {
        // Index 6, for example, returns share_momo; any index outside 0 to 7, such as -1 or 8,
        // falls to the default and returns the same share_wx view as index 0.
        switch (id){
            case 0:
                return findViewById(R.id.share_wx);
            case 1:
                return findViewById(R.id.share_pyq);
            case 2:
                return findViewById(R.id.share_wb);
            case 3:
                return findViewById(R.id.share_qzone);
            case 4:
                return findViewById(R.id.share_qq);
            case 5:
                return findViewById(R.id.share_copy);
            case 6:
                return findViewById(R.id.share_momo);
            case 7:
                return findViewById(R.id.share_dt);
            default:
                return findViewById(R.id.share_wx);
        }
    }

    @Override
    protected void onShareDataLoaded(int id, ShareVideoIndex response) {

    }

    @Override
    protected void setItemVisible(int id) {

    }

    @Override
    protected void setItemEnabled(int id) {

    }

    @Override
    protected void onShareResult(int id, int errCode, String errMsg) {

    }

    @Override
    protected void onPopupDismissed() {

    }

    @Override
    protected String getVideoId() {
        return videoId;
    }

    @Override
    protected String getLogId() {
        return logId;
    }

    @Override
    protected Activity getActivity() {
        // The cast throws ClassCastException when the view was built with a Context that is not an
        // Activity, such as a wrapped theme context.
        return (Activity) getContext();
    }

    @Override
    public void setViewContainer(View container){
        // Stores the given container in the inherited anchorView field as it is, with no null
        // check.
        anchorView = container;
    }


    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

}
