/*
 * Runs the app's home screen: a three-page ViewPager whose middle page (index 1) sits over a
 * camera container holding a RecordFragment, with a toolbar and a black mask that follow the
 * paging. HomePagerAdapter creates page fragments lazily from the mFragmentList class table and
 * keeps them in mFragmentCache, which back handling and onActivityResult then look up by the
 * current index. Event-bus subscribers drive toolbar, full-screen and navigation changes: three
 * live from onCreate to onDestroy, and the rest are registered only between onResume and onPause.
 * initEvents and processFullScreen use views looked up in initViews, so initViews must run first.
 * Intent data is routed through UrlRouter, and onNewIntent moves the pager only when the URL maps
 * to this activity.
 */
package com.talvetra.honeyapp.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talvetra.framework.base.FieldAnnotation;
import com.talvetra.framework.permission.PermissionType;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.ObservableStates;
import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseHoneyFragment;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserProfileMy;
import com.talvetra.honeyapp.api.profile.MyProfileApi;
import com.talvetra.honeyapp.api.request.BeanCallback;
import com.talvetra.honeyapp.arcore.control.ArResourceManager;
import com.talvetra.honeyapp.clip.FullScreenEvent;
import com.talvetra.honeyapp.clip.HandleEvent;
import com.talvetra.honeyapp.clip.LifecycleEvent;
import com.talvetra.honeyapp.clip.LoadProgressEvent;
import com.talvetra.honeyapp.clip.SaveEvent;
import com.talvetra.honeyapp.clip.UndoEvent;
import com.talvetra.honeyapp.clip.VisibilityEvent;
import com.talvetra.honeyapp.data.HistoryEventSubscriber;
import com.talvetra.honeyapp.data.MessageEventSubscriber;
import com.talvetra.honeyapp.data.ProfileEventSubscriber;
import com.talvetra.honeyapp.data.RankEventSubscriber;
import com.talvetra.honeyapp.data.TagEventSubscriber;
import com.talvetra.honeyapp.data.WebEventSubscriber;
import com.talvetra.honeyapp.data.bus.CommonMessageEventSubscriber;
import com.talvetra.honeyapp.data.bus.HotUpdateEventSubscriber;
import com.talvetra.honeyapp.data.bus.ConnectStatusEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.db.HoneyImMsgDAO;
import com.talvetra.honeyapp.export.VideoExportTask;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.honeyapp.foundation.event.model.CommonMessageEvent;
import com.talvetra.honeyapp.foundation.event.model.HotUpdateEvent;
import com.talvetra.honeyapp.foundation.event.model.ConnectStatusEvent;
import com.talvetra.honeyapp.foundation.util.AppUpdateChecker;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivityWithDarkTheme;
import com.talvetra.honeyapp.gui.FullScreenController;
import com.talvetra.honeyapp.gui.fragments.EmptyFragment;
import com.talvetra.honeyapp.gui.fragments.HoneyHomeBlankFragment;
import com.talvetra.honeyapp.gui.fragments.HoneyVideoSelectFragment;
import com.talvetra.honeyapp.gui.fragments.RecordFragment;
import com.talvetra.honeyapp.gui.views.HoneySpecialToolbar;
import com.talvetra.honeyapp.gui.views.HoneySpecialViewpager;
import com.talvetra.honeyapp.gui.views.camera.RecordTouchDispatchLayout;
import com.talvetra.honeyapp.gui.views.camera.VideoRecordControlView;
import com.talvetra.honeyapp.media.device.RecordManager;
import com.talvetra.honeyapp.media.filter.CopyAssetsToApp;
import com.talvetra.honeyapp.player.VideoPlayerManager;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.honeyapp.statistic.event.EventValues;
import com.talvetra.mdlog.MDLog;
import com.talvetra.molive.account.UserManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class HoneyHomeActivity extends BaseHoneyLifeHoldActivityWithDarkTheme implements BaseHoneyActivity.BackPressListener, FullScreenController {
    /**
     * Index of the camera page. It is the start page and the target of back presses and SaveEvent,
     * and it is the only page whose touches reach the camera view.
     */
    public static final int PAGE_INDEX_CAMERA = 1;
    /**
     * Current pager index, kept in step by onPageSelected and used as the key into mFragmentCache;
     * it defaults to the camera page.
     */
    @FieldAnnotation(name = "KEY_HOME_PAGE_INDEX")
    int mCurrentIdex = PAGE_INDEX_CAMERA;
    HoneySpecialViewpager mFragmentContainer;
    HomePagerAdapter fragmentAdapter;
    FrameLayout mCameraContainer;
    HoneySpecialToolbar mHoneySpecialToolbar;
    @FieldAnnotation(name = "KEY_HOME_SHOW_MSG")
    boolean mShowMsg;
    @FieldAnnotation(name = "KEY_HOME_SHOW_MY_PROFILE")
    boolean mShowMyprofile;
    @FieldAnnotation(name = "KEY_HOME_CLEAR_SELECT")
    public boolean clearSelect;
    TaggedLogger log = new TaggedLogger("HoneyHomeActivity");
    FrameLayout maskBg;
    FrameLayout maskLeftAndeMiddleToolView;

    /**
     * Registered in onCreate and unregistered in onDestroy; its handler is empty, so
     * connection-status events change nothing here.
     */
    public ConnectStatusEventSubscriber messageReceiveConStatusSubscriber = new ConnectStatusEventSubscriber() {
        @Override
        public void onEventMainThread(ConnectStatusEvent event) {
        }
    };


    /**
     * On each common message event, sets the toolbar's middle badge to the count of new incoming
     * messages; lives from onCreate to onDestroy.
     */
    public CommonMessageEventSubscriber commonMessageSubscriber = new CommonMessageEventSubscriber() {
        @Override
        public void onEventMainThread(CommonMessageEvent event) {
            int num = HoneyImMsgDAO.getmInstance().getNewComingMsgNum();
            getmHoneySpecialToolbar().setMiddleIndex(num);
        }
    };

    /**
     * Starts the patch-check service on every hot-update event.
     */
    public HotUpdateEventSubscriber haHotUpdateMessageSubscriber = new HotUpdateEventSubscriber() {
        @Override
        public void onEventMainThread(HotUpdateEvent event) {
            startService(new Intent(HoneyHomeActivity.this, com.talvetra.honeyapp.hotfix.PatchCheckService.class));
        }
    };

    /**
     * Handles asset-copy progress by event type. Type 1 refreshes the record fragment's filters.
     * Type 4 requests storage permission and, in the result callback, initialises
     * ArResourceManager with the face 3D path if no instance exists yet. Other types are ignored.
     * It only receives events while the activity is resumed.
     */
    WebEventSubscriber copyAssetSubscriber = new WebEventSubscriber() {
        @Override
        public void onEventMainThread(LoadProgressEvent event) {
            MDLog.i("debuggle_dev", "copyAssetSub type = " + event.getType());
            switch (event.getType()) {
                case 1:
                    if (mRecordFragment != null) {
                        mRecordFragment.refreshFilters();
                    }
                    break;
                case 4:
                    PermissionType.STORAGE
                            .setGrantCallback(new PermissionType.GrantCallback() {
                                @Override
                                public void onResult(boolean manualGrant, boolean hasBeenDenied) throws Exception {
                                    // The instance check keeps init from running again when type 4
                                    // arrives more than once.
                                    if (ArResourceManager.getInstance() == null) {
                                        ArResourceManager.init(CopyAssetsToApp.getFace3DPath());
                                    }
                                }
                            }).requestPermission(HoneyHomeActivity.this);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Finishes the activity on UndoEvent; registered at the end of initEvents and unregistered in
     * onDestroy.
     */
    RankEventSubscriber activityEventSubscriber = new RankEventSubscriber() {
        @Override
        public void onEventMainThread(UndoEvent event) {
            thisActivity().finish();
        }
    };

    /**
     * On SaveEvent, animates the pager back to the camera page unless it is already there.
     */
    HistoryEventSubscriber scrollToMainFrameSubscriber = new HistoryEventSubscriber() {
        @Override
        public void onEventMainThread(SaveEvent event) {
            if (mCurrentIdex != PAGE_INDEX_CAMERA) {
                mFragmentContainer.setCurrentItem(PAGE_INDEX_CAMERA, true);
            }
        }
    };

    /**
     * Copies the HandleEvent flag into the toolbar's full-screen flag.
     */
    ProfileEventSubscriber forceHSwitchEventSubscriber = new ProfileEventSubscriber() {
        @Override
        public void onEventMainThread(HandleEvent event) {
            getmHoneySpecialToolbar().setFlagForFullScreen(event.getNeedHandle());
        }
    };

    /**
     * Shows or hides the toolbar's left side as the VisibilityEvent says, guarded against a
     * missing toolbar.
     */
    TagEventSubscriber specialToolbarSubscriber = new TagEventSubscriber() {
        @Override
        public void onEventMainThread(VisibilityEvent event) {
            if (getmHoneySpecialToolbar() != null) {
                getmHoneySpecialToolbar().setLeftShown(event.getVisible());
            }
        }
    };

    /**
     * Entering full screen records the state and hides the toolbar; system bars are hidden only
     * when the event asks to hide the status bar. Leaving full screen also records the state, but
     * restores system UI and the toolbar only when no recording is running. For example,
     * getHscreen false during a recording leaves the toolbar GONE.
     */
    MessageEventSubscriber mVHSwitchEventSubscriber = new MessageEventSubscriber() {
        @Override
        public void onEventMainThread(FullScreenEvent event) {
            ObservableStates.UiState.getInstance().setFullScreen(event.getHscreen());
            if (event.getHscreen()) {
                getmHoneySpecialToolbar().setVisibility(View.GONE);
                setSystemUIVisible(!event.getNeedHideStatus());
            } else if (!ObservableStates.RecordingState.getInstance().isRecording()) {
                // systemUIVisible mirrors the last setSystemUIVisible call, so the flags are
                // rewritten only when the bars were hidden.
                if (!systemUIVisible) {
                    setSystemUIVisible(true);
                }
                getmHoneySpecialToolbar().setFlagForFullScreen(false);
                getmHoneySpecialToolbar().setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Field initializers run before the constructor body, so mFragmentList already exists here
     * even though it is declared below. Keys 0 to 2 must match HomePagerAdapter.pageCount of 3.
     */
    public HoneyHomeActivity() {
        mFragmentList.put(0, EmptyFragment.class);
        mFragmentList.put(1, HoneyHomeBlankFragment.class);
        mFragmentList.put(2, HoneyVideoSelectFragment.class);
        // Insertion-ordered cache of created page fragments keyed by page index; filled by
        // HomePagerAdapter.getFragment and cleared in onDestroy.
        mFragmentCache = new LinkedHashMap();
    }

    private HashMap<Integer, Class<? extends BaseHoneyFragment>> mFragmentList = new HashMap<Integer, Class<? extends BaseHoneyFragment>>();
    LinkedHashMap<Integer, BaseHoneyFragment> mFragmentCache;
    /**
     * Set false in onResume and true in onPause.
     */
    boolean isPaused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers the subscribers that live as long as the activity, and installs this activity
        // as its own back-press override so that onOverRideBackPressed handles back.
        super.onCreate(savedInstanceState);
        messageReceiveConStatusSubscriber.register();
        commonMessageSubscriber.register();
        haHotUpdateMessageSubscriber.register();
        addOverRideBackPressed(this);

        com.xiaomi.mipush.sdk.MiPushClient.registerPush(getApplicationContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

    /**
     * Empty and without the super call, so nothing is written to the bundle, including the view
     * and fragment state that super would save.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void initViews() {
        // From KitKat on, lets the window draw under the system bars; processFullScreen then pads
        // the toolbar or homeContainer to make room for the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        homeContainer = (RecordTouchDispatchLayout) findViewById(R.id.home_container);
        mCameraContainer = (FrameLayout) findViewById(R.id.camera_container);
        maskBg = (FrameLayout) findViewById(R.id.mask_bg);
        maskLeftAndeMiddleToolView = (FrameLayout) findViewById(R.id.left_sub_tool_mask_layout);
        maskLeftAndeMiddleToolView.setVisibility(View.VISIBLE);
        mFragmentContainer = (HoneySpecialViewpager) findViewById(R.id.viewpager);
        // mFragmentContainer was assigned on the line above, so the null check in
        // setViewPagerGestureType passes and the gesture type takes effect.
        setViewPagerGestureType(HoneySpecialViewpager.GestureType.Horizon);
        fragmentAdapter = new HomePagerAdapter(getSupportFragmentManager());
        mFragmentContainer.setAdapter(fragmentAdapter);
        // The limit equals the page count (3), so every page stays alive off screen and no page
        // fragment is torn down while paging.
        mFragmentContainer.setOffscreenPageLimit(mFragmentList.size());
        mCameraContainer.setPadding(0, 0, 0, 0);
        mHoneySpecialToolbar = (HoneySpecialToolbar) findViewById(R.id.header_bar_view);
        recordControlView = (VideoRecordControlView) findViewById(R.id.video_record_control_view);
        recordControlView.registerEvents();
        // Covers the status bar plus a 64 dp header. For example, a 72 px status bar and 64 dp at
        // density 3 (192 px) give a height of 264 px.
        maskLeftAndeMiddleToolView.getLayoutParams().height = DeviceInfoUtil.getStatusBarHeight() + DeviceInfoUtil.dipToPx(64.0F);//statusbar + header
        // Paging starts disabled; onPageScrollStateChanged enables it only when the pager settles
        // on a non-camera page.
        mFragmentContainer.setScrollAble(false);

        // Needs homeContainer and mHoneySpecialToolbar, both looked up above.
        processFullScreen();

        // The record fragment goes into the camera container beneath the pager, not into a pager
        // page; homeContainer then receives both the control view and that container.
        addRecordFragment();
        homeContainer.setRecordControlView(recordControlView);
        homeContainer.setCameraRecordView(mCameraContainer);
    }

    /**
     * When DeviceInfoUtil reports the keyboard as visible, homeContainer is padded by the status
     * bar height on top and the rest of the keyboard height at the bottom, and the toolbar padding
     * is cleared. For example, a height of 200 with a 60 px status bar gives 60 top and 140
     * bottom. Otherwise only the toolbar is padded down by the status bar height.
     */
    @Override
    public void processFullScreen() {
        int diffHeight = DeviceInfoUtil.getKeyboardHeight();
        if (DeviceInfoUtil.isKeyboardVisible()) {
            int paddingTop = DeviceInfoUtil.getStatusBarHeight();
            int paddingBottom = diffHeight - paddingTop;
            homeContainer.setPadding(0, paddingTop, 0, paddingBottom);
            homeContainer.setBackgroundColor(Color.BLACK);
            mHoneySpecialToolbar.setPadding(0, 0, 0, 0);
        } else {
            mHoneySpecialToolbar.setPadding(0, DeviceInfoUtil.getStatusBarHeight(), 0, 0);
        }
    }

    @Override
    public View getVideoContainer() {
        return homeContainer;
    }

    /**
     * True when the keyboard height exceeds the status bar plus navigation bar: 200 against 60 +
     * 120 gives true, 150 gives false.
     */
    @Override
    public boolean needTranslate() {
        return DeviceInfoUtil.getKeyboardHeight() > DeviceInfoUtil.getStatusBarHeight() + DeviceInfoUtil.getNavigationBarHeight(this);
    }

    /**
     * Reads the bottom padding that processFullScreen sets, so any nonzero value means the
     * container has already been shifted.
     */
    @Override
    public boolean translateOver() {
        return getVideoContainer().getPaddingBottom() != 0;
    }

    private void updateEffectSticker() {
    }

    /**
     * Hiding uses INVISIBLE, so the toolbar keeps its layout space, unlike the GONE used by the
     * full-screen subscriber.
     */
    public void setToolBarVisible(boolean visible) {
        if (visible) {
            mHoneySpecialToolbar.setVisibility(View.VISIBLE);
        } else {
            mHoneySpecialToolbar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set in addRecordFragment; the null checks elsewhere cover calls made before that.
     */
    RecordFragment mRecordFragment;

    private void addRecordFragment() {
        mRecordFragment = new RecordFragment();
        // commitAllowingStateLoss lets the commit go through even after state has been saved; that
        // state would not include this transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.camera_container, mRecordFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void initEvents() {

        // Forwards every pager touch to the camera view while on the camera page, and returns
        // false so the pager still handles the event itself.
        mFragmentContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mRecordFragment != null
                        &&
                        mRecordFragment.getCameraView() != null && mCurrentIdex == PAGE_INDEX_CAMERA) {
                    mRecordFragment.getCameraView().dispatchTouchEvent(event);
                }
                return false;
            }
        });

        // Posted, so it runs after the page-change listeners below are attached; the tab index is
        // also set directly for the start page.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ObservableStates.UiState.getInstance().setMainTabIndex(mCurrentIdex);
                mFragmentContainer.setCurrentItem(mCurrentIdex, false);
            }
        });
        mFragmentContainer.addOnPageChangeListener(recordControlView);
        mFragmentContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // At position 0 with offset 0 the mask is fully black (alpha 255), and it fades as
                // page 1 comes in. Past page 1 the alpha grows again; offset 0.5 gives 127. The
                // camera page itself is therefore shown unmasked.
                if (position == 0) {
                    maskBg.setBackgroundColor(getColorFrom(Color.BLACK, (int) (255 * (1 - positionOffset))));
                } else if (position == 1) {
                    maskBg.setBackgroundColor(getColorFrom(Color.BLACK, (int) (255 * (positionOffset))));
                    // The badge count is refreshed while scrolling from the camera page toward
                    // page 2.
                    int num = HoneyImMsgDAO.getmInstance().getNewComingMsgNum();
                    getmHoneySpecialToolbar().setMiddleIndex(num);
                }
                mHoneySpecialToolbar.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Any page but 0 pauses the shared video player, and selecting the camera page
                // resumes preview; mCurrentIdex and the record fragment's pageIndex are updated
                // only after those calls.
                ObservableStates.UiState.getInstance().setMainTabIndex(position);
                if (position != 0) {
                    VideoPlayerManager.getInstance().pause();
                }
                if (position == PAGE_INDEX_CAMERA) {
                    resumePreview();
                }
                mCurrentIdex = position;
                if (mRecordFragment != null) {
                    mRecordFragment.pageIndex = position;
                }
                mHoneySpecialToolbar.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling stops off the camera page, preview is paused and paging enabled;
                // on the camera page, paging is disabled again. Both need the record fragment.
                // Every drag or settle resets orientation to CLOCK_0 and resumes preview, so
                // preview runs during each transition.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (mRecordFragment != null) {

                        if (mCurrentIdex != PAGE_INDEX_CAMERA) {
                            pausePreview();
                            mFragmentContainer.setScrollAble(true);

                        } else {
                            mFragmentContainer.setScrollAble(false);
                        }
                    }
                } else {
                    SystemEventPoster.postEvent(new RecordManager.OrientationEvent(RecordManager.OrientationChangedListener.Orientation.CLOCK_0, true));
                    resumePreview();
                }
                mHoneySpecialToolbar.onPageScrollStateChanged(state);
            }
        });
        activityEventSubscriber.register();
    }

    /**
     * Pause and resume are delegated to RecordFragment's showContent and onMessagesLoaded; both do
     * nothing before addRecordFragment has run.
     */
    public void pausePreview() {
        if (mRecordFragment != null) {
            mRecordFragment.showContent();
        }
    }

    public void resumePreview() {
        if (mRecordFragment != null) {
            mRecordFragment.onMessagesLoaded();
        }
    }

    /**
     * 设置是不是可以左右滑动
     */
    public void setViewPagerGestureType(HoneySpecialViewpager.GestureType gestureType) {
        // Before initViews assigns the pager this call has no effect, so the gesture type must be
        // set again afterwards; onResume does so.
        if (mFragmentContainer != null) {
            mFragmentContainer.setmGestureType(gestureType);
        }
    }

    @Override
    protected void initDatas() {
        log.info("CopyFilterToApp initData");

        // initIntent runs first so that a routed URL is dispatched on launch.
        initIntent(getIntent());
        // Uses the cached profile when it has a non-empty avatar. Otherwise MyProfileApi is
        // requested, bound to this activity's life holder, and the avatar is set both in filter
        // and in onSuccess.
        if (UserManager.getInstance().getProfile() != null && !TextUtils.isEmpty(UserManager.getInstance().getProfile().getAvatar())) {
            mHoneySpecialToolbar.setAvatarImage(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(UserManager.getInstance().getProfile().getAvatar())));
        } else {
            MyProfileApi myProfileApi = new MyProfileApi();
            myProfileApi.bindLifeHolder(this).request(new BeanCallback<UserProfileMy>() {
                @Override
                public boolean filter(UserProfileMy data) {
                    mHoneySpecialToolbar.setAvatarImage(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(data.getData().getAvatar())));
                    return false;
                }

                @Override
                public void onSuccess(UserProfileMy bean) {
                    super.onSuccess(bean);
                    mHoneySpecialToolbar.setAvatarImage(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(bean.getData().getAvatar())));
                }

                @Override
                public void onError(int errorType, String errorMsg) {
                    super.onError(errorType, errorMsg);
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
        // Pending export tasks are recovered and the asset-copy service is started on every
        // initDatas call.
        VideoExportTask.recoverTasksAsync();
        //添加静态资源
        Intent startIntent = new Intent(this, CopyAssetsToApp.class);
        startService(startIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reroutes the new intent, then on the handler animates to the stored page only if
        // isMyself is true. An intent without data leaves isMyself at its previous value.
        initIntent(intent);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isMyself) {
                    mFragmentContainer.setCurrentItem(mCurrentIdex, true);
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_home;
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        // A non-camera page whose cached fragment's onBackPressed returns true handles back
        // itself. Otherwise back returns to the camera page. On the camera page, if RecordFragment
        // does not handle it, the home screen is launched, the back-to-desktop flag is set and an
        // exit event is tracked. Returning true means the default back handling never runs.
        if (mCurrentIdex == PAGE_INDEX_CAMERA || mFragmentCache == null || mFragmentCache.get(mCurrentIdex) == null || !mFragmentCache.get(mCurrentIdex).onBackPressed()) {
            if (mCurrentIdex != PAGE_INDEX_CAMERA) {
                mFragmentContainer.setCurrentItem(PAGE_INDEX_CAMERA, true);
            } else if (mCurrentIdex == PAGE_INDEX_CAMERA) {
                if (mRecordFragment != null) {
                    if (!mRecordFragment.onBackPressed()) {
                        // The flag is cleared again in onResume when the activity returns to the
                        // foreground.
                        AppManager.getInstance().setBackToDesktop(true);
                        Intent it = new Intent(Intent.ACTION_MAIN);
                        it.addCategory(Intent.CATEGORY_HOME);
                        startActivity(it);
                        EventReporter.getInstance().trackEvent("Event_App_Exit", EventValues.buildExitValues());
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onStop() {
        // Resets orientation to CLOCK_0 before releasing the detector; stopOrientationDetect nulls
        // the field, so onStart builds a new one.
        super.onStop();
        if (orientationEventListener != null) {
            SystemEventPoster.postEvent(new RecordManager.OrientationEvent(RecordManager.OrientationChangedListener.Orientation.CLOCK_0, true));
            stopOrientationDetect();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The detector is created regardless, but enabled only if it can detect orientation.
        startOrientationDetect(this);
    }

    @Override
    protected void onDestroy() {
        // Posts a destroy lifecycle event, empties both fragment maps and unregisters the
        // activity-long subscribers before nulling the subscriber fields. The resume-scoped ones
        // were already unregistered in onPause, which runs first.
        super.onDestroy();
        SystemEventPoster.postEvent(new LifecycleEvent(LifecycleEvent.LifecycleStep.onDestory));
        mFragmentList.clear();
        mFragmentCache.clear();
        activityEventSubscriber.unregister();
        messageReceiveConStatusSubscriber.unregister();
        commonMessageSubscriber.unregister();
        haHotUpdateMessageSubscriber.unregister();
        haHotUpdateMessageSubscriber = null;
        commonMessageSubscriber = null;
        messageReceiveConStatusSubscriber = null;
        activityEventSubscriber = null;
        scrollToMainFrameSubscriber = null;
        forceHSwitchEventSubscriber = null;
        specialToolbarSubscriber = null;
        if (recordControlView != null) {
            recordControlView.unregisterEvents();
        }
    }

    @Override
    protected void onResume() {
        // Registers the resume-scoped subscribers, so their events are ignored while paused.
        // Clears the back-to-desktop flag set by the back press, collapses the toolbar sides,
        // checks for an update, restores horizontal gestures and resets orientation to CLOCK_0.
        super.onResume();
        if (AppManager.getInstance().isBackToDesktop()) {
            AppManager.getInstance().setBackToDesktop(false);
        }
        scrollToMainFrameSubscriber.register();
        forceHSwitchEventSubscriber.register();
        specialToolbarSubscriber.register();
        copyAssetSubscriber.register();
        isPaused = false;
        if (mHoneySpecialToolbar != null) {
            mHoneySpecialToolbar.collapseSides();
        }
        checkVersion();
        mVHSwitchEventSubscriber.register();
        setViewPagerGestureType(HoneySpecialViewpager.GestureType.Horizon);
        SystemEventPoster.postEvent(new RecordManager.OrientationEvent(RecordManager.OrientationChangedListener.Orientation.CLOCK_0, true));
    }

    @Override
    protected void onPause() {
        super.onPause();
        scrollToMainFrameSubscriber.unregister();
        forceHSwitchEventSubscriber.unregister();
        specialToolbarSubscriber.unregister();
        mVHSwitchEventSubscriber.unregister();
        copyAssetSubscriber.unregister();
        // Called without a null check, so onPause relies on initViews having set the toolbar.
        mHoneySpecialToolbar.resetLayouts();
        isPaused = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results only when the current page's cached fragment is a
        // HoneyVideoSelectFragment (the class for page 2); on other pages they stop at super.
        if (mFragmentCache.get(mCurrentIdex) != null && mFragmentCache.get(mCurrentIdex) instanceof HoneyVideoSelectFragment) {
            mFragmentCache.get(mCurrentIdex).onActivityResult(requestCode, resultCode, data);
        }

    }


    public HoneySpecialToolbar getmHoneySpecialToolbar() {
        return mHoneySpecialToolbar;
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for a
     * position, so with every page kept off screen each page is normally asked for once.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * Must agree with the three entries in mFragmentList.
         */
        public final static int pageCount = 3;

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the cached fragment for the position, or instantiates the class mapped in
         * mFragmentList and caches it; the second check also replaces a cached null.
         * Fragment.instantiate needs that class to have a public no-argument constructor, and
         * positions outside 0 to 2 have no mapped class.
         */
        public BaseHoneyFragment getFragment(int position) {
            BaseHoneyFragment pageFragment;
            if (mFragmentCache.containsKey(position)) {
                pageFragment = mFragmentCache.get(position);
            } else {
                pageFragment = (BaseHoneyFragment) Fragment.instantiate(HoneyHomeActivity.this,
                        mFragmentList.get(position).getName());
                mFragmentCache.put(position, pageFragment);
            }
            if (pageFragment == null) {
                pageFragment = (BaseHoneyFragment) Fragment.instantiate(HoneyHomeActivity.this,
                        mFragmentList.get(position).getName());
                mFragmentCache.put(position, pageFragment);
            }
            return pageFragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }

    /**
     * Whether the last intent URL mapped to this activity; true by default.
     */
    private boolean isMyself = true;

    /**
     * A URL that UrlRouter maps to another activity is navigated there and sets isMyself false; a
     * URL mapping to this activity sets it true, and an intent without data changes nothing.
     */
    private void initIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String gotourl = uri.toString();
            Class clazz = UrlRouter.getActivityClass(gotourl);
            if (clazz != HoneyHomeActivity.class) {
                UrlRouter.navigate(gotourl);
                isMyself = false;
            } else {
                isMyself = true;
            }
        }
    }


    /**
     * Keeps the colour's RGB and replaces its alpha: black with alpha 128 gives 0x80000000.
     */
    private int getColorFrom(int startColor, int alpha) {
        int red = Color.red(startColor);
        int blue = Color.blue(startColor);
        int green = Color.green(startColor);
        return Color.argb(alpha, red, green, blue);
    }

    private void checkVersion() {
        AppUpdateChecker.checkForUpdate(this, this);
    }


    protected RecordTouchDispatchLayout homeContainer;
    boolean systemUIVisible;

    /**
     * Showing keeps only the layout-stable and hide-navigation layout flags, so content keeps its
     * full-screen layout while the bars are visible. Hiding adds the full-screen layout flag and
     * hides both the status and navigation bars. Immersive sticky is always added, so bars that
     * are swiped in hide again on their own.
     */
    private void setSystemUIVisible(boolean show) {
        systemUIVisible = show;
        int uiFlags;
        if (show) {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    private VideoRecordControlView recordControlView;

    /**
     * Null while stopped; onStop relies on that to skip the orientation reset.
     */
    RecordManager.OrientationDetector orientationEventListener;

    public void startOrientationDetect(Activity activity) {
        if (orientationEventListener == null) {
            orientationEventListener = new RecordManager.OrientationDetector(activity, 2);
        }
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    /**
     * Disables and drops the detector, so the next start creates a fresh one.
     */
    public void stopOrientationDetect() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }
    }

    boolean mCreated;
}
