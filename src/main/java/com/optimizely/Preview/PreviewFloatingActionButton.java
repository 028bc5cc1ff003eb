/*
 * Adds and removes a floating Preview button on an activity's decor view. setup stores the SDK and
 * editor module in static fields, and attach does nothing until both are set and preview mode with
 * the floating button is on. The button is found again by its tag, so attach adds at most one per
 * window and detach removes it whoever added it.
 */
package com.optimizely.Preview;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.optimizely.Optimizely;
import com.optimizely.OptimizelyEditorModule;
import com.optimizely.ViewModule;

/**
 * The floating "Preview" button shown over the app's screens in preview mode; it opens the
 * preview screen.
 */
public class PreviewFloatingActionButton {
    /**
     * A resource id reused as the view tag; findViewWithTag compares with equals, so the boxed
     * Integer matches.
     */
    private static final int BUTTON_TAG = R.string.start_preview_button;

    @Nullable private static Optimizely optimizely;
    @Nullable private static OptimizelyEditorModule editorModule;

    private PreviewFloatingActionButton() {
    }

    public static void setup(@NonNull Optimizely optimizely, @Nullable ViewModule viewModule,
                             @NonNull OptimizelyEditorModule editorModule) {
        PreviewFloatingActionButton.optimizely = optimizely;
        PreviewFloatingActionButton.editorModule = editorModule;
    }

    /**
     * Adds the button to the activity's window while previewing, if the preview manager shows it.
     */
    public static void attach(@NonNull Activity activity) {
        // Copied to a final local so the click listener uses the module present at attach time,
        // even if setup runs again later.
        final OptimizelyEditorModule editor = editorModule;
        if (optimizely == null || editor == null || !optimizely.isPreviewMode()
                || editor.getPreviewManager() == null || !editor.getPreviewManager().isShowFloatingPreviewButton()) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Only a ViewGroup decor can host the button, and a tagged view already there means this
        // window has one.
        if (!(decor instanceof ViewGroup) || decor.findViewWithTag(BUTTON_TAG) != null) {
            return;
        }
        Button button = new Button(activity);
        button.setText(R.string.start_preview_button);
        button.setTag(BUTTON_TAG);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.getPreviewManager().showPreviewExpsActivity();
            }
        });
        // The decor view is a FrameLayout, so these params pin the button to the bottom end
        // corner, the right side in left-to-right layouts.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        ((ViewGroup) decor).addView(button, params);
    }

    public static void detach(@NonNull Activity activity) {
        View decor = activity.getWindow().getDecorView();
        View button = decor.findViewWithTag(BUTTON_TAG);
        // Removes the button from whatever parent holds it; nothing happens when none was
        // attached.
        if (button != null && button.getParent() instanceof ViewGroup) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
    }
}
