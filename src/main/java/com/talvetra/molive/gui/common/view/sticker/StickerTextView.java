/*
 * A sticker label that shows one text in two views: an editable EditText and a read-only TextView.
 * showEditor reveals the editor and sets the editing flag, and showStaticText or hideEditor bring
 * the static view back. While typing, a watcher set up in onFinishInflate does three things: it
 * shrinks the font one dip at a time, down to 20, when the text is wider than the screen less 30
 * dip; it grows the font back toward 30 on deletions; and it rejects edits that push a two-line
 * text past two lines. The line count it checks comes from a layout listener on the static view,
 * which mirrors each accepted edit.
 */
package com.talvetra.molive.gui.common.view.sticker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;

public class StickerTextView extends RelativeLayout {

    private static final int MAX_TEXT_SIZE = 30;
    private static final int MIN_TEXT_SIZE = 20;

    public int mode = 0, alignment = 0;

    public EditText editText;
    public TextView staticText;
    public TextView measureView;



    public boolean active;
    /**
     * Line count of staticText from its most recent layout that reported any lines; the watcher
     * reads it to cap the text at two lines.
     */
    public int lineCount;

    private boolean locked = false;

    /**
     * Font size in dip shared by editText, staticText and measureView; the watcher keeps it
     * between MIN_TEXT_SIZE and MAX_TEXT_SIZE.
     */
    private int textSize = 30;


    float startX, startY;
    float lastX, lastY;
    boolean editing;

    private Activity activity;

    public StickerTextView(Context context) {
        super(context);
    }

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }





    public void showEditor(Activity a) {
        editing = true;
        if (TextUtils.isEmpty(editText.getText()))
            editText.setText("");

        setVisibility(VISIBLE);
        editText.setVisibility(VISIBLE);
        staticText.setVisibility(GONE);
        active = true;

        this.activity = a;
    }

    /**
     * Pixel width of the text drawn on a single line with the view's paint at its current size,
     * ignoring wrapping, so callers set the size first.
     */
    public static float measureTextWidth(TextView textView, String text) {
        TextPaint textPaint = textView.getPaint();
        float width = textPaint.measureText(text);
        return width;
    }

    @Override
    protected void onFinishInflate() {
        // Requires editText, staticText and measureView to be assigned by the time inflation
        // finishes.
        super.onFinishInflate();
        staticText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Only pure deletions on a one-line text grow the font, by one dip per deletion up
                // to 30; e.g. size 25 becomes 26.
                if (count > 0 && after == 0) {
                    if (lineCount == 1) {
                        if (textSize < MAX_TEXT_SIZE) {
                            textSize += 1;
                            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                            staticText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        }
                    }
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //update text size for current text word length;
                measureView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                float f = StickerTextView.measureTextWidth(measureView, s.toString());
                if (f > DeviceInfoUtil.getScreenWidth() - DeviceInfoUtil.dipToPx(30.0F)) {
                    if (textSize > MIN_TEXT_SIZE) {
                        textSize -= 1;
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        staticText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

                        // setText resets the cursor and re-enters this watcher, so the selection
                        // is saved and restored; each re-entry repeats the width check, shrinking
                        // one dip per pass until the text fits or the size reaches 20.
                        int ss = editText.getSelectionStart();
                        int se = editText.getSelectionEnd();
                        editText.setText(s);
                        editText.setSelection(ss, se);
                    }

                }

                // The local count is the editor's wrapped lines after this edit, while the field
                // still holds the static view's count from before it.
                int lineCount = editText.getLineCount();
                // An edit that takes a two-line text to three or more lines is undone by restoring
                // the static view's text, the last accepted edit, with the caret at its end.
                if (StickerTextView.this.lineCount == 2 && lineCount > 2) {
                    editText.setText(staticText.getText());
                    editText.setSelection(staticText.getText().length(), staticText.getText().length());
                } else {
                    staticText.setText(s.toString());
                    staticText.setVisibility(VISIBLE);
                    // INVISIBLE rather than GONE keeps the static view in layout, so
                    // onGlobalLayout can still read its line count while the editor is showing.
                    staticText.setVisibility(INVISIBLE);
                }

            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event counts as KEYCODE_UNKNOWN; key code 66 is consumed, and any other
                // action falls through to default handling.
                int key = event == null ? KeyEvent.KEYCODE_UNKNOWN : event.getKeyCode();
                if (key == 66)
                    return true;
                return false;
            }
        });

        staticText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lCount = staticText.getLineCount();
                // getLineCount gives 0 before a layout exists, so only positive counts replace the
                // stored value.
                if (lCount > 0) {
                    lineCount = staticText.getLineCount();
                }

                if (lineCount > 1) {
                }

            }
        });
    }

    public String getContent() {
        return editText.getText().toString();
    }

    public void showStaticText() {
        staticText.setText(editText.getText());
        staticText.setVisibility(VISIBLE);
        editText.setVisibility(GONE);
        editing = false;
        active = false;
    }

    /**
     * Setting editText here also runs the watcher, which may shrink the font for wide text;
     * editing and active are left unchanged.
     */
    public void setTextContent(String s) {
        editText.setText(s);
        editText.setVisibility(GONE);
        staticText.setText(s);
        staticText.setVisibility(VISIBLE);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While editing, the parent is told not to intercept, so touches reach the editor.
        if (editing)
            getParent().requestDisallowInterceptTouchEvent(true);
        else
            getParent().requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Unlike showStaticText, this leaves editing and active as they are and does not copy the
     * editor's text into the static view.
     */
    public void hideEditor() {
        editText.clearFocus();
        editText.setVisibility(GONE);
        staticText.setVisibility(VISIBLE);
    }
}
