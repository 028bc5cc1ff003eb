/*
 * Gives the effect panels a common FrameLayout base whose four constructors pass their arguments
 * straight to FrameLayout. It also offers one helper that reads the clip list from an
 * EditController. That helper turns a null controller, a null list and an empty list into a single
 * null result, so subclasses can test once before reading the first clip.
 */
package com.talvetra.honeyapp.gui.views.edit.effect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.gui.views.edit.controller.EditController;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

import java.util.List;

public class BaseEffectFrag extends FrameLayout {
    public BaseEffectFrag(@NonNull Context context) {
        super(context);
    }

    public BaseEffectFrag(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEffectFrag(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseEffectFrag(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Extract block models from controller
     *
     * @param provider the controller provider
     * @return the block models, or null if there are none
     */
    @Nullable
    protected List<VideoClip> extractBlockModels(EditController provider) {
        // Null and empty both yield null, so a non-null return always holds at least one element
        // and callers may read index 0 without a size check.
        List<VideoClip> blockModels = provider == null ? null : provider.getBlockModels();
        if (blockModels == null || blockModels.isEmpty()) {
            return null;
        }
        return blockModels;
    }


}
