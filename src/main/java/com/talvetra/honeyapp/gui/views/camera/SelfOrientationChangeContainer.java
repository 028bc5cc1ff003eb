package com.talvetra.honeyapp.gui.views.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.media.device.RecordManager;

/**
 * Base for containers that ignore orientation callbacks; subclasses override onOrientationChanged
 * when they need to react.
 */
public class SelfOrientationChangeContainer extends FrameLayout implements RecordManager.OrientationChangedListener {
    /**
     * Not assigned in this class; subclasses maintain it.
     */
    protected int orientation;

    public SelfOrientationChangeContainer(Context context) {
        super(context);
    }

    public SelfOrientationChangeContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfOrientationChangeContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onOrientationChanged(Orientation orientation) {
        // do nothing ,handle the orientation by yourself
    }
}
