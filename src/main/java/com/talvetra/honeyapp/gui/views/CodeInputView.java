/*
 * Shows a six-digit verification code as six separate boxes, all fed by one EditText from the
 * inflated layout. The EditText holds the typed text, and a text watcher copies each of its first
 * six characters into the matching box. When one character is removed, onTextChanged blanks the
 * boxes past the new length. afterTextChanged then refills the boxes and tells the
 * NextActionListener whether the code is complete; at six or more characters the listener gets the
 * first six and the soft keyboard is hidden.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.foundation.util.KeyboardUtils;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;

public class CodeInputView extends FrameLayout {

    /**
     * Receives all typing; the six boxes only mirror its text.
     */
    EditText inputEdit;

    TextView codeBox1;

    TextView codeBox2;

    TextView codeBox3;

    TextView codeBox4;

    TextView codeBox5;

    TextView codeBox6;

    /**
     * Last text seen by afterTextChanged; it may hold more than six characters, of which only the
     * first six are shown or reported.
     */
    String inputText;

    /**
     * Set through setNextActionEnable and may be null; without it the boxes still update and the
     * keyboard still hides, but completion changes are not reported.
     */
    NextActionListener nextActionListener;

    public CodeInputView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public CodeInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CodeInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CodeInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }


    /**
     * Called from every constructor, so the boxes and listeners exist as soon as the view is
     * built. The layout is inflated into this view, so the ids are looked up on the returned root.
     */
    protected void initView(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.honey_layout_code_input_view, this);
        inputEdit = (EditText) view.findViewById(R.id.input);

        /**
         * 禁用长按输入框弹出选择菜单的行为
         */
        inputEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here cancels the action mode, so no copy or paste menu appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        // Returning true consumes every editor action, so the keyboard's action key triggers
        // nothing else.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        codeBox1 = (TextView) view.findViewById(R.id.tv_1);
        codeBox2 = (TextView) view.findViewById(R.id.tv_2);
        codeBox3 = (TextView) view.findViewById(R.id.tv_3);
        codeBox4 = (TextView) view.findViewById(R.id.tv_4);
        codeBox5 = (TextView) view.findViewById(R.id.tv_5);
        codeBox6 = (TextView) view.findViewById(R.id.tv_6);

        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before afterTextChanged. before == 1 means exactly one old character was
                // replaced or removed. For example, deleting the last digit of 1234 leaves length
                // 3, so boxes 4 to 6 are blanked and afterTextChanged then rewrites boxes 1 to 3.
                if (before == 1) {
                    // 删除空格时清空对应占位空间的值
                    if (s.length() < 6) {
                        codeBox6.setText("");
                    }
                    if (s.length() < 5) {
                        codeBox5.setText("");
                    }
                    if (s.length() < 4) {
                        codeBox4.setText("");
                    }
                    if (s.length() < 3) {
                        codeBox3.setText("");
                    }
                    if (s.length() < 2) {
                        codeBox2.setText("");
                    }
                    if (s.length() < 1) {
                        codeBox1.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Boxes are only written here, never cleared; clearing past the end is left to
                // onTextChanged.
                inputText = s.toString();
                if (inputText != null) {
                    if (inputText.length() >= 1) {
                        codeBox1.setText(inputText.subSequence(0, 1));
                    }
                    if (inputText.length() >= 2) {
                        codeBox2.setText(inputText.subSequence(1, 2));
                    }
                    if (inputText.length() >= 3) {
                        codeBox3.setText(inputText.subSequence(2, 3));
                    }
                    if (inputText.length() >= 4) {
                        codeBox4.setText(inputText.subSequence(3, 4));
                    }
                    if (inputText.length() >= 5) {
                        codeBox5.setText(inputText.subSequence(4, 5));
                    }
                    if (inputText.length() >= 6) {
                        codeBox6.setText(inputText.subSequence(5, 6));
                    }

                    // Every edit reports a state. Below six characters the listener hears
                    // incomplete, so deleting a digit after completion takes back the earlier
                    // complete call.
                    if (inputText.length() < 6) {
                        if (nextActionListener != null) {
                            nextActionListener.onInputIncomplete();
                        }
                    } else {
                        if (nextActionListener != null) {
                            // subSequence(0, 6) trims any extra characters; a pasted 1234567
                            // reports 123456.
                            nextActionListener.onInputComplete(inputText.subSequence(0, 6).toString());
                        }
                        KeyboardUtils.hideSoftInput(CodeInputView.this);
                    }


                }
            }

        });
    }

    public void setNextActionEnable(NextActionListener nextActionEnable) {
        nextActionListener = nextActionEnable;
    }

    /**
     * setText("") also runs the text watcher, so the listener receives onInputIncomplete. The
     * boxes are still blanked here because onTextChanged only clears them when exactly one
     * character was removed.
     */
    public void clearAll() {
        if (inputEdit!=null){
            inputEdit.setText("");
        }

        if (codeBox1!=null){
            codeBox1.setText("");
        }

        if (codeBox2!=null){
            codeBox2.setText("");
        }

        if (codeBox3!=null){
            codeBox3.setText("");
        }
        if (codeBox4!=null){
            codeBox4.setText("");
        }
        if (codeBox5!=null){
            codeBox5.setText("");
        }
        if (codeBox6!=null){
            codeBox6.setText("");
        }
    }

    /**
     * Returns the inner input so callers can focus it or read its text; the boxes hold no separate
     * state.
     */
    public EditText getEditText() {
        return inputEdit;
    }

    /**
     * Callback for the code's completeness, invoked from afterTextChanged after every edit.
     */
    public interface NextActionListener {

        /**
         * 验证码未输入完成
         */
        void onInputIncomplete();

        /**
         * 验证码输入完成,可以进行下一步
         */
        void onInputComplete(String fullInputText);
    }


}
