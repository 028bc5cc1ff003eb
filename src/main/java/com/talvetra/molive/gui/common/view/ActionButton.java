/*
 * Turns a layout resource into a compound button with an optional icon and text. The layout is
 * inflated into this view, and background, selection, enabled state and click listener are all
 * redirected to the inflated container, so that container shows state instead of the outer
 * LinearLayout. The icon and text setters hide their child view when given null or a non-positive
 * resource id and show it otherwise. They return this so calls can be chained.
 */
package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

/**
 * @Description 带有图标和文字的Button
 */
public class ActionButton extends LinearLayout {

    /**
     * Holds the last text that was actually shown; hiding the text through null or a non-positive
     * id leaves this value unchanged, so getText can return text that is not visible.
     */
    private CharSequence text = "";
    private View iconView = null;


    private TextView textView = null;

    private View containerView = null;
    /**
     * Must hold the final layout before initView runs; only the private constructor, reached
     * through create, replaces this default.
     */
    private int layoutResId = R.layout.hani_common_actionbutton;

    public ActionButton(Context context) {
        super(context);
        initView();
    }

    private ActionButton(Context context, int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
        initView();
    }

    public ActionButton(Context context, AttributeSet attribute) {
        super(context, attribute);
        initView();
    }

    /**
     * Inflates with attachToRoot true so the layout's views become children of this view; any of
     * the three ids missing from the layout leaves its field null.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResId, this, true);
        containerView = findViewById(R.id.acionbutton_layout_container);

        iconView = findViewById(R.id.acionbutton_iv_icon);

        textView = (TextView) findViewById(R.id.acionbutton_tv_text);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // Until initView has assigned containerView, the drawable is applied to this view itself
        // instead of being dropped.
        if (containerView == null) {
            super.setBackgroundDrawable(d);
            return;
        }
        containerView.setBackgroundDrawable(d);
    }

    @Override
    public void setSelected(boolean selected) {
        containerView.setSelected(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        containerView.setEnabled(enabled);
    }

    @Override
    public Drawable getBackground() {
        return containerView.getBackground();
    }

    /**
     * A non-positive id such as 0 hides the icon; a valid id is drawn as the icon view's
     * background rather than as image content.
     */
    public ActionButton setIconResource(int resId) {
        if (resId <= 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setBackgroundResource(resId);
        }
        return this;
    }

    public ActionButton setIconDrawable(Drawable draw) {
        if (draw == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setBackgroundDrawable(draw);
        }
        return this;
    }

    /**
     * Clicks are received by the container, and a listener set before the container exists is
     * discarded.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (containerView != null) {
            containerView.setOnClickListener(listener);
        }
    }

    public ActionButton setText(CharSequence text) {
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            this.text = text;
            textView.setVisibility(View.VISIBLE);
            textView.setText(this.text);
        }
        return this;
    }

    /**
     * Resolves the string once and caches it in text, so getText returns the resolved string
     * rather than the id.
     */
    public ActionButton setTextResource(int resId) {
        if (resId <= 0) {
            textView.setVisibility(View.GONE);
        } else {
            this.text = getContext().getString(resId);
            textView.setVisibility(View.VISIBLE);
            textView.setText(this.text);
        }
        return this;
    }


    public CharSequence getText() {
        return text;
    }


    /**
     * Only route to a custom layout; that layout has to provide the container, icon and text ids
     * that initView looks up.
     */
    public static ActionButton create(Context context, int layoutResId) {
        return new ActionButton(context, layoutResId);
    }
}
