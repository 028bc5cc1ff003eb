/*
 * Footer strip for a feed item: it inflates a layout with four image buttons (favor, comment,
 * share, more) and two count labels, and sends every button click through one onClick to a
 * replaceable OnItemClickListener. The listener field starts as a no-op, so clicks that arrive
 * before setOnItemClick is called are simply ignored. Callers tell which button was pressed by
 * comparing the id with the constants on OnItemClickListener, which hold the same layout ids the
 * buttons were looked up by. Count labels are shown or hidden by updateCounts, and the favor
 * button's selected state is flipped by toggleFavor.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.EmoteTextView;

/**
 * 动态Item 底部view
 */

public class HoneyDiscoverCellFooterView extends FrameLayout implements View.OnClickListener {

    protected ImageButton favorBtn;
    protected ImageButton commentBtn;
    protected ImageButton shareBtn;
    protected ImageButton moreBtn;

    protected LinearLayout generalInfoLayout;
    protected EmoteTextView favorNumTv;
    protected EmoteTextView commentNumTv;

    /**
     * Default no-op listener, so onClick has something to call before the owner supplies a real
     * one.
     */
    protected OnItemClickListener onItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int id) {

        }
    };

    public HoneyDiscoverCellFooterView(Context context) {
        super(context);
        initView(context, null);
    }

    public HoneyDiscoverCellFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HoneyDiscoverCellFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = 21)
    public HoneyDiscoverCellFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Every constructor calls this right after super, so the child views exist before any public
     * method runs; attrs is accepted but not read.
     */
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.honey_layout_discover_cell_footer, this);
        favorBtn = (ImageButton) findViewById(R.id.favor_btn);
        commentBtn = (ImageButton) findViewById(R.id.comment_btn);
        shareBtn = (ImageButton) findViewById(R.id.share_btn);
        moreBtn = (ImageButton) findViewById(R.id.other_more_btn);

        generalInfoLayout = (LinearLayout) findViewById(R.id.general_info_layout);
        favorNumTv = (EmoteTextView) findViewById(R.id.favor_num_tv);
        commentNumTv = (EmoteTextView) findViewById(R.id.comment_num_tv);

        favorBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
    }


    /**
     * 切换点赞按钮的选中状态
     */
    public void toggleFavor() {
        // Only the selected state flips; the favor count label is left alone, so callers must call
        // updateCounts themselves.
        favorBtn.setSelected(!favorBtn.isSelected());
    }

    /**
     * A count of zero or less hides its label. When both counts are positive, the comment text
     * gets a " / " prefix so the two labels read as one line: favor 3 and comment 5 show the favor
     * text, then " / " and the comment text. With favor 0 and comment 5, the comment text appears
     * with no prefix.
     */
    public void updateCounts(int favorNum, int commentNum) {
        if (favorNum > 0) {
            favorNumTv.setText(String.format(HoneyDiscoverCellFooterView.this.getResources().getString(R.string.honey_home_discover_suppoor), String.valueOf(favorNum)));
            favorNumTv.setVisibility(VISIBLE);
        } else {
            favorNumTv.setVisibility(GONE);
        }

        if (commentNum > 0) {
            if (favorNum > 0) {
                commentNumTv.setText(" / " + String.format(HoneyDiscoverCellFooterView.this.getResources().getString(R.string.honey_home_discover_comment), String.valueOf(commentNum)));
            } else {
                commentNumTv.setText(String.format(HoneyDiscoverCellFooterView.this.getResources().getString(R.string.honey_home_discover_comment), String.valueOf(commentNum)));
            }
            commentNumTv.setVisibility(VISIBLE);
        } else {
            commentNumTv.setVisibility(GONE);
        }

    }


    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked button's own id, which equals one of the OnItemClickListener
        // constants.
        this.onItemClick.onItemClick(v, v.getId());
    }

    public ImageButton getmFavorBtn() {
        return favorBtn;
    }

    /**
     * The constants mirror the layout ids bound in initView, so a listener can switch on the id it
     * receives.
     */
    public interface OnItemClickListener {
        int FAVOR_BTN_ID = R.id.favor_btn;
        int COMMENT_BTN_ID = R.id.comment_btn;
        int SHARE_BTN_ID = R.id.share_btn;
        int OTHER_MORE_BTN_ID = R.id.other_more_btn;

        void onItemClick(View view, int id);
    }
}
