/*
 * Loads another user's profile, picked by hid, and then that user's video timeline into an
 * OtherVideoView, and can remove the relation with that user. loadProfile writes the hid onto the
 * returned data, stores it with the follow flag and shows it; its onSuccess then starts
 * loadVideos. loadVideos fetches from cursor 0 and replaces the blocks, while loadMoreVideos
 * appends from the stored cursor. index and remain are shared by the two timeline methods, and
 * each caller passes hid again instead of reading it from state.
 */
package com.talvetra.honeyapp.gui.user.video;

import android.text.TextUtils;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.api.GetVideoTimelineRequest;
import com.talvetra.honeyapp.api.UserRelationRemoveRequest;
import com.talvetra.honeyapp.api.beans.UserProfileIndex;
import com.talvetra.honeyapp.api.beans.UserVideoTimeline;
import com.talvetra.honeyapp.api.beans.VideoLikeItems;
import com.talvetra.honeyapp.api.profile.ProfileIndexApi;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.BeanCallback;
import com.talvetra.honeyapp.cache.DedupFilter;
import com.talvetra.honeyapp.db.UserInfo;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.mvp.BasePresenter;

/**
 * 其他人的视频信息流
 */

public class OtherVideoPresenter extends BasePresenter<OtherVideoView> {

    UserInfo userInfo;

    int page;
    /**
     * Follow flag copied from the last profile response; removeRelation leaves it as it was.
     */
    int isFollowing;
    // 时间线的游标
    int index = 0;
    // 远端剩余数据
    int remain;


    public void loadProfile(final String hid) {
        new ProfileIndexApi(hid, "").holdBy((LifeHolderOwner) null).post(new BeanCallback<UserProfileIndex>() {
            @Override
            public void onSuccess(UserProfileIndex bean) {
                onUserLoaded(bean);
            }

            @Override
            public boolean filter(UserProfileIndex bean) {
                return filterUser(bean);
            }

            public boolean filterUser(UserProfileIndex bean) {
                // The hid is written onto the response data before it is stored, so userInfo
                // carries the id it was requested with.
                bean.getData().setHid(hid);
                isFollowing = bean.getData().getIs_following();
                userInfo = bean.getData();
                if (getView() != null) {
                    OtherVideoPresenter.this.getView().showProfile(bean.getData());
                }
                return false;
            }

            public void onUserLoaded(UserProfileIndex bean) {
                super.onSuccess(bean);
                bean.getData().setHid(hid);
                isFollowing = bean.getData().getIs_following();
                userInfo = bean.getData();
                if (getView() != null) {
                    OtherVideoPresenter.this.getView().showProfile(bean.getData());
                }
                loadVideos(hid);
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

    /**
     * Supplies each video's getVideo_guid value as its key through keyOf.
     */
    protected DedupFilter<VideoLikeItems.DataEntity.VideoEntity> dedupFilter = new DedupFilter<VideoLikeItems.DataEntity.VideoEntity>() {
        @Override
        public Object keyOf(VideoLikeItems.DataEntity.VideoEntity item) {
            return item.getVideo_guid();
        }
    };


    // 注意刷新的游标
    public void loadVideos(final String hid) {
        // Always starts from cursor 0; onSuccess replaces the blocks and resets index and remain
        // from the response.
        new GetVideoTimelineRequest(0, hid).post(new ApiCallback<UserVideoTimeline>() {
            @Override
            public void onSuccess(UserVideoTimeline bean) {
                super.onSuccess(bean);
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

    public void loadMoreVideos(String hid) {
        // remain has no initializer, so it stays 0 until a timeline response arrives, and a call
        // made before then goes straight to the else branch.
        if (remain > 0) {
            // Holds the cursor this request was sent with, because onSuccess overwrites index
            // before the empty test.
            final int cursor = index;
            new GetVideoTimelineRequest(index, hid).post(new ApiCallback<UserVideoTimeline>() {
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
                            OtherVideoPresenter.this.getView().showEmptyState(true);
                        } else {
                            OtherVideoPresenter.this.getView().showContent();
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
                // Passes false whenever nothing remains, without the cursor check that
                // MyVideoPresenter makes.
                getView().showEmptyState(false);
            }
        }
    }

    public String getConcatVideo() {
        // Empty string until a profile has been stored.
        return userInfo != null ? userInfo.getConcat_video() : "";
    }

    public void removeRelation(String hid) {
        // The outcome is reported only by toast: the response's em on success when it is
        // non-empty, or the error message on failure.
        new UserRelationRemoveRequest(hid).holdBy(null).post(new ApiCallback<ApiBean>() {
            @Override
            public void onSuccess(ApiBean bean) {
                super.onSuccess(bean);
                if (bean != null && !TextUtils.isEmpty(bean.getEm())) {
                    MessageToaster.showShortText(bean.getEm());
                }
            }

            @Override
            public void onError(int ec, String em) {
                super.onError(ec, em);
                if (!TextUtils.isEmpty(em)) {
                    MessageToaster.showShortText(em);
                }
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

}
