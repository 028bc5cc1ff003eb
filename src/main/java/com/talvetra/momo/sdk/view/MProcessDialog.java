/*
 * Shows a cancelable loading dialog with a spinning image and a one-line message, and cancels an
 * optional AsyncTask when the user cancels the dialog. Every constructor chains to the
 * single-Context one, which inflates the layout and writes the default message, so any text passed
 * to a later constructor overwrites that default. The spinner animates only between show and
 * dismiss.
 */
package com.talvetra.momo.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

public class MProcessDialog extends Dialog {

    /**
     * Task to cancel when the dialog is cancelled; while it stays null, cancelling only closes the
     * dialog.
     */
    AsyncTask syncTask = null;
    Context appContext = null;
    View spinnerView = null;

    public MProcessDialog(Context context) {
        super(context, R.style.MomoDialogTheme);
        appContext = context.getApplicationContext();
        setCancelable(true);
        setContentView(R.layout.hani_dialog_loading);
        // The text view id comes through com.drarelio.location.R, not the R used for the layout and
        // image view. All four lookups below use the same id.
        TextView textView = findViewById(com.drarelio.location.R.id.textview);
        textView.setText("请稍候，正在提交...");
        spinnerView = findViewById(R.id.imageview);

        // Because of setCancelable(true), back press cancels the dialog, and cancel(true) also
        // lets the task's running thread be interrupted.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (MProcessDialog.this.syncTask != null) {
                    MProcessDialog.this.syncTask.cancel(true);
                }
            }
        });

    }

    @Override
    public void show() {
        super.show();
        // The animation is loaded anew on each show, so a show after a dismiss starts the spinner
        // again from the beginning.
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                getContext(), R.anim.hani_momo_loading);
        spinnerView.startAnimation(hyperspaceJumpAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the spinner's animation; the next show starts a new one.
        spinnerView.clearAnimation();
    }

    public MProcessDialog(Context context, AsyncTask asynct) {
        this(context);
        setSyncTask(asynct);
    }

    public void setSyncTask(AsyncTask task) {
        syncTask = task;
    }

    public MProcessDialog(Context context, CharSequence txt, AsyncTask task) {
        // Chains through the text constructor so the message is set before the task is attached.
        this(context, txt);
        setSyncTask(task);
    }

    public MProcessDialog(Context context, CharSequence text) {
        this(context);
        TextView textView = findViewById(com.drarelio.location.R.id.textview);
        textView.setText(text);
    }

    public MProcessDialog(Context context, int resId) {
        this(context);
        TextView textView = findViewById(com.drarelio.location.R.id.textview);
        textView.setText(resId);
    }

    /**
     * Can change the message after construction, including while the dialog is showing.
     */
    public void setText(CharSequence text) {
        TextView textView = findViewById(com.drarelio.location.R.id.textview);
        textView.setText(text);
    }

    public void setText(int resId) {
        TextView textView = findViewById(com.drarelio.location.R.id.textview);
        textView.setText(resId);
    }
}
