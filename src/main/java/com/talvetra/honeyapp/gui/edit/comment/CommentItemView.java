/*
 * Contract for a single comment entry with an input box: clear, show and submit input, read the
 * draft text with its mention, set the mention, and take a click listener.
 */
package com.talvetra.honeyapp.gui.edit.comment;

import android.util.Pair;
import android.view.View;

import com.talvetra.honeyapp.api.beans.CommonCommentBean;

public interface CommentItemView {

    void clearInput();

    void showInput();

    void submit();

    Pair<String, CommonCommentBean.AtEntity> getComment();

    void setAt(CommonCommentBean.AtEntity at);

    void setOnClickListener(View.OnClickListener l);
}
