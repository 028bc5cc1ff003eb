/*
 * Empty placeholder that keeps the layout's icon and sets time_line_my_video_empty_tip as its
 * title, with no padding change. Its content matches EmptyMyVideoView, since both make the same
 * single setTitle call.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.R;

/**
 * Disc : 时间线 - 我发布视频页面的空页面
 */
public class EmptyTimelineMyVideoView extends BaseHoneyListEmptyView {
    public EmptyTimelineMyVideoView(Context context) {
        super(context);

    }

    public EmptyTimelineMyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyTimelineMyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initContent() {
        setTitle(getResources().getString(R.string.time_line_my_video_empty_tip));

    }


}
