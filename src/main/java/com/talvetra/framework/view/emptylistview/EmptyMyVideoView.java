/*
 * Empty placeholder that keeps the icon and takes its title from time_line_my_video_empty_tip.
 * EmptyTimelineMyVideoView uses the same resource, so both show identical content.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.R;

public class EmptyMyVideoView extends BaseHoneyListEmptyView {
    public EmptyMyVideoView(Context context) {
        super(context);

    }

    public EmptyMyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyMyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initContent() {
        setTitle(getResources().getString(R.string.time_line_my_video_empty_tip));
    }

}
