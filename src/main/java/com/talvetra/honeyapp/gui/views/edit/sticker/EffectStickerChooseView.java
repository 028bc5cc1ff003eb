/*
 * This sticker grid view is a plain subclass of BaseStickerChooseView. Its four constructors only
 * forward their arguments to the parent. All inflation, binding, grid setup and click forwarding
 * happen in the parent's constructor code.
 */
package com.talvetra.honeyapp.gui.views.edit.sticker;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;

/**
 * With no members of its own, it keeps the parent's default of three columns until setItemCount
 * changes it.
 */
public class EffectStickerChooseView extends BaseStickerChooseView {
    public EffectStickerChooseView(@NonNull Context context) {
        super(context);
    }

    public EffectStickerChooseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectStickerChooseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EffectStickerChooseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
