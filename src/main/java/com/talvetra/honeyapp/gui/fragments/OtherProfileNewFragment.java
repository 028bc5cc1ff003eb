/*
 * Profile screen for another user. The presenter loads the profile and videos and reports back
 * through the OtherVideoView callbacks. showProfile sets the blocked and following flags and
 * styles the follow button. The more menu lists report, block, unfollow and remove-fan entries
 * depending on those flags, and maps the chosen index back to an action. Follow, unfollow and
 * block requests update the flags and button on success, post bus events and refresh the signed-in
 * user's profile. onMessagesLoaded plays or resumes the profile video, and onResume calls it
 * again.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talvetra.framework.view.emptylistview.EmptyOtherVideoView;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.BlockUserRequest;
import com.talvetra.honeyapp.api.FollowUserRequest;
import com.talvetra.honeyapp.api.ReportUserRequest;
import com.talvetra.honeyapp.api.UnfollowUserRequest;
import com.talvetra.honeyapp.api.beans.UserRelationBlock;
import com.talvetra.honeyapp.api.beans.UserRelationFollow;
import com.talvetra.honeyapp.api.beans.UserRelationUnFollow;
import com.talvetra.honeyapp.api.beans.UserReportUser;
import com.talvetra.honeyapp.api.beans.UserVideoTimeline;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.ClipStyleItem;
import com.talvetra.honeyapp.clip.FollowEvent;
import com.talvetra.honeyapp.db.UserInfo;
import com.talvetra.honeyapp.gui.activities.HoneyProfileActivity;
import com.talvetra.honeyapp.gui.user.video.OtherVideoPresenter;
import com.talvetra.honeyapp.gui.user.video.OtherVideoView;
import com.talvetra.honeyapp.player.VideoPlayerManager;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.dialog.ListAlertDialog;
import com.talvetra.molive.gui.common.view.dialog.OnValueChangedListener;

import java.util.ArrayList;
import java.util.List;

public class OtherProfileNewFragment extends AbsProfileFragment implements OtherVideoView {

    /**
     * Argument flag read into isFan; when true, the more menu gains a remove-fan entry.
     */
    public static final String IS_FANS_KEY = "is_fans";

    private String userId;

    /**
     * These relation flags set the follow button's text and background and decide which entries
     * the more menu lists.
     */
    boolean isFollowing;
    boolean isBlocked;
    boolean isFan;

    UserInfo userInfo2;

    /**
     * Attached in onAttach and detached in onDetach, so its callbacks reach this fragment only
     * while it is attached.
     */
    OtherVideoPresenter profilePresenter = new OtherVideoPresenter();

    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);

        // The host must be HoneyProfileActivity; its id is the user shown here and is used by
        // every request.
        userId = ((HoneyProfileActivity) getActivity()).getId();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // isFan is set only from the arguments; showProfile does not change it.
            isFan = bundle.getBoolean(IS_FANS_KEY, false);
        }

    }

    @Override
    public int getCloseBtnBackgroundRes() {
        return R.drawable.honey_icon_tabbar_back_white;
    }

    @Override
    public int getEmptyLayoutRes() {
        return R.drawable.honey_icon_tabbar_more_white;
    }


    @Override
    public void onCloseClick() {
        getActivity().finish();
    }

    @Override
    public void onFollowClick() {
        // The follow button only follows; unfollowing is offered through the more menu instead.
        if (!isFollowing) {
            followUser();
        }
    }

    @Override
    public void onMoreClick() {
        showMoreMenu();

    }


    @Override
    public View getEmptyView() {
        return new EmptyOtherVideoView(getContext());
    }

    @Override
    public void onFollowingClick() {

    }

    @Override
    public void onFansClick() {

    }

    @Override
    public boolean isSelf() {
        return false;
    }

    @Override
    public void onSettingClick() {

    }

    @Override
    protected void initDatas() {
        super.initDatas();
        profilePresenter.loadProfile(userId);
    }

    @Override
    protected void doLoadMore() {
        super.doLoadMore();
        profilePresenter.loadMoreVideos(userId);
    }

    private void showMoreMenu() {

        // Entries are added in a fixed order: report, then block if not blocked, then unfollow if
        // following, then remove fan if isFan. For example, not blocked, following and a fan gives
        // indices 0 to 3.
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.other_more_setting_report));
        if (!isBlocked) {
            titleList.add(getString(R.string.other_more_setting_block));
        }
        if (isFollowing) {
            titleList.add(getString(R.string.other_more_setting_unfollow));
        }
        if (isFan) {
            titleList.add(getString(R.string.other_more_setting_remove_fans));
        }
        String[] titleString = new String[titleList.size()];
        titleList.toArray(titleString);

        ListAlertDialog dialog = new ListAlertDialog(getActivity(), titleString);
        dialog.setCentered(true);
        dialog.setItemSelectedListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(int index) {
                if (index == 0) {
                    // Reports with an empty second argument. The dialog is closed right after
                    // posting, without waiting for the reply.
                    new ReportUserRequest(userId, "")
                            .holdBy((HoneyProfileActivity) getActivity())
                            .post(new ApiCallback<UserReportUser>() {
                                @Override
                                public void onSuccess(UserReportUser bean) {
                                    super.onSuccess(bean);
                                    if (!TextUtils.isEmpty(bean.getEm())) {
                                        MessageToaster.showShortText(bean.getEm());
                                    }
                                }
                            });
                    closeDialog();
                } else {
                    // The block entry exists, at index 1, only when the user is not already
                    // blocked.
                    if (!isBlocked) {
                        if (index == 1) {
                            blockUser();

                        }
                    }
                    // Unfollow sits at index 1 when the block entry is absent, and at index 2 when
                    // it is present.
                    if ((isBlocked && isFollowing && index == 1)
                            || (!isBlocked && isFollowing && index == 2)) {
                        unfollowUser();
                    } else if (isFan && index == (isBlocked ? 1 : 2) + (isFollowing ? 1 : 0)) {
                        profilePresenter.removeRelation(userId);
                    }
                    closeDialog();
                }
            }
        });
        showDialog(dialog);
    }

    public void followUser() {
        new FollowUserRequest(userId)
                .holdBy((HoneyProfileActivity) getActivity())
                .post(new ApiCallback<UserRelationFollow>() {
                    @Override
                    public void onSuccess(UserRelationFollow bean) {
                        super.onSuccess(bean);
                        isFollowing = true;
                        followStateBtn.setText(getString(R.string.honey_already_follow_other));
                        followStateBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.honey_profile_follow_corner_disable));
                        // Other screens learn the new follow state through the event bus, and the
                        // signed-in user's profile is reloaded.
                        SystemEventPoster.postEvent(new FollowEvent(isFollowing, userId));
                        SystemEventPoster.postEvent(new ClipStyleItem());
                        UserManager.getInstance().refreshProfile();
                        if (!TextUtils.isEmpty(bean.getEm())) {
                            MessageToaster.showShortText(bean.getEm());
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {
                        if (!TextUtils.isEmpty(em)) {
                            MessageToaster.showShortText(em);

                        }
                    }
                });
    }

    public void unfollowUser() {
        new UnfollowUserRequest(userId)
                .holdBy((HoneyProfileActivity) getActivity())
                .post(new ApiCallback<UserRelationUnFollow>() {
                    @Override
                    public void onSuccess(UserRelationUnFollow bean) {
                        super.onSuccess(bean);
                        // Mirrors followUser: the flag, the button look and the same events and
                        // profile refresh, but for the unfollowed state.
                        isFollowing = false;
                        followStateBtn.setText(getString(R.string.honey_to_follow_other));
                        followStateBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.honey_profile_follow_corner_enable));
                        SystemEventPoster.postEvent(new FollowEvent(isFollowing, userId));
                        SystemEventPoster.postEvent(new ClipStyleItem());
                        UserManager.getInstance().refreshProfile();
                        if (!TextUtils.isEmpty(bean.getEm())) {
                            MessageToaster.showShortText(bean.getEm());
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {
                        if (!TextUtils.isEmpty(em)) {
                            MessageToaster.showShortText(em);
                        }
                    }
                });

    }

    public void blockUser() {
        new BlockUserRequest(userId)
                .holdBy((HoneyProfileActivity) getActivity())
                .post(new ApiCallback<UserRelationBlock>() {
                    @Override
                    public void onSuccess(UserRelationBlock bean) {
                        super.onSuccess(bean);
                        // Blocking also clears isFollowing and resets the button to the follow
                        // look. Unlike follow and unfollow, it posts no FollowEvent.
                        isBlocked = true;
                        isFollowing = false;
                        followStateBtn.setText(getString(R.string.honey_to_follow_other));
                        followStateBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.honey_profile_follow_corner_enable));
                        SystemEventPoster.postEvent(new ClipStyleItem());

                        UserManager.getInstance().refreshProfile();
                        if (!TextUtils.isEmpty(bean.getEm())) {
                            MessageToaster.showShortText(bean.getEm());
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {
                        super.onError(ec, em);
                    }
                });
    }

    @Override
    public void showProfile(UserInfo entity) {
        bindUserInfo(entity);
        // Both flags treat any value above 0 as true.
        isBlocked = entity.getIs_block() > 0;
        if (entity.getIs_following() > 0) {
            isFollowing = true;
            followStateBtn.setText(getString(R.string.honey_already_follow_other));
            followStateBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.honey_profile_follow_corner_disable));
        } else {
            isFollowing = false;
            followStateBtn.setText(getString(R.string.honey_to_follow_other));
            followStateBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.honey_profile_follow_corner_enable));

        }
    }

    @Override
    public void replaceBlocks(List<UserVideoTimeline.DataEntity.BlocksEntity> blocksList) {
        super.replaceBlocks(blocksList);
    }

    @Override
    public void addBlocks(List<UserVideoTimeline.DataEntity.BlocksEntity> blocksList) {
        super.addBlocks(blocksList);
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showEmptyState(boolean isShow) {
        super.showEmptyState(isShow);

    }

    @Override
    public void onMessagesLoaded() {
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        // The video URL comes from the presenter; when it is empty, nothing is played.
        String url = profilePresenter.getConcatVideo();
        if (!TextUtils.isEmpty(url)) {
            // an already prepared but paused video is replayed instead of being loaded again
            if (videoView.isCurrentVideo()&&videoView.isPausedByUser()){
                videoView.resumeVideo();
            }else {
                // Starts the URL from the beginning in the shared player before binding it to the
                // profile video view.
                player.playInActivityFromStart(Uri.parse(url), 1, null);
                if (videoView != null) {
                    videoView.play(getContext(), player, url);
                }


            }
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        profilePresenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen replays or resumes the profile video through the same path as
        // the first load.
        onMessagesLoaded();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        profilePresenter.detachView(false);
    }
}
