/*
 * Shows a dialog with remove and cancel buttons near the bottom of the screen and reports which
 * one was tapped. showButtonsDialog builds it with the dialog style, places its window and shows
 * it. onCreate then inflates the layout and routes both buttons to onClick, which passes the
 * position to the listener and cancels the dialog.
 */
package com.talvetra.honeyapp.gui.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;

public class ButtonsDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Starts as a no-op so onClick can call it before any listener is set; passing null to the
     * setter replaces that default.
     */
    private OnButtonClickListener buttonClickListener = new OnButtonClickListener() {
        @Override
        public void onButtonClick(int position) {
        }
    };

    public interface OnButtonClickListener {
        void onButtonClick(int position);
    }

    protected ButtonsDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private TextView removeButton;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.honey_buttons_dialog);

        removeButton = (TextView) findViewById(R.id.button_remove);
        cancelButton = (TextView) findViewById(R.id.button_cancel);

        removeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Remove maps to 0 and cancel maps to 1; any other view id keeps the initial 0.
        int position = 0;
        switch (v.getId()) {
            case R.id.button_remove:
                position = 0;
                break;
            case R.id.button_cancel:
                position = 1;
                break;
            default:
                break;
        }
        // The listener runs before cancel, while the dialog is still showing.
        buttonClickListener.onButtonClick(position);
        cancel();
    }

    public static void showButtonsDialog(Context context, OnButtonClickListener onButtonClickListener) {
        ButtonsDialog selectDialog = new ButtonsDialog(context, R.style.HoneyDialog);
        selectDialog.setOnButtonClickListener(onButtonClickListener);
        Window win = selectDialog.getWindow();
        // A fresh LayoutParams replaces the window attributes, and y is the screen height less
        // 110dp. On a 1920px screen where 110dp converts to 330px, the offset is 1920 - 330 =
        // 1590.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = 0;
        params.y = ScreenUtils.getScreenHeight(context) - DensityUtils.dpToPx(context, 110.0F);
        win.setAttributes(params);
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.show();
    }
}
