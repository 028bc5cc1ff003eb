/*
 * View contract for a comment list: replacing, inserting at a position or appending comments,
 * showing the count and loading-more state, adding a mention, and returning the current draft as
 * text paired with its mention.
 */
package com.talvetra.honeyapp.gui.edit.comment;

import android.util.Pair;

import com.talvetra.honeyapp.api.beans.CommonCommentBean;
import com.talvetra.honeyapp.mvp.BaseView2;

import java.util.List;

public interface CommentListView extends BaseView2{

    void clearComments();

    void setCommentCount(int commentCount);

    void addAt(CommonCommentBean.AtEntity at);

    void setComments(List<CommonCommentBean> result);

    void setCommentsAt(List<CommonCommentBean> comments, int position);

    void setLoadingMore(boolean isLoadingMore);

    Pair<String, CommonCommentBean.AtEntity> getCommentDraft();

    void addComments(List<CommonCommentBean> commentBeans);
}
