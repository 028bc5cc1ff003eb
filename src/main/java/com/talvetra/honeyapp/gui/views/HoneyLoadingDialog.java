/*
 * Full-screen, non-cancelable loading dialog with a frame animation, driven through the static
 * showLoading and hideLoading. A weak static reference tracks the latest dialog, so showing a new
 * one first dismisses the previous one, and hiding dismisses whatever is tracked. The animation is
 * started from a runnable posted to the image view after the content is created. It stops when the
 * dialog is dismissed, and the dialog also dismisses itself when its fragment pauses.
 */
package com.talvetra.honeyapp.gui.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;

import java.lang.ref.WeakReference;

/**
 * 蜜蜂ui - loading
 */

public class HoneyLoadingDialog extends BaseDialogLifeHoldFragment {

    private final static String TAG = "HoneyLoadingDialog";

    /**
     * Weak, so a released dialog can be collected; get() may then return null, which both static
     * methods check.
     */
    private static WeakReference<HoneyLoadingDialog> instance = null;

    private ImageView loadingImage;

    public HoneyLoadingDialog(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because a DialogFragment style only takes effect when set before
        // onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.HoneyTransparentDialogFragmentStyle);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.honey_loading_dialog, null);

        // getDialog is null when the fragment is not shown as a dialog, and the window settings
        // are then skipped.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        }

        setupLoadingImage(contentView);

        return contentView;
    }

    private void setupLoadingImage(View contentView) {
        loadingImage = (ImageView) contentView.findViewById(R.id.loading_image_view);
        // Posting defers the start until the view's message queue runs, after the view is in
        // place.
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                setAnimating(true);
            }
        });
    }

    /**
     * Expects the image's drawable to be an AnimationDrawable. It returns early before the content
     * view exists.
     */
    public void setAnimating(boolean isAnimating){
        if (loadingImage == null) return;
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
        if (isAnimating){
            drawable.start();
        }else{
            drawable.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog whenever the host pauses, so it never outlives a pause.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        setAnimating(false);
    }

    /**
     * Example: calling showLoading twice dismisses the first dialog and tracks only the second, so
     * a single hideLoading then closes it.
     */
    public static HoneyLoadingDialog showLoading(FragmentManager fm) {
        if (instance != null && instance.get() != null) {
            instance.get().dismiss();
        }

        HoneyLoadingDialog dialog = new HoneyLoadingDialog();
        instance = new WeakReference<>(dialog);
        dialog.setCancelable(false);
        dialog.show(fm, TAG);
        return dialog;
    }

    /**
     * Returns the dismissed dialog, or null when nothing is tracked or it was collected. The
     * reference is not cleared, so repeated calls dismiss the same dialog again.
     */
    public static HoneyLoadingDialog hideLoading() {
        HoneyLoadingDialog dialog;
        if (instance != null && instance.get() != null) {
            instance.get().dismiss();
            dialog = instance.get();
        } else {
            dialog = null;
        }
        return dialog;
    }

}
