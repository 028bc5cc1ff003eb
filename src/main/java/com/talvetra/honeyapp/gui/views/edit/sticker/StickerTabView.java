/*
 * This RelativeLayout serves as one sticker tab. After inflation, ButterKnife binds its icon
 * ImageView, setStickerItem loads the group's cover into that icon with Glide, and setSelected
 * dims the icon when the tab is not selected.
 */
package com.talvetra.honeyapp.gui.views.edit.sticker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.StickerItemsConfig;

/**
 * 贴图tab
 */
public class StickerTabView extends RelativeLayout {
    @Bind(R.id.icon_sticker_group)
    ImageView mIconView;

    public StickerTabView(Context context) {
        super(context);
    }

    public StickerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens here rather than in the constructors. The icon is therefore only
        // available once the tab has been inflated from a layout, and both setStickerItem and
        // setSelected depend on it.
        ButterKnife.bind(this);
    }

    public void setStickerItem(StickerItemsConfig entity) {
        Glide.with(getContext()).load(entity.cover).into(mIconView);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // A selected tab shows its icon at full opacity. Any other tab shows it at 0.5.
        mIconView.setAlpha(selected ? 1f : 0.5f);
    }
}
