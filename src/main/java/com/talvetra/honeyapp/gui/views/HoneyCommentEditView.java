/*
 * A comment input bar: tapping the display text switches to an edit box and raises the keyboard.
 * setAt prefills a colored "@name" prefix for a reply target, and getComment strips that prefix
 * again and returns the text together with the target. The send button and any editor action both
 * go through sendListener, which the overridden setOnClickListener replaces. submit clears the
 * text and the target and hides the keyboard.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.CommonCommentBean;
import com.talvetra.honeyapp.foundation.util.KeyboardUtils;
import com.talvetra.honeyapp.gui.edit.comment.CommentItemView;
import com.talvetra.molive.gui.common.view.EmoteTextView;

import java.util.regex.Pattern;

/**
 * 点击评论的按钮出现
 */
public class HoneyCommentEditView extends RelativeLayout implements CommentItemView{
    private static final String TAG = "HoneyCommentEditView";

    protected CommonCommentBean.AtEntity atUser = null;
    protected EmoteTextView displayText;
    protected EditText inputEdit;
    protected TextView sendButton;

    // 这里的评论应该支持@XXX <font color='#F83099' >@+昵称</font>   <font color='#000000' >+评论内容</font>
    private String atFormat = "<font color='#F83099' >@%s  </font><font color='#000000' >%s  </font>";

    /**
     * No-op default until setOnClickListener supplies the real send handler.
     */
    protected View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public HoneyCommentEditView(Context context) {
        super(context);
        initView();
    }

    public HoneyCommentEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoneyCommentEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.honey_comment_edit_view, this);
        displayText = (EmoteTextView) findViewById(R.id.edit_comment_textv);
        displayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the display text only switches to editing mode; it does not clear the
                // typed text.
                clearInput();
            }
        });
        inputEdit = (EditText) findViewById(R.id.edit_comment_edit_text);
        sendButton = (TextView) findViewById(R.id.edit_comment_send);
        sendButton.setOnClickListener(sendListener);
        // Any editor action fires the send handler, not only SEND. The field is read at action
        // time, so a listener set later through setOnClickListener is used.
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                sendListener.onClick(sendButton);
                return false;
            }
        });
    }

    @Override
    public void clearInput() {
        try {
            // Hides the display text, shows the edit box and opens the keyboard; any failure is
            // logged, not thrown.
            displayText.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(inputEdit);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void showInput() {
        try {
            // Only hides the keyboard; the views' visibility is left as it is.
            KeyboardUtils.hideKeyboard(inputEdit);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // super is not called, so the listener goes to the send button and the editor action, not
        // to clicks on this layout.
        this.sendListener = onClickListener;
        sendButton.setOnClickListener(onClickListener);
    }


    @Override
    public void setAt(CommonCommentBean.AtEntity userInComment) {
        atUser = userInComment;
        // The prefix replaces any typed text, and the caret is moved to the end so typing
        // continues after it.
        inputEdit.setText(buildAtContent(userInComment, ""));
        inputEdit.setSelection(inputEdit.getText().toString().length());
        clearInput();
    }

    /**
     * 返回去掉@前缀的评论文字及被@的用户
     *
     * @return 评论文字和被@的用户，输入为空时返回null
     */
    @Override
    public Pair<String, CommonCommentBean.AtEntity> getComment() {
        Pair<String, CommonCommentBean.AtEntity> pair = null;
        String originalStr = inputEdit.getText().toString();
        // Empty input returns null.
        if (!originalStr.equals("")) {
            if (atUser == null) {
                pair = new Pair<>(originalStr, null);
            } else {
                // Example: "@Ann hello" with target name "Ann" becomes " hello", since the
                // separator after the name is not removed.
                originalStr = removeAtPrefix(originalStr, atUser);
                pair = new Pair<String, CommonCommentBean.AtEntity>(originalStr, atUser);
            }
        }
        return pair;
    }

    /**
     * 清除输入的文字和@信息
     */
    @Override
    public void submit() {
        inputEdit.setText("");
        atUser = null;
        showInput();
    }

    private CharSequence buildAtContent(@Nullable CommonCommentBean.AtEntity userInComment, String originalStr) {
        // A null original text is treated as "".
        String originalText = originalStr == null ? "" : originalStr;
        if (userInComment != null) {
            String uname = userInComment.getName();
            // The name is HTML-escaped, so markup characters in it show literally, while
            // originalText is inserted as is.
            String htmlString = String.format(atFormat, TextUtils.htmlEncode(uname), originalText);
            return Html.fromHtml(htmlString);
        } else {
            return originalText;
        }
    }

    /**
     * 移除@信息，返回纯文本
     *
     * @param content       评论文字
     * @param userInComment 被@的用户
     * @return 去掉第一个@昵称后的文字
     */
    public static String removeAtPrefix(String content, CommonCommentBean.AtEntity userInComment) {
        // Only the first literal "@name" is removed, and Pattern.quote stops regex characters in
        // the name from acting as a pattern. If the prefix was edited away, the content is
        // returned unchanged.
        String uname = "@" + userInComment.getName();
        return content.replaceFirst(Pattern.quote(uname), "");
    }
}
