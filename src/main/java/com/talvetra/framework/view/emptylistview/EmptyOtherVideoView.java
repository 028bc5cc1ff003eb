/*
 * Empty placeholder that sets its title from other_profile_empty_tip. initContent only sets text,
 * so the icon and the padding stay as the base layout defines them.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.R;

public class EmptyOtherVideoView extends BaseHoneyListEmptyView {
    public EmptyOtherVideoView(Context context) {
        super(context);

    }

    public EmptyOtherVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyOtherVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initContent() {
        setTitle(getResources().getString(R.string.other_profile_empty_tip));
    }

}
