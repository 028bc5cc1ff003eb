/*
 * Builds a profile screen with a full-screen cover video behind a two-column grid of video blocks,
 * a floating profile info block and a header bar. setupViews finds the views and builds the grid;
 * initViews then wires clicks and scroll tracking onto those views, so it needs setupViews to have
 * run first. bindUserInfo fills the info block and counters from a user bean and decides whether a
 * follow-protect tip replaces the list, while replaceBlocks and addBlocks feed the grid adapter.
 * As the list scrolls, the summed offset fades and slides the info block, darkens the header bar
 * and shows the title. Subclasses supply the empty view, the close button background, the self
 * check and the click handlers.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.IUserCommonBean;
import com.talvetra.honeyapp.api.beans.UserVideoTimeline;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.adapters.timeline.VideoTimelineAdapter;
import com.talvetra.honeyapp.gui.views.HoneyProfileHeaderView;
import com.talvetra.honeyapp.gui.views.swipe.HoneySwipeLoadMoreLayout;
import com.talvetra.honeyapp.player.VideoPlayNoLoadingTextureLayout;
import com.talvetra.honeyapp.player.VideoPlayerManager;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;

import java.util.List;

public abstract class AbsProfileFragment extends BaseHoneyLifeHoldFragment {

    protected View profileHeaderInfo;
    protected TextView settingBtn;
    protected TextView followStateBtn;
    protected ImageView moreImg;

    protected VideoTimelineAdapter videoAdapter;
    protected VideoPlayNoLoadingTextureLayout videoView;
    protected HoneyProfileHeaderView headerView;

    protected IUserCommonBean userInfo;

    /**
     * Scroll distance in pixels (100dp) over which the info block fades out; the header bar starts
     * darkening at one threshold and is fully black at two.
     */
    protected static final int SMALL_SCROLL_THRESHOLD = DeviceInfoUtil.dipToPx(100.0f);
    protected static final int TITLE_SCROLL_THRESHOLD = DeviceInfoUtil.dipToPx(70.0f);
    /**
     * Time in ms of the previous avatar tap in the current run, reset to 0 when a run ends.
     */
    private long lastClickTime;


    protected FrameLayout headerLayout;
    protected ImageButton closeBtn;
    protected TextView headerTitle;
    protected RelativeLayout containerLayout;

    protected MoliveRecyclerView recyclerView;
    protected HoneySwipeLoadMoreLayout swipeLayout;
    protected LinearLayout followProtectTip;

    protected MoliveImageView avatarView;
    protected EmoteTextView nicknameView;
    protected EmoteTextView wordsView;
    protected EmoteTextView fansMarkView;
    protected EmoteTextView fansNumView;
    protected EmoteTextView followingMarkView;
    protected EmoteTextView followingNumView;

    /**
     * Running sum of dy from onScrolled while the follow-protect tip is hidden, used as the list's
     * distance from its top.
     */
    int scrollOffset = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_profile;
    }

    @Override
    protected void setupViews(View contentView) {
        containerLayout = (RelativeLayout) findViewById(R.id.view_container);
        videoView = (VideoPlayNoLoadingTextureLayout) findViewById(R.id.video_view);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // The bottom margin equals the navigation bar height, which matches the video height that
        // bindUserInfo sets (screen height minus that bar).
        lp.bottomMargin = DeviceInfoUtil.getNavigationBarHeight(getContext());

        headerLayout = (FrameLayout) findViewById(R.id.header_layout);
        closeBtn = (ImageButton) findViewById(R.id.close_btn);
        closeBtn.setBackgroundResource(getCloseBtnBackgroundRes());
        headerTitle = (TextView) findViewById(R.id.header_title_tv);

        profileHeaderInfo = findViewById(R.id.profile_header_info);
        // Raises the info block so it draws over sibling views in the same parent.
        profileHeaderInfo.bringToFront();
        avatarView = (MoliveImageView) profileHeaderInfo.findViewById(R.id.profile_avatar);
        nicknameView = (EmoteTextView) profileHeaderInfo.findViewById(R.id.profile_nickname);
        wordsView = (EmoteTextView) profileHeaderInfo.findViewById(R.id.profile_words);
        fansMarkView = (EmoteTextView) profileHeaderInfo.findViewById(R.id.fans_mark);
        fansNumView = (EmoteTextView) profileHeaderInfo.findViewById(R.id.fans_num);
        followingMarkView = (EmoteTextView) profileHeaderInfo.findViewById(R.id.following_mark);
        followingNumView = (EmoteTextView) profileHeaderInfo.findViewById(R.id.following_num);

        followProtectTip = (LinearLayout) findViewById(R.id.profile_follow_protect_tip_view);

        settingBtn = (TextView) profileHeaderInfo.findViewById(R.id.honey_profile_setting);
        followStateBtn = (TextView) profileHeaderInfo.findViewById(R.id.honey_profile_follow_state_btn);
        moreImg = (ImageView) profileHeaderInfo.findViewById(R.id.honey_profile_more_img);

        // The own profile shows only the settings button; another user's profile shows the follow
        // and more buttons. INVISIBLE keeps each hidden button's space in the layout.
        if (isSelf()) {
            settingBtn.setVisibility(View.VISIBLE);
            followStateBtn.setVisibility(View.INVISIBLE);
            moreImg.setVisibility(View.INVISIBLE);
        } else {
            settingBtn.setVisibility(View.INVISIBLE);
            followStateBtn.setVisibility(View.VISIBLE);
            moreImg.setVisibility(View.VISIBLE);
        }

        recyclerView = (MoliveRecyclerView) findViewById(R.id.video_rcv);
        // The subclass's empty view appears on its own when the adapter has no rows;
        // updateFollowState later toggles it as well.
        recyclerView.setEmptyView(getEmptyView());
        recyclerView.setAutoShowEmptyView(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        swipeLayout = (HoneySwipeLoadMoreLayout) findViewById(R.id.swipe_load_more_layout);

        final MoliveRecyclerView.MoliveGridLayoutManager mgm = new MoliveRecyclerView.MoliveGridLayoutManager(getContext(), 2);
        // Header, empty and footer rows span the full width of the grid.
        mgm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (videoAdapter != null) {
                    // Grid positions below the header count are the list's own header rows; the
                    // rest map to adapter index i minus that count. With one header, position 0
                    // gives -1 and spans full width, and position 1 asks the adapter about item 0.
                    if (i - recyclerView.getHeaderViews().size() < 0) {
                        return 2;
                    }
                    int viewType = videoAdapter.getItemViewType(i - recyclerView.getHeaderViews().size());
                    if (viewType == MoliveRecyclerView.EMPTY_VIEW_TYPE
                            || viewType == MoliveRecyclerView.HEADER_VIEW_TYPE_BASE
                            || viewType == MoliveRecyclerView.FOOTER_VIEW_TYPE_BASE) {
                        return 2;
                    }
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(mgm);


        headerView = new HoneyProfileHeaderView(getContext());
        // This header becomes the list's first row, which shifts every adapter position by one in
        // the span lookup.
        recyclerView.addHeaderView(headerView);
    }

    /**
     * Number of avatar taps in the current quick run.
     */
    private int clickCount = 0;

    @Override
    protected void initViews() {
        // Six quick taps on the avatar show the current user id.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap of a run stamps the time, so the gap check below passes for it.
                if (clickCount == 0) {
                    lastClickTime = System.currentTimeMillis();
                }
                // Each tap must land within 1000 ms of the previous one. A slower tap resets the
                // run to zero, and that tap is not counted itself, so a new run starts with the
                // tap after it.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    clickCount++;
                    lastClickTime = System.currentTimeMillis();
                    if (clickCount == 6) {
                        // On the sixth quick tap, a toast shows a fixed text with the current user
                        // id appended, then the run resets.
                        MessageToaster.showShortText("\u4f60\u7684\u7528\u6237id\u662f" + UserManager.getInstance().getUserId());
                        clickCount = 0;
                        lastClickTime = 0;
                    }
                } else {
                    clickCount = 0;
                    lastClickTime = 0;
                }
            }
        });
        swipeLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // doLoadMore does nothing here unless a subclass overrides it.
                doLoadMore();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView,
                                             final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // Brings the header bar in front again each time a drag or fling begins, so
                    // the list does not cover it.
                    headerLayout.bringToFront();
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView,
                                   final int dx,
                                   final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While the protect tip is shown, the offset is not updated and the header effects
                // stay as they were.
                if (followProtectTip.getVisibility() != View.VISIBLE) {
                    scrollOffset += dy;
                    updateHeaderAlpha(scrollOffset);
                    updateTitleBarAlpha(scrollOffset);
                }
            }
        });

        followingNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The count is parsed from the shown text. Text that is not a number throws,
                    // and the catch swallows it, so the tap does nothing; a count of zero also
                    // does nothing.
                    if (followingNumView != null && Integer.valueOf(followingNumView.getText().toString().trim()) > 0) {
                        onFollowingClick();
                    }
                } catch (Exception e) {
                }
            }
        });

        followingMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same check as the number view, so tapping the label opens the following list
                    // only when the count is above zero.
                    if (followingNumView != null && Integer.valueOf(followingNumView.getText().toString().trim()) > 0) {
                        onFollowingClick();
                    }
                } catch (Exception e) {
                }
            }
        });

        fansNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (fansNumView != null && Integer.valueOf(fansNumView.getText().toString().trim()) > 0) {
                        onFansClick();
                    }
                } catch (Exception e) {
                }
            }
        });

        fansMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same check as the fans number view.
                    if (fansNumView != null && Integer.valueOf(fansNumView.getText().toString().trim()) > 0) {
                        onFansClick();
                    }
                } catch (Exception e) {
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the shared player and drops focus from the video before the subclass
                // handles closing.
                VideoPlayerManager.getInstance().releaseIfActivity(1);
                if (videoView != null) {
                    videoView.clearFocus();
                }
                onCloseClick();
            }
        });
        moreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClick();
            }
        });
        followStateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClick();
            }
        });

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingClick();
            }
        });
    }

    protected void updateHeaderAlpha(int scroll) {
        // Example with a threshold T of 300 px: scroll 450 gives alpha (150 * 255) / 300 = 127,
        // scroll 600 or more gives opaque black, and scroll 300 or less gives transparent.
        if (scroll > SMALL_SCROLL_THRESHOLD && scroll < SMALL_SCROLL_THRESHOLD * 2) {
            headerLayout.setBackgroundColor(Color.argb((scroll - SMALL_SCROLL_THRESHOLD) * 255 / SMALL_SCROLL_THRESHOLD, 0, 0, 0));
        } else if (scroll >= SMALL_SCROLL_THRESHOLD * 2) {
            headerLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
        } else {
            headerLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // The info block moves up by the full offset and its alpha is 1 - scroll / T, so with T =
        // 300 a scroll of 150 gives 0.5.
        profileHeaderInfo.setTranslationY(-scroll);
        float dis = 1 - (float) (scroll) / (float) SMALL_SCROLL_THRESHOLD;
        profileHeaderInfo.setAlpha(dis);

        // The title shows once alpha is 0.1 or less, that is at a scroll of 0.9 T or more (270 px
        // for T = 300).
        if (dis <= 0.1f) {
            showHeaderTitle(true);
        } else {
            showHeaderTitle(false);
        }

    }

    protected void updateTitleBarAlpha(int scroll) {
        // Alpha is 255 * scroll / header height with a floor of 153, shifted into the top byte to
        // give black at that alpha. Example: height 600 and scroll 450 give 191, so the color is
        // 0xBF000000. Past the header height the color is left at its last value.
        if (scroll <= headerView.getHeight()) {
            // bg
            int headerAlpha = (255 * scroll) / headerView.getHeight();
            headerAlpha = headerAlpha > 153 ? headerAlpha : 153;
            containerLayout.setBackgroundColor(headerAlpha << 24);
        }
    }

    protected void showHeaderTitle(boolean show) {
        if (show) {
            headerTitle.setVisibility(View.VISIBLE);
            // Reads userInfo, so the title can only be shown after bindUserInfo has set it.
            headerTitle.setText(userInfo.getIUserName());
        } else {
            headerTitle.setVisibility(View.INVISIBLE);
        }
    }

    public abstract View getEmptyView();

    public abstract int getEmptyLayoutRes();

    public abstract int getCloseBtnBackgroundRes();

    @Override
    protected void initDatas() {

    }


    public abstract void onFansClick();

    public abstract void onFollowingClick();

    public abstract void onCloseClick();

    public abstract void onSettingClick();

    public abstract void onMoreClick();

    public abstract void onFollowClick();

    @Override
    protected void doLoadMore() {

    }

    public abstract boolean isSelf();

    public void bindUserInfo(IUserCommonBean entity) {
        // Resets the info block to fully visible at its resting place and clears the header bar,
        // undoing any earlier scroll effects; scrollOffset itself is left as it is.
        profileHeaderInfo.setAlpha(1);
        profileHeaderInfo.setTranslationY(0);
        headerLayout.setBackgroundColor(Color.TRANSPARENT);
        this.userInfo = entity;
        // The video is sized to the full screen width and the screen height minus the navigation
        // bar.
        videoView.setVideoSize(DeviceInfoUtil.getScreenWidth(), DeviceInfoUtil.getScreenHeight() - DeviceInfoUtil.getNavigationBarHeight(getActivity()));
        videoView.setCoverViewUrl(entity.getIUserConcatVideo());
        // The onMessagesLoaded hook runs before the header and counters are filled.
        onMessagesLoaded();
        headerView.setAllData(entity);
        avatarView.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(entity.getIUserAvatar())));
        nicknameView.setText(entity.getIUserName());
        wordsView.setText(entity.getIUserIntro());
        // The counts are written as plain numbers so the fans and following click handlers can
        // parse them back.
        fansNumView.setText("" + entity.getIUserFansCount());
        followingNumView.setText("" + entity.getIUserFollowCount());

        updateFollowState(entity.getIUserHid(), entity.getIUserFollowProtect(), entity.getIIsFollowing());

    }

    // Hides the video list of a protected account the current user does not follow.
    private void updateFollowState(String uid, int protect, int isFollowing) {
        // The list is hidden only when all three hold: the profile is not the current user's,
        // protection is nonzero, and the following flag is not 1. In that case the track layout
        // and empty view are hidden and the tip is shown; otherwise the reverse.
        if (!TextUtils.equals(uid, UserManager.getInstance().getUserId()) && protect != 0 && isFollowing != 1) {
            headerView.setTrackLayoutVisibility(false);
            recyclerView.getEmptyView().setVisibility(View.INVISIBLE);
            followProtectTip.setVisibility(View.VISIBLE);
        } else {
            headerView.setTrackLayoutVisibility(true);
            followProtectTip.setVisibility(View.INVISIBLE);
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
        }
    }

    public void clearUserInfo() {
        // Only the header view is cleared; the avatar, texts and counters keep their values.
        headerView.setAllData(null);
    }

    public void onMessagesLoaded() {

    }

    public void replaceBlocks(List<UserVideoTimeline.DataEntity.BlocksEntity> blocksEntities) {
        // The adapter is created once and reused; it is set on the list on every call, and the
        // blocks are paired with the current userInfo, so bindUserInfo should run first.
        if (videoAdapter == null) {
            videoAdapter = new VideoTimelineAdapter();
        }
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.setBlocks(blocksEntities, userInfo);
    }

    public void addBlocks(List<UserVideoTimeline.DataEntity.BlocksEntity> blocksEntities) {
        // Blocks passed before the first replaceBlocks are dropped, since no adapter exists yet.
        if (videoAdapter != null) {
            videoAdapter.addBlocks(blocksEntities, userInfo);
        }
    }

    public void showContent() {
        swipeLayout.finishLoadmore();
    }

    public void showEmptyState(boolean noMore) {
        swipeLayout.finishLoadmore();
        // When noMore is true the footer is removed; otherwise load-more is marked finished.
        if (noMore) {
            swipeLayout.setRefreshFooter((com.scwang.smartrefresh.layout.api.RefreshFooter) null);
        } else {
            swipeLayout.setLoadmoreFinished(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the cover video while the fragment is not in front.
        videoView.pauseVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player the same way the close button does.
        VideoPlayerManager.getInstance().releaseIfActivity(1);
        videoView.clearFocus();
    }
}
