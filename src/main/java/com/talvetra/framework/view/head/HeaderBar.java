/*
 * Builds a header bar with left, middle and right slots, plus a back icon, a title, a status-bar
 * placeholder and a divider, all inflated from one layout. Construction wires the back icon and
 * the title to the host Activity's back action and applies NORMAL styling. setEmbedMode sizes the
 * placeholder. The create methods only build buttons, so callers add them to a slot themselves.
 */
package com.talvetra.framework.view.head;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.framework.R;
import com.talvetra.framework.DeviceUtils;

/**
 * 头部栏，包含左部，中部，右部。分别用来放置Button和标题
 */

public class HeaderBar extends RelativeLayout {

    /**
     * setHeaderBarType styles only WHITE_FOREGROUND and MAIN on their own; NORMAL and WHITE share
     * the default branch.
     */
    public enum HeaderBarType {
        NORMAL, WHITE, WHITE_FOREGROUND,MAIN
    }

    /**
     * Drives the placeholder height in setEmbedMode: EMBED always reserves the status bar height,
     * NORMAL reserves none, and AUTO reserves it only on API 19 and above.
     */
    public enum EmbedMode {
        AUTO, EMBED, NORMAL
    }

    protected LinearLayout leftPart;
    protected LinearLayout middlePart;
    protected LinearLayout rightPart;
    protected TextView titleView;
    protected ImageView backButton;
    /**
     * Placeholder whose height setEmbedMode sets to 0 or to the status bar height;
     * setHeaderBarType picks its background.
     */
    protected View statusBar;
    protected View dividerLine;//分割线

    /**
     * Field initializers run before the constructor body, so initViews applies NORMAL styling.
     */
    protected HeaderBarType barType = HeaderBarType.NORMAL;
    protected EmbedMode embedMode = EmbedMode.AUTO;

    public HeaderBar(Context context) {
        this(context, null);
    }

    public HeaderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflates into this view itself; every id below must exist in that layout, or the later
        // calls on these fields hit null.
        inflate(getContext(), R.layout.hani_view_common_headerbar, this);
        statusBar = findViewById(R.id.header_status_bar_are);
        middlePart = (LinearLayout) findViewById(R.id.header_bar_middle_part);
        leftPart = (LinearLayout) findViewById(R.id.header_bar_left_part);
        rightPart = (LinearLayout) findViewById(R.id.header_bar_right_part);
        titleView = (TextView) findViewById(R.id.header_bar_tv_title);
        backButton = (ImageView) findViewById(R.id.header_bar_iv_back);
        dividerLine = findViewById(R.id.headbar_divider);
        OnClickListener onBackClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the context is not an Activity (a wrapped context, for example), the cast
                // throws, the exception is swallowed and the tap does nothing.
                try {
                    ((Activity) HeaderBar.this.getContext()).onBackPressed();
                } catch (Exception e) {
                }
            }
        };
        titleView.setOnClickListener(onBackClickListener);
        backButton.setOnClickListener(onBackClickListener);
        setHeaderBarType(barType);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setEmbedMode(embedMode);
    }

    /**
     * 设置嵌入模式。
     */
    public void setEmbedMode(EmbedMode embed) {
        embedMode = embed;
        //EMBED 模式下状态栏占位的高度为状态栏高度，AUTO 模式仅在 sdk 19 及以上时如此。
        ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
        // Example: AUTO on API 18 gives height 0; AUTO on API 21 gives the value of
        // DeviceUtils.getStatusBarHeight().
        if (embedMode == EmbedMode.AUTO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)//sdk 19
            {
                lp.height = DeviceUtils.getStatusBarHeight();
            } else {
                lp.height = 0;
            }
        } else if (embedMode == EmbedMode.EMBED) {
            lp.height = DeviceUtils.getStatusBarHeight();
        } else {
            lp.height = 0;
        }
        statusBar.setLayoutParams(lp);
    }

    public void addLeftView(View view) {
        // Does nothing if the slot was not found; adding a view that already has a parent throws
        // IllegalStateException.
        if (leftPart != null && leftPart instanceof ViewGroup) {
            leftPart.addView(view);
        }
    }

    public void addMiddleView(View view) {
        if (middlePart != null && middlePart instanceof ViewGroup) {
            middlePart.addView(view);
        }
    }

    public void addRightView(View view) {
        if (rightPart != null && rightPart instanceof ViewGroup) {
            rightPart.addView(view);
        }
    }

    /**
     * position follows ViewGroup.addView: from 0 to the current child count, or -1 to append.
     */
    public void addRightViewAt(View view, int position) {
        if (rightPart != null && rightPart instanceof ViewGroup) {
            rightPart.addView(view, position);
        }
    }

    public void removeLeftView(View view) {
        if (leftPart != null && leftPart instanceof ViewGroup) {
            leftPart.removeView(view);
        }
    }

    public void removeRightView(View view) {
        if (rightPart != null && rightPart instanceof ViewGroup) {
            rightPart.removeView(view);
        }
    }

    public void removeMiddleView(View view) {
        if (middlePart != null && middlePart instanceof ViewGroup) {
            middlePart.removeView(view);
        }
    }

    public void clearLeftPart() {
        if (leftPart != null && leftPart instanceof ViewGroup) {
            leftPart.removeAllViews();
        }
    }

    public void clearMiddlePart() {
        if (middlePart != null && middlePart instanceof ViewGroup) {
            middlePart.removeAllViews();
        }
    }

    public void clearRightPart() {
        if (rightPart != null && rightPart instanceof ViewGroup) {
            rightPart.removeAllViews();
        }
    }

    /**
     * The title also carries the back click, so hiding both removes every tap target for going
     * back.
     */
    public void setShowBackButton(Boolean show) {
        backButton.setVisibility(show ? VISIBLE : GONE);
        titleView.setVisibility(show ? VISIBLE : GONE);

    }


    public void setBackAndTitleVisible(Boolean showBack, Boolean showTitle) {
        backButton.setVisibility(showBack ? VISIBLE : GONE);
        titleView.setVisibility(showTitle ? VISIBLE : GONE);
        // Checks the state just applied. When only the title shows, it gets a left padding of
        // list_item_margin_left. Every other combination leaves the title's padding untouched, so
        // an earlier inset stays.
        if(backButton.getVisibility() == GONE && titleView.getVisibility() ==VISIBLE){
            titleView.setPadding(DeviceUtils.getDimensionPixelSize(R.dimen.list_item_margin_left),0,0,0);
        }
    }

    public View getTitleView() {
        return titleView;
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(int resid) {
        if (titleView != null) {
            titleView.setText(resid);
        }
    }

    /**
     * Returns a plain String, so any spans are dropped; returns an empty string when the title
     * view is missing.
     */
    public CharSequence getTitle() {
        if (titleView != null) {
            return titleView.getText().toString();
        }
        return "";
    }

    public void disableTitleClick() {
        if (titleView != null) {
            // Clearing clickable stops the title from firing the back click, though the listener
            // stays attached; lockTitleClick does exactly the same.
            titleView.setClickable(false);
        }
    }

    public void lockTitleClick() {
        if (titleView != null) {
            titleView.setClickable(false);
        }
    }



    public void setHeaderBarType(HeaderBarType type) {
        this.barType = type;
        // WHITE_FOREGROUND makes the placeholder transparent and leaves the bar's own background
        // as it was, while MAIN and the default branch both set it.
        if (barType == HeaderBarType.WHITE_FOREGROUND) {
            this.setForegroundTextColor(R.color.hani_c01);
            backButton.setImageResource(R.drawable.hani_icon_back_w);
            statusBar.setBackgroundResource(R.color.transparent);
        } else if(barType==HeaderBarType.MAIN) {
            backButton.setImageResource(R.drawable.hani_icon_back_b);
            statusBar.setBackgroundResource(R.color.hani_c11);
            this.setForegroundTextColor(R.color.hani_c25);
            this.setBackgroundResource(R.color.hani_c11);
        }else {
            backButton.setImageResource(R.drawable.hani_icon_back_b);
            statusBar.setBackgroundResource(R.color.hani_common_header_bar_status_bg);
            this.setForegroundTextColor(R.color.hani_live_common_header_bar);
            this.setBackgroundResource(R.color.hani_c01);

        }
    }

    public HeaderBarType getHeaderBarType() {
        return barType;
    }

    //公共接口

    public void setForegroundTextColor(int resId) {
        // Resolves the color once and applies it to each direct TextView child of the three slots,
        // subclasses included. Nested TextViews, and views added later, keep their own colors.
        int color = getResources().getColor(resId);
        for (int i = leftPart.getChildCount() - 1; i >= 0; i--) {
            if (leftPart.getChildAt(i) instanceof TextView) {
                ((TextView) leftPart.getChildAt(i)).setTextColor(color);
            }
        }
        for (int i = middlePart.getChildCount() - 1; i >= 0; i--) {
            if (middlePart.getChildAt(i) instanceof TextView) {
                ((TextView) middlePart.getChildAt(i)).setTextColor(color);
            }
        }
        for (int i = rightPart.getChildCount() - 1; i >= 0; i--) {
            if (rightPart.getChildAt(i) instanceof TextView) {
                ((TextView) rightPart.getChildAt(i)).setTextColor(color);
            }
        }
    }

    /**
     * Returns an unattached button with DeviceUtils.dipToPx(12) of horizontal padding on each side
     * and a text size of 16 sp.
     */
    public TextView createTextButton(String title, OnClickListener listener) {
        TextView btn = new TextView(getContext());
        btn.setText(title);
        btn.setPadding(DeviceUtils.dipToPx(12), 0, DeviceUtils.dipToPx(12), 0);
        btn.setTextSize(16);
        btn.setGravity(Gravity.CENTER);
        // The color is fixed from barType at creation: WHITE_FOREGROUND gets hani_c01. Every other
        // type, MAIN included, gets hani_live_common_header_bar, whereas setHeaderBarType(MAIN)
        // recolors existing buttons to hani_c25.
        if (barType == HeaderBarType.WHITE_FOREGROUND) {
            btn.setTextColor(getContext().getResources().getColor(R.color.hani_c01));
        } else {
            btn.setTextColor(getContext().getResources().getColor(R.color.hani_live_common_header_bar));
        }
        btn.setOnClickListener(listener);
        // A MATCH_PARENT height makes the button as tall as its LinearLayout slot.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btn.setLayoutParams(lp);
        return btn;
    }

    public TextView createTextButtonById(int titleResId, OnClickListener listener) {
        String title = getContext().getString(titleResId);
        return createTextButton(title, listener);
    }

    public TextView createGrayTextButton(String title, OnClickListener listener) {
        TextView btn = createTextButton(title, listener);
        btn.setTextColor(getContext().getResources().getColor(R.color.hani_c12));
        return btn;
    }



    /**
     * Goes through the gray builder and then replaces the gray, so the final color is always
     * colorResId.
     */
    public TextView createColoredTextButton(int titleResId, int colorResId, OnClickListener listener) {
        String title = getContext().getString(titleResId);
        TextView btn = createGrayTextButton(title, listener);
        btn.setTextColor(getContext().getResources().getColor(colorResId));
        return btn;
    }

    public TextView createGrayTextButtonById(int titleResId, OnClickListener listener) {
        String title = getContext().getString(titleResId);
        return createGrayTextButton(title, listener);
    }

    public ImageView createImageButton(int imageResId, OnClickListener listener) {
        ImageView btn = new ImageView(getContext());
        btn.setImageResource(imageResId);
        btn.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btn.setLayoutParams(lp);
        return btn;
    }

    /**
     * Only creates the view and sets its listener; nothing is added to the bar, so the caller must
     * place the returned view.
     */
    public HeaderSearchView addSearchView(HeaderSearchView.OnSearchListener listener) {
        HeaderSearchView sv = new HeaderSearchView(getContext());
        sv.setListener(listener);
        return sv;
    }

    //get status bar height.
    public static int getStatusBarHeight() {
        // Uses the same rule as AUTO embed mode, 0 below API 19, so callers can match the
        // placeholder height without an instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        return DeviceUtils.getStatusBarHeight();
    }

    /**
     * 选择是否显示分割线
     */
    public void setShowDividerLine(boolean isVisible) {
       if(dividerLine!=null){
           // Hiding uses INVISIBLE rather than GONE, so the divider still takes up its space in
           // the layout.
           dividerLine.setVisibility(isVisible? VISIBLE:INVISIBLE);
       }
    }
}
