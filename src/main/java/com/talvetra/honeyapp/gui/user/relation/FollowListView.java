/*
 * Screen callbacks that FollowListPresenter drives: a full list swap after refresh, an append
 * after each further page, and showing or hiding the loading-more footer.
 */
package com.talvetra.honeyapp.gui.user.relation;

import com.talvetra.honeyapp.api.beans.UserRelationRelation;
import com.talvetra.honeyapp.mvp.BaseView2;

import java.util.List;

public interface FollowListView extends BaseView2 {
    void replaceAllFollowList(List<UserRelationRelation.DataEntity.ListsEntity> listsEntities);
    void addAllFollowList(List<UserRelationRelation.DataEntity.ListsEntity> listsEntities);
    void loadingMoreFooterShow();
    void loadingMoreFooterHide();
}
