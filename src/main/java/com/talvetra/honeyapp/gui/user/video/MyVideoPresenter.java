/*
 * Loads the current user's profile, then that user's video timeline, into a MyVideoView. The user
 * id is read from UserManager. In loadProfile, onSuccess saves and shows the profile and then
 * calls loadVideos, which fetches from cursor 0 and replaces the blocks. loadMoreVideos continues
 * from the stored cursor and appends. index and remain are shared by the two timeline methods and
 * rewritten by each successful response, while profileData backs getConcatVideo.
 */
package com.talvetra.honeyapp.gui.user.video;

import android.content.Context;

import com.talvetra.honeyapp.api.GetVideoTimelineRequest;
import com.talvetra.honeyapp.api.beans.UserProfileMy;
import com.talvetra.honeyapp.api.beans.UserVideoTimeline;
import com.talvetra.honeyapp.api.profile.MyProfileApi;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.BeanCallback;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.mvp.BasePresenter;
import com.talvetra.honeyapp.router.IntentLauncher;
import com.talvetra.molive.account.UserManager;

import java.util.HashMap;

/**
 * 自己的视频时间线，以及视频的相关信息展示
 */

public class MyVideoPresenter extends BasePresenter<MyVideoView> {
    UserProfileMy.DataEntity profileData;

    int page = 1;

    /**
     * Static, so one map is shared by every instance and kept for as long as the class is loaded.
     */
    public static HashMap<String, String> stringCache = new HashMap<>();

    public static HashMap<String, Long> longCache = new HashMap<>();

    // 时间线的游标
    int index = 0;
    // 远端剩余数据
    int remain = 1;

    public void loadProfile() {
        new MyProfileApi().holdBy((LifeHolderOwner) null).post(new BeanCallback<UserProfileMy>() {
            @Override
            public void onSuccess(UserProfileMy bean) {
                onProfileLoaded(bean);
            }

            @Override
            public boolean filter(UserProfileMy bean) {
                return filterProfile(bean);
            }

            // Both filterProfile and onProfileLoaded save the profile through UserManager, store
            // it in profileData and show it; only onProfileLoaded also calls the base onSuccess
            // and starts loadVideos.
            public boolean filterProfile(UserProfileMy bean) {
                UserManager.getInstance().saveLocalProfile(bean);
                profileData = bean.getData();
                if (getView() != null) {
                    MyVideoPresenter.this.getView().showProfile(bean.getData());
                }
                return false;
            }

            public void onProfileLoaded(UserProfileMy bean) {
                super.onSuccess(bean);
                UserManager.getInstance().saveLocalProfile(bean);
                profileData = bean.getData();
                if (getView() != null) {
                    MyVideoPresenter.this.getView().showProfile(bean.getData());
                }
                // Each profile response that reaches onSuccess reloads the video list from cursor
                // 0.
                loadVideos();
            }

            @Override
            public void onError(int ec, String em) {
                super.onError(ec, em);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    public void loadVideos() {
        // The user id is read from UserManager when the call is made, and the request always
        // starts at cursor 0.
        new GetVideoTimelineRequest(0, UserManager.getInstance().getUserId()).post(new ApiCallback<UserVideoTimeline>() {
            @Override
            public void onSuccess(UserVideoTimeline bean) {
                super.onSuccess(bean);
                // The server's next cursor and remaining count replace the stored ones, which
                // resets paging for loadMoreVideos.
                index = bean.getData().getIndex();
                remain = bean.getData().getRemain();
                if (getView() != null) {
                    getView().replaceBlocks(bean.getData().getBlocks());
                }
            }

            @Override
            public void onError(int ec, String em) {
                super.onError(ec, em);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    public void loadMoreVideos() {
        // remain starts at 1, so a call made before loadVideos still requests from cursor 0; if
        // that first page has no blocks, the empty state is shown with true.
        if (remain > 0) {
            // Keeps the cursor this request is sent with, because onSuccess overwrites index
            // before the empty check below; a request sent at cursor 0 still tests 0 even if the
            // response moves index.
            final int cursor = index;
            new GetVideoTimelineRequest(index, UserManager.getInstance().getUserId()).post(new ApiCallback<UserVideoTimeline>() {
                @Override
                public void onSuccess(UserVideoTimeline bean) {
                    super.onSuccess(bean);
                    index = bean.getData().getIndex();
                    remain = bean.getData().getRemain();
                    if (getView() != null) {
                        getView().addBlocks(bean.getData().getBlocks());
                        // The list counts as empty only when this page is empty and was requested
                        // from the start of the timeline.
                        if (bean.getData().getBlocks().isEmpty() && cursor == 0) {
                            getView().showEmptyState(true);
                        } else {
                            getView().showContent();
                        }
                    }
                }

                @Override
                public void onError(int ec, String em) {
                    super.onError(ec, em);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            if (getView() != null) {
                // With nothing remaining, true is passed while the stored cursor is 0 and false
                // once it has moved.
                if (index == 0) {
                    getView().showEmptyState(true);
                } else {
                    getView().showEmptyState(false);
                }
            }
        }
    }

    public void release() {
    }

    public void openSettings(Context context) {
        IntentLauncher.openSettings(context);
    }

    public String getConcatVideo() {
        // Empty string until a profile response has been stored.
        return profileData != null ? profileData.getConcat_video() : "";
    }


}
