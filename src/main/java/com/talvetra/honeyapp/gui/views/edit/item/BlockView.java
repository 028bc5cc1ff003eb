/*
 * Draws one timeline block whose inner background is as wide as the model's display duration times
 * pixelsPerMs, with a centred white duration label shown only for block type 2. An event
 * subscriber is active only while the view is attached and handles BlockChangeEvent. Type 1
 * deselects this block when another model changed. Type 2 removes this view if its model is
 * deleted, and otherwise deselects it if it is the changed model. refreshViews rebuilds the label,
 * background and width from the model, and every state change calls it.
 */
package com.talvetra.honeyapp.gui.views.edit.item;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.core.glcore.util.LogUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.event.edit.BlockChangeEvent;
import com.talvetra.honeyapp.event.EventSubscriber;
import com.talvetra.honeyapp.foundation.util.TimeFormatUtils;
import com.talvetra.honeyapp.gui.views.edit.model.BlockModel;

public class BlockView extends FrameLayout {
    public BlockModel model;
    int blockType;
    float pixelsPerMs;
    private TextView durationText;
    private FrameLayout blockBackground;
    private EventSubscriber eventListener = new EventSubscriber() {
        @Override
        public void onEventMainThread(BlockChangeEvent event) {
            // Models are matched by hashCode rather than by reference, so two models with equal
            // hash codes are treated as the same block.
            if (event.getType() == 1) {
                // another block changed: leave the selected state
                if (event.getModel().hashCode() != model.hashCode()) {
                    model.setSelected(false);
                    refreshViews();
                }
            } else if (event.getType() == 2) {
                // This expects the view to still sit in a ViewGroup parent when its model reports
                // deletion.
                if (model.isDeleted()) {
                    ((ViewGroup) getParent()).removeView(BlockView.this);
                }
                // The deleted check keeps a removed view from refreshing against its deleted
                // model.
                if (event.getModel().hashCode() == model.hashCode() && !model.isDeleted()) {
                    model.setSelected(false);
                    refreshViews();
                }
            }

        }
    };
    private ViewGroup interceptGroup;

    public BlockView(Context context, int blockType, float pixelsPerMs, ViewGroup viewGroup, BlockModel model) {
        super(context);
        this.blockType = blockType;
        this.model = model;
        this.pixelsPerMs = pixelsPerMs;
        interceptGroup = viewGroup;
        // initViews must run after model, blockType and pixelsPerMs are assigned, because it ends
        // in refreshViews, which reads all three.
        initViews();


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach means a block that is not in a window
        // receives no change events.
        eventListener.register();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventListener.unregister();
        if (interceptGroup != null) {
            interceptGroup = null;
        }
    }

    private void initViews() {
        blockBackground = new FrameLayout(getContext());
        blockBackground.setBackgroundResource(R.drawable.hani_bg_block);
        // The WRAP_CONTENT width is only a starting value; refreshViews replaces it with a pixel
        // width at the end of initViews.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        blockBackground.setLayoutParams(lp);

        durationText = new TextView(getContext());
        FrameLayout.LayoutParams tLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tLp.gravity = Gravity.CENTER;
        durationText.setTextColor(Color.WHITE);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        blockBackground.addView(durationText, tLp);
        addView(blockBackground);
        refreshViews();
    }

    public BlockModel getModel() {
        return model;
    }

    private void refreshViews() {
        // Type 2 shows the label and the selected or normal background. Type 1 hides the label and
        // leaves the background drawable as it was. Any other type only updates the width.
        if (blockType == 2) {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(TimeFormatUtils.formatDuration(model.getDisplayDuration(), 1));
            blockBackground.setBackgroundResource(model.isSelected() ? R.drawable.hani_bg_block_choice : R.drawable.hani_bg_block);
        } else if (blockType == 1) {
            durationText.setText("");
            durationText.setVisibility(View.GONE);

        }
        ViewGroup.LayoutParams lp = blockBackground.getLayoutParams();
        // The width is display duration in ms times pixelsPerMs, truncated to an int; for example
        // 4500 ms at 0.02 px/ms gives 90 px.
        lp.width = (int) (model.getDisplayDuration() * pixelsPerMs);
        blockBackground.setLayoutParams(lp);
    }

    public void setEdit(boolean edit) {
        model.setSelected(edit);
        refreshViews();
    }

    public void setType(int anInt) {
        blockType = anInt;
        refreshViews();
    }


    public void changeDuration(long fromMS, long toMS) {
        long durationMS = toMS - fromMS;
        // Only spans longer than 3000 ms are applied. Shorter spans, and reversed ranges that give
        // a negative value, leave both the view and the model unchanged.
        if (durationMS > 3000) {
            // The outer width uses the raw span, while the inner background below uses the model's
            // display duration. For example, from 1000 to 5000 ms at 0.05 px/ms the outer view
            // becomes 200 px. getLayoutParams needs the view to have been added to a parent.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = (int) (durationMS * pixelsPerMs);
            setLayoutParams(lp);

            model.setCutStartTime(fromMS);
            model.setDuration(durationMS);
            LogUtil.info("changeDuration", "changeDuration" + durationMS);
            lp = blockBackground.getLayoutParams();
            lp.width = (int) (model.getDisplayDuration() * pixelsPerMs);
            // The label text is updated whatever the block type; for type 1 it stays hidden.
            durationText.setText(TimeFormatUtils.formatDuration(model.getDisplayDuration(), 1));
            blockBackground.setLayoutParams(lp);
            blockBackground.invalidate();

        }


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Starting at true makes type 1, and any other non-2 type, intercept every touch from its
        // children; only type 2 falls back to FrameLayout's default.
        boolean result = true;

        LogUtil.debug("lll", "BlockView onInterceptTouchEvent");
        if (blockType == 2) {
            result = super.onInterceptTouchEvent(ev);
        } else if (blockType == 1) {
        }

        return result;
    }
    public long getDuration() {
        // Without a model these getters return 0 or an empty string instead of throwing.
        if (model != null) {
            return model.getDuration();
        }
        return 0;
    }
    // 裁剪开始时间
    public long getCutStartTime() {
        if (model != null) {
            return model.getCutStartTime();
        }
        return 0;
    }


    public String getModelUrl() {
        if (model != null) {
            return model.getUrl();

        } else {
            return "";
        }
    }

}
