/*
 * Wraps a header-bar button layout, either the default one or one the caller passes, inflated into
 * this view. Background, padding, click handling, selected and enabled state are all routed to the
 * inner container child rather than to this view. The icon, label and border line are switched by
 * fluent setters that return this, so calls can be chained. Those setters share the border line,
 * and the order in which they are called decides whether it ends up visible. The label text is
 * also kept in a field for getText.
 */
package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;

public class HeaderButton extends LinearLayout {
    private View borderLine = null;
    private View container = null;
    private View iconView = null;
    private TextView labelView = null;
    private int layoutResId = R.layout.hani_common_headerbar_button;
    private View rightLine = null;
    /**
     * Holds the last non-null label. setLabel(null) leaves it unchanged, so getText can return a
     * label that is no longer shown.
     */
    private CharSequence text = "";

    public HeaderButton(Context context) {
        super(context);
        initViews();
    }

    public HeaderButton(Context context, int resId) {
        super(context);
        // Must be assigned before initViews, because initViews inflates whatever layoutResId holds
        // at that moment.
        this.layoutResId = resId;
        initViews();
    }

    public HeaderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The inflated layout must contain all five ids. A custom layout lacking one leaves that field
     * null, and the setters that use it then fail.
     */
    private void initViews() {
        ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layoutResId, this, true);
        this.container = findViewById(R.id.header_btn_container);
        this.iconView = findViewById(R.id.header_btn_img);
        this.rightLine = findViewById(R.id.iv_rightline);
        this.borderLine = findViewById(R.id.header_view_borderline);
        this.labelView = ((TextView) findViewById(R.id.header_btn_text));
    }

    /**
     * Setting a background can replace the container's padding with the drawable's own padding.
     * The four values are therefore read first and put back afterwards.
     */
    public void setBackgroundResource(int resid) {
        int paddingLeft = this.container.getPaddingLeft();
        int paddingTop = this.container.getPaddingTop();
        int paddingRight = this.container.getPaddingRight();
        int paddingBottom = this.container.getPaddingBottom();
        this.container.setBackgroundResource(resid);
        this.container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void setBackgroundDrawable(Drawable background) {
        // The superclass constructor can reach this override while applying an XML background,
        // before initViews has set container. In that case the background goes on this view
        // itself.
        if (this.container == null) {
            super.setBackgroundDrawable(background);
            return;
        }
        int paddingLeft = this.container.getPaddingLeft();
        int paddingTop = this.container.getPaddingTop();
        int paddingRight = this.container.getPaddingRight();
        int paddingBottom = this.container.getPaddingBottom();
        this.container.setBackgroundDrawable(background);
        this.container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * The cast requires the container's layout params to be LinearLayout.LayoutParams.
     * DeviceInfoUtil converts the dip value to pixels before it is stored.
     */
    public void setMarginLeft(int dip) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.container.getLayoutParams();
        lp.leftMargin = DeviceInfoUtil.dipToPx(dip);
        this.container.setLayoutParams(lp);
    }

    public void setMarginRight(int dip) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.container.getLayoutParams();
        lp.rightMargin = DeviceInfoUtil.dipToPx(dip);
        this.container.setLayoutParams(lp);
    }

    public void setSelected(boolean selected) {
        this.container.setSelected(selected);
    }

    public void setEnabled(boolean enabled) {
        this.container.setEnabled(enabled);
    }

    public Drawable getBackground() {
        return this.container.getBackground();
    }

    /**
     * The border line is hidden on every call, with or without an icon. Only setLabel with a
     * non-null label, or setBorderLineVisible, shows it again. A resId of zero or below hides the
     * icon.
     */
    public HeaderButton setIconRes(int resId) {
        this.borderLine.setVisibility(View.GONE);
        if (resId <= 0) {
            this.iconView.setVisibility(View.GONE);
        } else {
            this.iconView.setVisibility(View.VISIBLE);
            this.iconView.setBackgroundResource(resId);
        }
        return this;
    }

    public View getIconView() {
        return this.iconView;
    }

    public TextView getLabelView() {
        return this.labelView;
    }

    public HeaderButton setIconDrawable(Drawable drawable) {
        this.borderLine.setVisibility(View.GONE);
        if (drawable == null) {
            this.iconView.setVisibility(View.GONE);
        } else {
            this.iconView.setVisibility(View.VISIBLE);
            this.iconView.setBackgroundDrawable(drawable);
        }
        return this;
    }

    public void setRightLineVisible(boolean visible) {
        this.rightLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // Like setBackgroundDrawable, this can run from the superclass constructor before
        // container exists. Clicks are delivered to container, not to this view.
        if (this.container != null) {
            this.container.setOnClickListener(listener);
        }
    }

    public boolean performClick() {
        return this.container.performClick();
    }

    public boolean performLongClick() {
        return this.container.performLongClick();
    }

    public HeaderButton setLabel(CharSequence label) {
        if (label == null) {
            this.labelView.setVisibility(View.GONE);
            this.borderLine.setVisibility(View.GONE);
        }else{
            this.borderLine.setVisibility(View.VISIBLE);
            this.text = label;
            this.labelView.setVisibility(View.VISIBLE);
            this.labelView.setText(this.text);
        }
        return this;
    }

    public HeaderButton setBorderLineVisible(boolean visible) {
        this.borderLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Zero or a negative id counts as no label, and hides both the label and the border line
     * through setLabel(null).
     */
    public HeaderButton setLabelRes(int resId) {
        if (resId <= 0) {
            setLabel(null);
        } else {
            setLabel(getContext().getString(resId));
        }
        return this;
    }

    public CharSequence getText() {
        return this.text;
    }

    public HeaderButton setLabelColor(int color) {
        this.labelView.setTextColor(color);
        return this;
    }

    public HeaderButton setLabelColors(ColorStateList colors) {
        this.labelView.setTextColor(colors);
        return this;
    }

    /**
     * TextView.setTextSize(float) reads the size in scaled pixels.
     */
    public HeaderButton setLabelTextSize(float size) {
        this.labelView.setTextSize(size);
        return this;
    }

    public static HeaderButton create(Context context, int resId) {
       return new HeaderButton(context, resId);
    }

    /**
     * Because setIconRes runs here, the border line ends hidden. The background change keeps the
     * container's padding, as setBackgroundResource does.
     */
    public HeaderButton asSubmitButton() {
        setIconRes(R.drawable.hani_ic_topbar_confirm_white);
        setBackgroundResource(R.drawable.hani_bg_header_submit);
        return this;
    }
}
