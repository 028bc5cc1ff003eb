/*
 * Screen callbacks for another user's video page, which OtherVideoPresenter uses to show the
 * profile as a UserInfo, to replace or append timeline blocks, and to switch between the empty
 * state and content.
 */
package com.talvetra.honeyapp.gui.user.video;

import com.talvetra.honeyapp.api.beans.UserVideoTimeline;
import com.talvetra.honeyapp.db.UserInfo;
import com.talvetra.honeyapp.mvp.BaseView2;

import java.util.List;

public interface OtherVideoView extends BaseView2 {
    void showLoading();
    void replaceBlocks(List<UserVideoTimeline.DataEntity.BlocksEntity> blocksEntities);
    void showProfile(UserInfo userInfo);
    void addBlocks(List<UserVideoTimeline.DataEntity.BlocksEntity> blocksEntities);
    void showEmptyState(boolean hasUser);
    void showContent();

    void onMessagesLoaded();

}
