/*
 * A plain FrameLayout with three public methods, each tagged with a marker annotation, that write
 * a resume, pause or destroy line to the log under the class name as tag.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.talvetra.framework.view.MethodMarker;
import com.talvetra.framework.view.PauseMarker;
import com.talvetra.framework.view.ResumeMarker;

public class LifeControllVIew extends FrameLayout {

    public LifeControllVIew(@NonNull Context context) {
        super(context);
    }

    public LifeControllVIew(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LifeControllVIew(@NonNull Context context, @Nullable AttributeSet attrs, @android.support.annotation.AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Logged at error level with Log.e, so these lines still appear when lower log levels are
     * filtered out.
     */
    @ResumeMarker
    public void logResume(){
        Log.e("LifeControllVIew","onResume");
    }

    @PauseMarker
    public void logPause(){
        Log.e("LifeControllVIew","onPause");
    }

    @MethodMarker
    public void logDestroy(){
        Log.e("LifeControllVIew","onDestroy");
    }

}
