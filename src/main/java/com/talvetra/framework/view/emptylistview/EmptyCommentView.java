/*
 * Empty placeholder that keeps the layout's icon and sets its title from a hard-coded string
 * literal rather than a string resource, so the text is the same in every locale.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

public class EmptyCommentView extends BaseHoneyListEmptyView {
    public EmptyCommentView(Context context) {
        super(context);

    }

    public EmptyCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void initContent() {
        setTitle("暂时无人评论");

    }

}
