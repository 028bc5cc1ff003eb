/*
 * Cancelable progress dialog with a text line and an image that spins while it is shown.
 * Cancelling the dialog cancels the AsyncTask it holds, if there is one. Show restarts the
 * rotation each time and dismiss clears it, on top of the lifecycle registration inherited from
 * LifecycleDialog.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

public class LoadingDialog extends LifecycleDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Light_CustomDialog_Blue);
        setCancelable(true);
        setContentView(R.layout.hani_dialog_flipping_loading);
        TextView textView = (TextView) findViewById(com.drarelio.location.R.id.textview);
        // Default label; the constructors that take text or a resource id overwrite it afterwards.
        textView.setText(R.string.loading_press);
        loadingImage = findViewById(R.id.imageview);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // A fresh animation is loaded on every show, so each repeated show starts the rotation
        // from the beginning.
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hani_momo_loading);
        loadingImage.startAnimation(rotateAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The animation is cleared even when super.dismiss skipped closing the window.
        loadingImage.clearAnimation();
    }

    public LoadingDialog(Context context, AsyncTask task) {
        this(context);
        setTask(task);
    }

    public void setTask(AsyncTask task) {
        this.task = task;
    }

    public LoadingDialog(Context context, CharSequence showText, AsyncTask task) {
        // Chains through the text constructor to the base one, so the default label is set first
        // and then replaced by showText.
        this(context, showText);
        setTask(task);
    }

    public LoadingDialog(Context context, CharSequence showText) {
        this(context);
        TextView textView = (TextView) findViewById(com.drarelio.location.R.id.textview);
        textView.setText(showText);
    }

    public LoadingDialog(Context context, int textResId) {
        this(context);
        TextView textView = (TextView) findViewById(com.drarelio.location.R.id.textview);
        textView.setText(textResId);
    }

    /**
     * These initializers run right after the superclass constructor, before any constructor body.
     * task stays null unless a task-taking constructor or setTask supplies one.
     */
    AsyncTask      task         = null;
    View loadingImage = null;

    public void setText(CharSequence text) {
        TextView textView = (TextView) findViewById(com.drarelio.location.R.id.textview);
        textView.setText(text);
    }

    public void setTextResId(int textResId) {
        TextView textView = (TextView) findViewById(com.drarelio.location.R.id.textview);
        textView.setText(textResId);
    }
}
