/*
 * Screen callbacks for the user's own video page: the profile, the timeline blocks (replaced on a
 * fresh load and appended for later pages), and the switch between an empty state and content.
 */
package com.talvetra.honeyapp.gui.user.video;

import com.talvetra.honeyapp.api.beans.UserProfileMy;
import com.talvetra.honeyapp.api.beans.UserVideoTimeline;
import com.talvetra.honeyapp.mvp.BaseView2;

import java.util.List;

/**
 * 自己视频的信息展示
 *
 */
public interface MyVideoView extends BaseView2 {
    void showLoading();

    void showProfile(UserProfileMy.DataEntity entity);

    void replaceBlocks(List<UserVideoTimeline.DataEntity.BlocksEntity> blocksEntities);

    void addBlocks(List<UserVideoTimeline.DataEntity.BlocksEntity> blocksEntities);

    /**
     * MyVideoPresenter passes true when the timeline is empty at cursor 0, and false when paging
     * runs out after the cursor has moved.
     */
    void showEmptyState(boolean hasuser);

    void showContent();

    void onMessagesLoaded();

}
