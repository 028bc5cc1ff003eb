/*
 * Builds a bottom-style alert dialog whose window spans the screen width and wraps its height,
 * with an optional title, a message, a replaceable content area and a row of one or two buttons.
 * The constructor loads the fixed layout, binds its views and then sizes the window, so every
 * setter afterwards works on those bound views. The static create overloads turn resource ids or
 * default labels into text and funnel into one single-button builder and one two-button builder.
 * Listeners installed through the button setters dismiss the dialog before the caller's listener
 * runs, and while both cancel flags are set a press that reaches onTouchEvent cancels it.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.EmoteTextView;

import java.util.ArrayList;
import java.util.List;

public class HalfAlertDialog extends LifecycleDialog {

    /**
     * Negative then positive button, filled once in setupWindow after bindViews has found them.
     */
    private List<Button> buttons;

    private Button negativeButton;
    private Button positiveButton;
    private EmoteTextView messageView;
    private EmoteTextView titleView;

    private ViewGroup contentRoot;
    private View buttonRoot;
    /**
     * Copies of the flags passed to setCancelable and setCanceledOnTouchOutside, kept so
     * onTouchEvent can check them; setupWindow sets both to true during construction, so the false
     * initializer is overwritten before any caller sees the dialog.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = false;

    public HalfAlertDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        // Calls the Dialog version directly: this class's setContentView overloads add into
        // contentRoot, which is still null here, so routing through them would fail before
        // bindViews runs.
        super.setContentView(R.layout.hani_dialog_halert);
        // Must precede setupWindow, which stores the button references in the buttons list;
        // swapping the two calls would store nulls.
        bindViews();
        setupWindow();
    }

    private void bindViews() {
        contentRoot = (ViewGroup) findViewById(R.id.root_content_halert);
        buttonRoot = findViewById(R.id.root_btn_halert);
        titleView = (EmoteTextView) findViewById(R.id.etv_title_halert);
        messageView = (EmoteTextView) findViewById(R.id.etv_content_halert);
        negativeButton = (Button) findViewById(R.id.btn_negative_halert);
        positiveButton = (Button) findViewById(R.id.btn_positive_halert);
    }

    private void setupWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full width, height from the content, so the inflated layout decides how tall the dialog
        // is.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // Both calls go through the overrides below, so the mirrored flags are updated too.
        setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        buttons = new ArrayList<>();
        buttons.add(negativeButton);
        buttons.add(positiveButton);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With both flags set, a press delivered here cancels at ACTION_DOWN instead of waiting
        // for the rest of the gesture; other events, or either flag off, fall through to Dialog's
        // own handling.
        if (cancelable && canceledOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN) {
            cancel();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        this.canceledOnTouchOutside = cancel;
    }

    @Override
    public void setContentView(View view) {
        // Replaces only the content area; title, message and button row stay in place, and any
        // previous custom view is removed so there is at most one child.
        if (contentRoot.getChildCount() > 0) {
            contentRoot.removeAllViews();
        }
        contentRoot.addView(view);
    }

    public void setContentPadding(int left, int right, int top, int bottom) {
        // A negative argument keeps the current padding on that side, e.g. (0, 0, -1, -1) zeroes
        // left and right and leaves top and bottom as they were. The argument order is left,
        // right, top, bottom, while setPadding takes left, top, right, bottom.
        left = left < 0 ? contentRoot.getPaddingLeft() : left;
        right = right < 0 ? contentRoot.getPaddingRight() : right;
        top = top < 0 ? contentRoot.getPaddingTop() : top;
        bottom = bottom < 0 ? contentRoot.getPaddingBottom() : bottom;
        // The background is read before the padding change and set again afterwards.
        Drawable background = contentRoot.getBackground();
        contentRoot.setPadding(left, top, right, bottom);
        contentRoot.setBackgroundDrawable(background);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's own layout_ attributes; the view
        // then gets contentRoot's default child layout params.
        setContentView(DeviceInfoUtil.getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (contentRoot.getChildCount() > 0) {
            contentRoot.removeAllViews();
        }
        contentRoot.addView(view, params);
    }

    public View getContentRoot() {
        return contentRoot;
    }

    @Override
    public void show() {
        if (getContext() == null) {
            return;
        }
        // A null context returns early; otherwise the dialog shows unless the context is an
        // Activity that is finishing, which keeps it from being added to the window of an Activity
        // on its way out.
        if (!(getContext() instanceof Activity) || !((Activity) getContext()).isFinishing()) {
            super.show();
        }
    }

    public void setPositiveText(CharSequence buttonText) {
        // Setting either button's text also reveals the button row, so a dialog whose row was
        // hidden gains it back from this call.
        positiveButton.setText(buttonText);
        setButtonsVisible(true);
    }

    public void setPositiveText(@StringRes int buttonTextResId) {
        positiveButton.setText(buttonTextResId);
        setButtonsVisible(true);
    }

    public void setNegativeText(CharSequence buttonText) {
        negativeButton.setText(buttonText);
        setButtonsVisible(true);
    }

    public void setNegativeText(@StringRes int buttonTextResId) {
        negativeButton.setText(buttonTextResId);
        setButtonsVisible(true);
    }

    /**
     * The caller's listener is wrapped: the dialog is dismissed first, then the listener, if not
     * null, gets the click, so a null listener makes the button a plain close button. A later call
     * replaces the wrapper.
     */
    public void setPositiveListener(final View.OnClickListener listener) {
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setNegativeListener(final View.OnClickListener listener) {
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setNegativeVisible(boolean v) {
        // INVISIBLE rather than GONE keeps the negative button's space, so the positive button
        // stays where it is in the row.
        negativeButton.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
    }

    public void setButtonsVisible(boolean v) {
        // GONE removes the whole row from layout, unlike setNegativeVisible.
        buttonRoot.setVisibility(v ? View.VISIBLE : View.GONE);
    }

    public void setMessage(@StringRes int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(CharSequence content) {
        messageView.setText(content);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        setTitle(getContext().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the title view entirely, so the create overloads that pass
        // "" show no title.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * Single-button overloads end at the five-argument create below; two-button overloads end at
     * the seven-argument create at the end of the class.
     */
    public static HalfAlertDialog create(@NonNull Context context, @StringRes int msgResId,
            View.OnClickListener onClickListener) {
        return create(context, context.getString(msgResId), onClickListener);
    }

    public static HalfAlertDialog create(@NonNull Context context, CharSequence msg,
            View.OnClickListener onClickListener) {
        // Uses the confirm string resource as the only button's label.
        return create(context, msg, DeviceInfoUtil.getStringRes(R.string.dialog_btn_confim), onClickListener);
    }

    public static HalfAlertDialog create(@NonNull Context context, CharSequence msg, String btnText,
            View.OnClickListener onClickListener) {
        return create(context, "", msg, btnText, onClickListener);
    }

    public static HalfAlertDialog create(@NonNull Context context, @StringRes int msgResId, @StringRes int btnResId,
            View.OnClickListener onClickListener) {
        return create(context, DeviceInfoUtil.getStringRes(msgResId), DeviceInfoUtil.getStringRes(btnResId), onClickListener);
    }

    public static HalfAlertDialog create(@NonNull Context context, CharSequence title, CharSequence msg, String btnText,
            View.OnClickListener onClickListener) {

        // The negative button is hidden but keeps its space, setPositiveText makes the button row
        // visible, and an empty title leaves the title hidden.
        final HalfAlertDialog dialog = new HalfAlertDialog(context);
        dialog.setNegativeVisible(false);
        dialog.setTitle(title);
        dialog.setPositiveText(btnText);
        dialog.setMessage(msg);
        dialog.setPositiveListener(onClickListener);
        return dialog;
    }

    public static HalfAlertDialog create(@NonNull Context context, @StringRes int titleResId, @StringRes int msgResId, @StringRes int btnResId, View.OnClickListener onClickListener) {
        return create(context, DeviceInfoUtil.getStringRes(titleResId), DeviceInfoUtil.getStringRes(msgResId), DeviceInfoUtil.getStringRes(btnResId), onClickListener);
    }

    public static HalfAlertDialog create(@NonNull Context context, CharSequence msg,
            View.OnClickListener negativeButtonListener, View.OnClickListener positiveButtonListener) {
        return create(context, "", msg, negativeButtonListener, positiveButtonListener);
    }

    public static HalfAlertDialog create(@NonNull Context context, @StringRes int msgResId,
            View.OnClickListener negativeButtonListener, View.OnClickListener positiveButtonListener) {
        return create(context, DeviceInfoUtil.getStringRes(msgResId), negativeButtonListener, positiveButtonListener);
    }

    public static HalfAlertDialog create(@NonNull Context context, @StringRes int msgResid, @StringRes int negativeResid, @StringRes int psotiveResid,
            View.OnClickListener negativeButtonListener, View.OnClickListener positiveButtonListener) {
        return create(context, DeviceInfoUtil.getStringRes(msgResid), DeviceInfoUtil.getStringRes(negativeResid), DeviceInfoUtil.getStringRes(psotiveResid), negativeButtonListener, positiveButtonListener);
    }

    public static HalfAlertDialog create(@NonNull Context context, CharSequence msg, CharSequence negativeText, CharSequence positiveText,
            View.OnClickListener negativeButtonListener, View.OnClickListener positiveButtonListener) {
        return create(context, "", msg, negativeText, positiveText, negativeButtonListener, positiveButtonListener);
    }

    public static HalfAlertDialog create(@NonNull Context context, CharSequence title, CharSequence message,
            View.OnClickListener negativeButtonListener, View.OnClickListener positiveButtonListener) {
        // Default labels: the cancel string on the negative button, the confirm string on the
        // positive one.
        return create(context, title, message, DeviceInfoUtil.getStringRes(R.string.dialog_btn_cancel), DeviceInfoUtil.getStringRes(R.string.dialog_btn_confim), negativeButtonListener, positiveButtonListener);
    }

    public static HalfAlertDialog create(@NonNull Context context, @StringRes int titleResid, @StringRes int msgResId,
            View.OnClickListener negativeButtonListener, View.OnClickListener positiveButtonListener) {
        return create(context, DeviceInfoUtil.getStringRes(titleResid), DeviceInfoUtil.getStringRes(msgResId), negativeButtonListener, positiveButtonListener);
    }

    public static HalfAlertDialog create(@NonNull Context context, @StringRes int titleResId, @StringRes int msgResId,
            @StringRes int negativeButtonResId,
            @StringRes int positiveButtionResId,
            View.OnClickListener negativeButtonListener, View.OnClickListener positiveButtonListener) {
        return create(context,
                context.getString(titleResId),
                DeviceInfoUtil.getStringRes(msgResId),
                DeviceInfoUtil.getStringRes(negativeButtonResId),
                DeviceInfoUtil.getStringRes(positiveButtionResId),
                negativeButtonListener, positiveButtonListener);
    }

    public static HalfAlertDialog create(Context context, CharSequence title,
            CharSequence msg, CharSequence negativeButtionText, CharSequence positiveButtonText,
            View.OnClickListener negativeButtonListener, View.OnClickListener positiveButtonListener) {
        // The final setNegativeVisible(true) and setButtonsVisible(true) make both buttons and the
        // row visible regardless of what the layout starts with.
        final HalfAlertDialog dialog = new HalfAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveText(positiveButtonText);
        dialog.setPositiveListener(positiveButtonListener);
        dialog.setNegativeText(negativeButtionText);
        dialog.setNegativeListener(negativeButtonListener);
        dialog.setNegativeVisible(true);
        dialog.setButtonsVisible(true);
        return dialog;
    }
}
