/*
 * Builds an input row from an inflated layout: a title, an optional left label, an edit field and
 * an optional right label. Styled XML attributes set the initial title, hint and label visibility,
 * and the setters change them later. Clicks on the two labels go to a single optional listener,
 * and the edit field is exposed for text watchers and direct access.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;

public class LoginInputView extends FrameLayout {

    private String title;

    private String hint;

    private boolean leftVisible;

    private boolean rightVisible;

    private TextView titleTv;

    private TextView leftTv;

    private TextView rightTv;

    private EditText editText;

    private TextInputViewListener listener;


    public LoginInputView(@NonNull Context context) {
        this(context, null);
    }

    public LoginInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LoginInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values are read by position in the LoginInputView styleable array, so indices 0 to 3
        // follow the order of its attributes there; the left label defaults to shown and the right
        // to hidden.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoginInputView);
        title = ta.getString(0);
        hint = ta.getString(1);
        leftVisible = ta.getBoolean(2, true);
        rightVisible = ta.getBoolean(3, false);
        ta.recycle();

        // Must run before bindClickListeners, which uses the label views found here.
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.text_input_view_layout, this);
        titleTv = (TextView) findViewById(R.id.text_input_title_tv);
        leftTv = (TextView) findViewById(R.id.text_input_left_tv);
        editText = (EditText) findViewById(R.id.text_input_ev);
        rightTv = (TextView) findViewById(R.id.text_input_right_tv);

        // An empty or missing title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        // Here labels are only hidden; a shown label keeps the visibility the layout gives it.
        if (!leftVisible) {
            leftTv.setVisibility(GONE);
        }

        if (!rightVisible) {
            rightTv.setVisibility(GONE);
        }
    }

    private void bindClickListeners() {
        leftTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a listener is set.
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });

        rightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
    }

    public void focusInput() {
        // Posted to the view's message queue so it runs after the current pass rather than
        // immediately, making the field focusable before DeviceInfoUtil.showSoftInputForced is
        // called with it.
        post(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                DeviceInfoUtil.showSoftInputForced(getContext(), editText);
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
        // The field is always stored, but an empty value does not clear the displayed title.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
    }

    public void setLeftVisible(boolean visible) {
        leftVisible = visible;
        // Unlike the constructor, this can set VISIBLE as well as GONE.
        leftTv.setVisibility(leftVisible ? VISIBLE : GONE);
    }

    public void setRightVisible(boolean visible) {
        rightVisible = visible;
        rightTv.setVisibility(rightVisible ? VISIBLE : GONE);
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getLeftTv() {
        return leftTv;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    public EditText getEditText() {
        return editText;
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        editText.removeTextChangedListener(textWatcher);
    }


    /**
     * Replaces any previous listener; passing null stops click forwarding.
     */
    public void setOnTextInputViewListener(TextInputViewListener listener) {
        this.listener = listener;
    }

    public interface TextInputViewListener {
        void onLeftClick();

        void onRightClick();
    }
}
