/*
 * Empty placeholder that hides the icon and shows a tip from a string resource.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.R;

public class EmptyBlockView extends BaseHoneyListEmptyView {
    public EmptyBlockView(Context context) {
        super(context);

    }

    public EmptyBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs initContent again after the base constructor has already run it; both passes hide
        // the icon and set the same title.
        this.initContent();

    }

    public EmptyBlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void initContent() {
        hideIcon();
        setTitle(getResources().getString(R.string.black_empty_tip));

    }
}
