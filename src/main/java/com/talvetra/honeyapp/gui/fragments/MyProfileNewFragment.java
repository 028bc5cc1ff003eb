/*
 * Shows the signed-in user's own profile (isSelf is always true) on top of AbsProfileFragment, as
 * the MyVideoView that MyVideoPresenter drives. initDatas asks the presenter for the profile and
 * doLoadMore asks it for further videos. The presenter answers through showProfile, replaceBlocks
 * and addBlocks, which pass the data on to the base class. Between onAttach and onDetach the
 * presenter is attached and three event subscribers keep the avatar and the video list current.
 * onResume plays or resumes the presenter's concatenated video.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import com.talvetra.framework.view.emptylistview.EmptyMyVideoView;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserProfileMy;
import com.talvetra.honeyapp.api.beans.UserVideoTimeline;
import com.talvetra.honeyapp.data.LiveEventSubscriber;
import com.talvetra.honeyapp.data.NotifyEventSubscriber;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.clip.AvatarEvent;
import com.talvetra.honeyapp.clip.GenerateVideoEvent;
import com.talvetra.honeyapp.clip.VideoIdEvent;
import com.talvetra.honeyapp.gui.user.video.MyVideoPresenter;
import com.talvetra.honeyapp.gui.user.video.MyVideoView;
import com.talvetra.honeyapp.player.VideoPlayerManager;
import com.talvetra.honeyapp.router.UrlRouter;

import java.util.List;

public class MyProfileNewFragment extends AbsProfileFragment implements MyVideoView {

    /**
     * Set by the hosting dialog through setContainer; when it is null the fragment is not inside a
     * dialog, and that changes how onCloseClick closes the screen.
     */
    Object container;
    MyVideoPresenter videoHelper = new MyVideoPresenter();

    /**
     * Reloads the avatar from the small album URL built from the event's avatar id.
     */
    LiveEventSubscriber avatarChangeSubscriber = new LiveEventSubscriber() {

        @Override
        public void onEventMainThread(AvatarEvent event) {
            avatarView.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(event.getAvatarId())));
        }
    };

    /**
     * Removes a deleted video from the adapter by id; an empty id or a missing adapter is ignored.
     */
    private NotifyEventSubscriber videoRemovedSubscriber = new NotifyEventSubscriber() {
        @Override
        public void onEventMainThread(final VideoIdEvent videoIdEvent) {
            final String removedVieoId = videoIdEvent.getVideoId();
            if (videoAdapter != null && !TextUtils.isEmpty(removedVieoId)) {
                videoAdapter.removeVideo(removedVieoId);
            }
        }
    };


    /**
     * Inserts a newly generated video into the adapter, but only when the entity already has a
     * video id.
     */
    protected MainThreadEventSubscriber videoUploadSubscriber = new MainThreadEventSubscriber<GenerateVideoEvent>() {
        @Override
        public void onEventMainThread(GenerateVideoEvent generateVideoEvent) {
            if (videoAdapter != null && !TextUtils.isEmpty(generateVideoEvent.getVideoEntity().getVideoid())) {
                videoAdapter.addVideo(generateVideoEvent.getVideoEntity());
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts or continues playback through onMessagesLoaded.
        onMessagesLoaded();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setContainer(DialogFragment container) {
        this.container = container;
    }

    @Override
    public int getCloseBtnBackgroundRes() {
        return R.drawable.honey_icon_tabbar_close;
    }

    @Override
    public int getEmptyLayoutRes() {
        return R.drawable.honey_icon_tabbar_setting;
    }

    /**
     * With no container it finishes the app's current activity; inside a dialog host it dismisses
     * the dialog; any other container finishes this fragment's own activity.
     */
    @Override
    public void onCloseClick() {
        if (container == null) {
            AppManager.getInstance().getCurrentActivity().finish();
        } else if (container instanceof DialogFragment) {
            ((DialogFragment) container).dismiss();
        } else {
            getActivity().finish();
        }

    }

    @Override
    public void onFollowClick() {
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public View getEmptyView() {
        return new EmptyMyVideoView(getContext());
    }

    @Override
    public void onFollowingClick() {
        // Both relation screens are opened by URL, with "follow" or "fans" choosing the tab.
        UrlRouter.navigate(UrlRouter.relationUrl("follow"));
    }

    @Override
    public void onFansClick() {
        UrlRouter.navigate(UrlRouter.relationUrl("fans"));
    }

    @Override
    public boolean isSelf() {
        return true;
    }

    @Override
    public void onSettingClick() {
        videoHelper.openSettings(getContext());
    }

    /**
     * The base class sets up first, and then the presenter loads the profile, which later arrives
     * in showProfile.
     */
    @Override
    protected void initDatas() {
        super.initDatas();
        videoHelper.loadProfile();
    }

    @Override
    protected void doLoadMore() {
        super.doLoadMore();
        videoHelper.loadMoreVideos();
    }

    @Override
    public void showProfile(UserProfileMy.DataEntity entity) {
        bindUserInfo(entity);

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
    public void showEmptyState(boolean countDetail) {
        super.showEmptyState(countDetail);
    }


    /**
     * Nothing plays when the presenter has no concatenated URL. If the user paused the video, or
     * the view is not showing this video, playback restarts from the start and the view is bound
     * to the player; otherwise the view simply resumes.
     */
    @Override
    public void onMessagesLoaded() {
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        String url = videoHelper.getConcatVideo();
        if (!TextUtils.isEmpty(url)) {

            if (videoView.isPausedByUser() || !(videoView).isCurrentVideo()) {
                player.playInActivityFromStart(Uri.parse(url), 1, null);
                if(null != videoView){
                    videoView.play(getContext(),player,url);
                }
            } else {
                videoView.resumeVideo();
            }
        }
    }

    @Override
    public void showLoading() {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter is attached and the subscribers registered here, and all of them are
        // released in onDetach, so events reach the views only while the fragment is attached.
        videoHelper.attachView(this);
        //订阅事件
        videoRemovedSubscriber.register();
        avatarChangeSubscriber.register();
        videoUploadSubscriber.register();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors onAttach: the presenter is detached and every subscriber registered there is
        // unregistered.
        videoHelper.detachView(false);
        //取消订阅
        videoRemovedSubscriber.unregister();
        avatarChangeSubscriber.unregister();
        videoUploadSubscriber.unregister();
    }

}
