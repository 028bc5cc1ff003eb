/*
 * Action row of a discover cell, with favour and comment buttons and a count label for each. It
 * inflates the footer layout once and caches the four children. The setters only toggle a button's
 * selected state or replace a count's text, so counts arrive already formatted as strings.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.EmoteTextView;

public class HoneyDiscoverCellMiddleView extends FrameLayout {

    ImageButton favorBtn;
    ImageButton commentBtn;

    EmoteTextView commentNumView;
    EmoteTextView favorNumView;

    public HoneyDiscoverCellMiddleView(Context context) {
        super(context);
        initView(context, null);
    }

    public HoneyDiscoverCellMiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HoneyDiscoverCellMiddleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HoneyDiscoverCellMiddleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Runs from every constructor, so the cached children exist before any setter is called; attrs
     * is not read.
     */
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.honey_layout_discover_cell_footer, this);
        favorBtn = (ImageButton) findViewById(R.id.favor_btn);
        commentBtn = (ImageButton) findViewById(R.id.comment_btn);
        favorNumView = (EmoteTextView) findViewById(R.id.favor_num_tv);
        commentNumView = (EmoteTextView) findViewById(R.id.comment_num_tv);
    }

    /**
     * Changes only the button's state; the favour count must be updated separately through
     * setFavorNum.
     */
    public void setFavorBtnSelected(boolean selected) {
        favorBtn.setSelected(selected);
    }

    public void setCommentSelected(boolean selected) {
        commentBtn.setSelected(selected);
    }

    /**
     * The text is shown as given, and null leaves the label blank.
     */
    public void setCommentNum(String commentNum) {
        commentNumView.setText(commentNum);
    }

    public void setFavorNum(String favorNum) {
        favorNumView.setText(favorNum);
    }
}
