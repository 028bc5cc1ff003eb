/*
 * Holds one GenerateVideoEntity for a video card, resolves its playable URL through
 * VideoUrlManager and hands it to the attached CardListener, and runs follow, like, comment-count
 * and menu actions on that entity. Local changes are broadcast as GenerateVideoEvent through
 * SystemEventPoster. The subscribers registered in attachView take matching events (same video id
 * or author id) back into the held entity and refresh the view, so several cards showing the same
 * video or author stay in step. Resolved URLs go into a static map shared by every instance and
 * keyed by video id, which getCachedUrl reads. setVideo must come before the action methods, most
 * of which dereference the entity without a null check.
 */
package com.talvetra.honeyapp.gui.video.preload;

import android.support.v4.app.DialogFragment;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.api.beans.UserRelationFollow;
import com.talvetra.honeyapp.api.beans.VideoLikeSet;
import com.talvetra.honeyapp.api.FollowUserRequest;
import com.talvetra.honeyapp.api.LikeVideoRequest;
import com.talvetra.honeyapp.api.video.VideoUrlManager;
import com.talvetra.honeyapp.clip.FollowEvent;
import com.talvetra.honeyapp.clip.GenerateVideoEvent;
import com.talvetra.honeyapp.clip.DetachEvent;
import com.talvetra.honeyapp.data.FavoriteEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.data.ChatEventSubscriber;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.honeyapp.mvp.BasePresenter;
import com.talvetra.honeyapp.mvp.PlayPresenter;
import com.talvetra.honeyapp.gui.views.dialog.VideoDialogHelper;
import com.talvetra.honeyapp.media.device.RecordManager;
import com.talvetra.honeyapp.player.VideoPlayerManager;
import com.talvetra.molive.account.UserManager;

import java.util.HashMap;

public class VideoDetailPresenter extends BasePresenter<CardListener> implements PlayPresenter {

    LifeHolderOwner holder;
    /**
     * Shared across all presenters and keyed by video id; it is written by cacheVideoUrl and by
     * playVideo's success callback, and emptied only by clearUrlCache.
     */
    public static HashMap<String, String> urlCache = new HashMap<String, String>();
    private int loadCount = 2;
    private GenerateVideoEntity video;

    public GenerateVideoEntity getVideo() {
        return video;
    }

    /**
     * Stores the entity and the lifecycle owner that the follow and like requests are bound to
     * through holdBy, and starts a URL fetch with no callback so that the later playVideo call may
     * find it resolved sooner.
     */
    public void setVideo(GenerateVideoEntity data, LifeHolderOwner holdable) {
        video = data;
        holder = holdable;
        if (video != null) {
            VideoUrlManager.getInstance().fetchUrl(video.getVideoid(), data.getLogid(), null, false);
        }
    }

    public void cacheVideoUrl(String videoId, String url) {
        urlCache.put(videoId, url);
    }

    @Override
    public void playVideo() {
        if (video != null) {
            final VideoPlayerManager player = VideoPlayerManager.getInstance();
            // Marks this video as the one the player is waiting for; the success callback checks
            // this key so that a URL arriving late for a card the user has moved away from does
            // not start playback.
            player.setLoadingKey(video.getVideoid());
            VideoUrlManager.getInstance().fetchUrl(video.getVideoid(),video.getLogid(), new VideoUrlManager.UrlCallback() {
                @Override
                public void onSuccess(String videoId, String url) {
                    // The URL is cached even when it is not played, so getCachedUrl can return it
                    // later.
                    urlCache.put(videoId,url);

                    // Plays only if the id still matches the held video (setVideo may have
                    // replaced it), the player is still waiting for this id, and a view is
                    // attached and reports itself playable.
                    if (videoId.equals(video.getVideoid()) && videoId.equals(player.getLoadingKey()) && getView() != null&&getView().isPlayable()) {
                        getView().onPlayVideo(videoId, url);
                    }
                }

                @Override
                public void onError(String videoId, int errorCode, String errorMessage) {
                    // Errors for a video this presenter no longer holds are ignored, so they
                    // cannot pause the current one.
                    if (videoId.equals(video.getVideoid())) {
                        resetPlayback();
                        TaggedLogger.getDefault().error("URL FETCH FAILED, ec " + errorCode, new Exception(errorMessage));
                    }
                }
            }, true);
        }
    }

    @Override
    public void resetPlayback() {

        if (getView() != null) {
            getView().pauseVideo();
        }
    }

    public void shareVideo() {
        // Opens the author's profile and picks the own-profile route when the signed-in user id
        // equals the author id, compared case-insensitively.
        if (UserManager.getInstance().getUserId().equalsIgnoreCase(video.getHid())) {
            UrlRouter.navigate(UrlRouter.myProfileUrl(video.getHid(), video.getName()));
        } else {
            UrlRouter.navigate(UrlRouter.otherProfileUrl(video.getHid(), video.getName()));
        }
    }

    public void followAuthor() {
        new FollowUserRequest(video.getHid(), video.getLogid()).holdBy(holder).post(new ApiCallback<UserRelationFollow>() {
            @Override
            public void onSuccess(UserRelationFollow bean) {
                super.onSuccess(bean);
                // Clears the follow suggestion locally, then posts FollowEvent so that
                // followListener in every presenter showing this author updates too.
                video.setRecommend_follow(0);
                SystemEventPoster.postEvent(new FollowEvent(true, video.getHid()));
                if (getView() != null) {
                    getView().onDataUpdated();
                }
            }

            @Override
            public void onError(int ec, String em) {
                super.onError(ec, em);
                if (getView() != null) {
                    // Any error code is reported to the view as already-followed.
                    getView().onAlreadyFollowed();
                }
            }
        });
    }

    public DialogFragment createMoreDialog() {
        // Returns null when no video is set. pub_time is multiplied by 1000L in long arithmetic,
        // so a value such as 1,700,000,000 becomes 1,700,000,000,000 instead of overflowing int;
        // is_open is passed as true only when it equals 1.
        return video != null ? VideoDialogHelper.showShareDialog(video.getVideoid(), video.getLogid(), video.getPlay_count(), video.getPub_time() * 1000L,
                UserManager.getInstance().getUserId().equalsIgnoreCase(video.getHid()), video.getIs_open() == 1, false) : null;
    }

    public void showMoreMenu() {
        if (video != null) {
            // Viewers of someone else's video get the report dialog, and the author gets the
            // operation dialog; here pub_time is passed unscaled.
            if(!UserManager.getInstance().getUserId().equalsIgnoreCase(video.getHid())){
                VideoDialogHelper.showReportDialog(video.getVideoid(),video.getPlay_count(), video.getPub_time(),video.getLogid());
            }else{
                VideoDialogHelper.showOperationDialog(video.getVideoid(), video.getPlay_count(), video.getPub_time(), video.getIs_open(), video.getLogid());
            }
        }
    }

    public void likeVideo() {
        // Captures the entity at request time; the error path compares by identity, so the
        // rollback is skipped once videoUpdateListener has swapped in a different object.
        final GenerateVideoEntity liked = video;
        new LikeVideoRequest(video.getVideoid(), video.getLogid()).holdBy(holder).post(new ApiCallback<VideoLikeSet>() {
            @Override
            public void onSuccess(VideoLikeSet bean) {
                super.onSuccess(bean);
            }

            @Override
            public void onError(int ec, String em) {
                super.onError(ec, em);
                // The like was set locally before the request; a failed toggle is undone.
                if (liked == video) {
                    // Inverts the current state: if is_like is 1 this calls setLiked(false), which
                    // sets it to 0 and lowers fav_count by one.
                    setLiked(liked.getIs_like() == 0);
                }
            }
        });
    }


    public void setLiked(boolean like) {
        int isLike = like ? 1 : 0;
        // Acts only on a real change, so repeated calls don't double-count; for example is_like 0
        // and fav_count 10 with setLiked(true) gives 1 and 11, and a second identical call does
        // nothing.
        if (getVideo().getIs_like() != isLike) {
            getVideo().setIs_like(isLike);
            int count = like ? getVideo().getFav_count() + 1 : getVideo().getFav_count() - 1;
            getVideo().setFav_count(count);
            postVideoUpdate();
        }
    }
    public  void setCommentCount(int commentCount) {
        // Posts an update only when the count actually differs.
        if (commentCount != getVideo().getComment_count()) {
            getVideo().setComment_count(commentCount);
            postVideoUpdate();
        }
    }


    /**
     * This presenter's own videoUpdateListener also receives the event and refreshes its views.
     */
    public void postVideoUpdate() {
        SystemEventPoster.postEvent(new GenerateVideoEvent(getVideo()));
    }




    @Override
    public void onItemClick(Object obj, int page) {

    }



    @Override
    public String getCachedUrl() {
        // Returns null when no URL has been stored for the held video; the held video must be set.
        return urlCache.get(video.getVideoid());
    }

    /**
     * Clears both VideoUrlManager's cache and the shared map, swallowing any exception thrown by
     * either.
     */
    public static void clearUrlCache() {
        try {
            VideoUrlManager.getInstance().clearCache();
            if (urlCache != null) {
                urlCache.clear();
            }
        } catch (Exception ignored) {

        }

    }
   protected TaggedLogger logger = new TaggedLogger(this);

    /**
     * When the ids match, the held entity is replaced by the event's object, so later edits go to
     * that shared instance; it is registered only between attachView and detachView.
     */
    private MainThreadEventSubscriber<GenerateVideoEvent> videoUpdateListener = new MainThreadEventSubscriber<GenerateVideoEvent>() {
        @Override
        public void onEventMainThread(GenerateVideoEvent event) {
            if (video != null && event.getVideoEntity().getVideoid().equals(video.getVideoid())) {
                video = event.getVideoEntity();
                getView().refreshViews();
            }
        }
    };




    /**
     * A follow sets recommend_follow to 0 and an unfollow sets it to 1, for any card whose author
     * id matches the event.
     */
    FavoriteEventSubscriber followListener = new FavoriteEventSubscriber() {
        @Override
        public void onEventMainThread(final FollowEvent event) {
            if (video != null && event.getUserId().equals(video.getHid())) {
                video.setRecommend_follow(event.getFollowed() ? 0 : 1);
                getView().refreshViews();

            }
        }
    };

    private MainThreadEventSubscriber<RecordManager.OrientationEvent> mediaEventListener = new MainThreadEventSubscriber<RecordManager.OrientationEvent>() {
        @Override
        public void onEventMainThread(RecordManager.OrientationEvent event) {

            // Forwards the orientation and the forced flag from RecordManager to the view.
            if (getView() != null) {
                getView().onOrientationChanged(event.orientation, event.isForced);
            }
        }
    };

    private ChatEventSubscriber eventListener = new ChatEventSubscriber() {
        @Override
        public void onEventMainThread(DetachEvent event) {
            // A DetachEvent makes the view release itself.
            getView().release();
        }
    };

    @Override
    public void attachView(CardListener view) {
        // Subscribers are registered after super.attachView, so the view is in place before any
        // event can reach them.
        super.attachView(view);
        mediaEventListener.register();
        videoUpdateListener.register();
        followListener.register();
        eventListener.register();


    }

    @Override
    public void detachView(boolean retain) {
        // Unregisters the same four subscribers that attachView registered, so no event reaches
        // this presenter after detach.
        super.detachView(retain);


        mediaEventListener.unregister();
        followListener.unregister();
        eventListener.unregister();
        videoUpdateListener.unregister();
    }


}
