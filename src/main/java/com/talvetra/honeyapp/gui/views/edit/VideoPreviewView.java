/*
 * An ImageView used as the preview view. Its constructors pass their arguments straight to
 * ImageView, so it measures and draws exactly as ImageView does.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft;

/**
 * 预览view
 */
public class VideoPreviewView extends ImageView {

    public VideoPreviewView(Context context) {
        super(context);
    }

    public VideoPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Relies on the four-argument ImageView constructor, which exists from API 21.
     */
    public VideoPreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bindNode(VideoDataRetrieverBySoft.Node node, Context context){

    }
}
