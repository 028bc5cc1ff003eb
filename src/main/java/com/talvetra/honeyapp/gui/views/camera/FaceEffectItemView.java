/*
 * Shows a title, a row of text tag buttons and an optional base line, with at most one tag
 * highlighted by text color at a time. addTags builds the buttons and appends them to the shared
 * buttons list. Each click notifies the listener and then checks that button through setChecked,
 * which recolors every button and records checkedIndex. setEnabled(false) dims all buttons but
 * keeps checkedIndex, so setEnabled(true) can restore the highlight. Every constructor runs
 * initViews first, because the other methods use the views it inflates.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;

import java.util.ArrayList;
import java.util.List;

public class FaceEffectItemView extends RelativeLayout {
    private TextView titleView;
    private LinearLayout buttonContainer;
    private List<TextView> buttons = new ArrayList();
    /**
     * Index into buttons of the highlighted tag; -1 means none, and setChecked never stores an
     * out-of-range value.
     */
    private int checkedIndex = -1;
    ItemSelectedListener itemSelectedListener;
    private View baseLine;

    public FaceEffectItemView(Context context) {
        super(context);
        this.initViews();
    }

    public FaceEffectItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public FaceEffectItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    private void initViews() {
        inflate(this.getContext(), R.layout.face_effect_item, this);
        this.titleView = (TextView)this.findViewById(R.id.item_title);
        this.buttonContainer = (LinearLayout)this.findViewById(R.id.effect_btn_container);
        this.baseLine = this.findViewById(R.id.base_line);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden line takes no space in the layout.
     */
    public void setBaseLineVisible(boolean show) {
        if(show) {
            this.baseLine.setVisibility(VISIBLE);
        } else {
            this.baseLine.setVisibility(GONE);
        }

    }

    @Override
    @SuppressLint("ForDepthTooLarge")
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled) {
            // Re-applies the remembered choice; while checkedIndex is still -1, setChecked ignores
            // it and nothing is highlighted.
            this.setChecked(this.checkedIndex);
        } else {
            for(int i = 0; i < this.buttons.size(); ++i) {
                this.setButtonSelected(this.buttons.get(i), false);
            }
        }

    }

    // Swallow touches while disabled.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while disabled keeps touches away from the tag buttons, so their click
        // listeners cannot fire.
        return super.onInterceptTouchEvent(ev) || !this.isEnabled();
    }

    public void addTags(String... tags) {
        // i restarts at 0 on every call, so a button's reported position is relative to this batch
        // of tags only.
        int i = 0;

        for(String title : tags) {
            TextView button = new TextView(this.getContext());
            this.buttonContainer.addView(button);
            button.setText(title);
            button.setTextColor(this.getResources().getColor(R.color.effect_btn_color_selector));
            button.setTextSize(12.0F);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            button.setLayoutParams(lp);
            button.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            // Button width is 25dp of padding plus the title's width measured at a 10dp text size.
            int extraWidth = DensityUtils.dpToPx(this.getContext(), 25.0F);
            int textWidth = TextMeasure.measureTextWidth(title, DensityUtils.dpToPx(this.getContext(), 10.0F));
            button.setWidth(extraWidth + textWidth);
            button.setSelected(false);
            // position and index differ once addTags runs more than once. For example, after
            // addTags("a", "b") and then addTags("c"), "c" reports position 0 but is checked as
            // index 2.
            final int position = i;
            button.setTag(i);
            final int index = this.buttons.size();
            this.buttons.add(button);
            button.setOnClickListener(v -> {
                if(this.itemSelectedListener != null) {
                    this.itemSelectedListener.onItemSelected(position, v);
                }

                // The listener runs before the highlight moves, so during the callback
                // checkedIndex still holds the previous choice.
                this.setChecked(index);
            });
            ++i;
        }

    }

    public ItemSelectedListener getItemSelectedListener() {
        return this.itemSelectedListener;
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    @SuppressLint("ForDepthTooLarge")
    public void setChecked(int index) {
        // Out-of-range indexes, including -1, are ignored without touching the colors or
        // checkedIndex.
        if(index >= 0 && index < this.buttons.size()) {
            for(int i = 0; i < this.buttons.size(); ++i) {
                if(i == index) {
                    this.setButtonSelected(this.buttons.get(i), true);
                } else {
                    this.setButtonSelected(this.buttons.get(i), false);
                }
            }

            this.checkedIndex = index;
        }
    }

    /**
     * Selection is shown only by text color and does not use the view's selected state.
     */
    private void setButtonSelected(TextView view, boolean selected) {
        if(selected) {
            view.setTextColor(this.getResources().getColor(R.color.face_item_text_hl));
        } else {
            view.setTextColor(this.getResources().getColor(R.color.face_item_text_normal));
        }

    }

    public interface ItemSelectedListener {
        void onItemSelected(int position, View view);
    }
}
