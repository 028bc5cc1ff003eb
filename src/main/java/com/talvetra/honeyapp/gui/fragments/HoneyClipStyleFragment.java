/*
 * Runs a video-editing panel where the user picks a clip style and then a cut time, acting as the
 * view for a ClipStylePresenter that does the style work and calls back into this fragment.
 * Editing data arrives through bindEditData, which fills the style list, restores the selection
 * from the controller's plan and requests time options. A style tap asks the presenter to apply
 * that style, and a time tap asks it to export with that style and time. pendingIndex is the style
 * last requested and selectedIndex the one whose cut finished, so errors and home-key cancels can
 * fall back to the last finished style. Music events from the presenter are buffered until
 * hidePushBar closes the panel, sending them only when changes are kept; the host activity must be
 * a VideoControllerActivity.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.ClipStyleManiFestBean;
import com.talvetra.honeyapp.api.beans.EffectClipStyle;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.ClearEvent;
import com.talvetra.honeyapp.clip.MusicClip;
import com.talvetra.honeyapp.foundation.util.effect.ClipStyleManager;
import com.talvetra.honeyapp.foundation.util.effect.MusicCutManager;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;
import com.talvetra.honeyapp.gui.clipstyle.ClipStyleAdapter;
import com.talvetra.honeyapp.gui.clipstyle.TimeClipAdapter;
import com.talvetra.honeyapp.gui.edit.music.ClipStylePresenter;
import com.talvetra.honeyapp.gui.edit.music.ClipStyleView;
import com.talvetra.honeyapp.gui.music.EffectClipViewHolder;
import com.talvetra.honeyapp.gui.music.TimeViewHolder;
import com.talvetra.honeyapp.gui.views.edit.controller.EditController;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.gui.views.loading.VideoProcessLoadingView;
import com.talvetra.honeyapp.gui.views.seek.VideoRecyclerEditSeekBar;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.receiver.HomeEventReceiver;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class HoneyClipStyleFragment extends AbsVideoEditPreviewFragment implements BaseHoneyActivity.BackPressListener, ClipStyleView {
    TaggedLogger log = new TaggedLogger(this);

    TextView titleBackView;
    TextView titleEnsureView;
    MoliveRecyclerView clipStyleRecycler;
    MoliveRecyclerView timeRecycler;
    VideoProcessLoadingView processLoadingView;
    FrameLayout preProcessBg;

    /**
     * Created in setupViews and attached to this fragment, so its callbacks land in the
     * ClipStyleView methods below; it is detached in onDestroy.
     */
    ClipStylePresenter clipPreviewController;

    ClipStyleAdapter clipStyleAdapter;

    /**
     * Set to false by bindEditData and to true by hidePushBar. While true, showError only hides
     * the loading overlay and skips rolling the selection back.
     */
    boolean hasBlockData;
    /**
     * Type string of the current style, or the hand-change type when cutChanged is set; showTimes
     * compares against it to preselect a time.
     */
    String selectedType;

    TimeClipAdapter timeMarkAdapter;
    EditController blockProvider;

    /**
     * Set by markCancelPending and cleared in onResume. While set, showError rolls the selection
     * back even after the panel has closed.
     */
    boolean cancelPending;

    /**
     * Read from the edit controller in bindEditData; its title picks which style row starts
     * selected.
     */
    VideoRecyclerEditSeekBar.ClipStylePlanInfo clipStylePlanInfo;

    /**
     * Row of the style whose cut has completed, or -1 for none or hand-change. It only advances in
     * onCutFinished, from pendingIndex.
     */
    int selectedIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_clip_style_layout;
    }

    @Override
    protected void setupViews(View parentView) {
        titleBackView = (TextView) parentView.findViewById(R.id.title_back_tv);
        titleEnsureView = (TextView) parentView.findViewById(R.id.title_ensure_tv);
        preProcessBg = (FrameLayout) parentView.findViewById(R.id.video_pre_process_bg);
        processLoadingView = (VideoProcessLoadingView) parentView.findViewById(R.id
                .process_loading);
        clipStyleRecycler = (MoliveRecyclerView) parentView.findViewById(R.id
                .clip_style_recycler_view);
        clipStyleRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        // Adds a 5dp gap to the right of each style item; the time list below uses 10dp.
        clipStyleRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                outRect.right = DeviceInfoUtil.dipToPx(5);
            }
        });
        clipStyleAdapter = new ClipStyleAdapter();
        clipStyleRecycler.setAdapter(clipStyleAdapter);

        timeRecycler = (MoliveRecyclerView) parentView.findViewById(R.id.time_recycler_view);
        timeRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                .HORIZONTAL, false));
        timeRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                    .State state) {
                outRect.right = DeviceInfoUtil.dipToPx(10);
            }
        });
        timeMarkAdapter = new TimeClipAdapter();
        timeRecycler.setAdapter(timeMarkAdapter);

        // The presenter is attached before any listener can fire. The home-key receiver is only
        // created here; registration waits for bindEditData or onResume.
        clipPreviewController = new ClipStylePresenter();
        clipPreviewController.attachView(this);
        homeEventReceiver = new HomeEventReceiver();

    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void initViews() {
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePushBar(false);
            }
        });
        titleEnsureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a manual cut change pending, the user must confirm through the dialog
                // before the panel closes with changes.
                if (HoneyClipStyleFragment.this.cutChanged) {
                    showDiscardDialog();
                }else{
                    hidePushBar(true);
                }
            }
        });
        clipStyleAdapter.setListener(new ClipStyleAdapter.StyleSelectedListener() {
            @Override
            public void onStyleSelected(int position) {
                // selectedType is set first because showTimes reads it when matching the new time
                // options.
                selectedType = clipStyleAdapter.getItemAt(position).getType();
                applyClipType(selectedType);
                selectStyle(position);
            }
        });
        timeMarkAdapter.setListener(new TimeClipAdapter.TimeClipListener() {
            @Override
            public boolean onTimeClick(int position) {
                // Returns false while a music cut is running, so time taps are rejected until it
                // ends.
                if (MusicCutManager.getInstance().isBusy()) {
                    return false;
                }
                // Hides the confirm button until the presenter reports the export result.
                setLoading(false);
                // Checks that the time position is in range and that selectedIndex does not pass
                // the style count. A selectedIndex of -1 still passes and exports with no style
                // item.
                if (timeMarkAdapter != null && clipStyleAdapter != null && selectedIndex <
                        clipStyleAdapter.getItemCount() && position >= 0 && position <
                        timeMarkAdapter.getItemCount()) {

                    EffectClipStyle.DataEntity.ListEntity item = selectedIndex < 0 ? null :
                            clipStyleAdapter.getItemAt(selectedIndex);
                    // The value passed as color is the processed draft's background music, handed
                    // straight to exportWithStyle.
                    String color = processedDraft.getBackgroundMusic();
                    final long time = timeMarkAdapter.getItemAt(position);
                    clipPreviewController.exportWithStyle(item, color, time);
                    return true;
                }

                return false;
            }
        });

        processLoadingView.setProcessLoadingListener(new VideoProcessLoadingView
                .ProcessLoadingListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onCancel() {
                // Cancel only acts while a cut is running: it shows the canceling hint, then asks
                // the manager to stop.
                if (MusicCutManager.getInstance().isBusy()) {
                    showProcessLoading(DeviceInfoUtil.getStringRes(R.string.honey_clip_canceling));
                    MusicCutManager.getInstance().cancel();
                }
            }
        });
        // The empty listener makes the overlay background clickable, so it takes taps while
        // visible and keeps them from reaching the views beneath.
        preProcessBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //nothing
            }
        });
        // Both keys run the same check. The receiver listens for ACTION_CLOSE_SYSTEM_DIALOGS, the
        // broadcast Android sends when system dialogs are dismissed.
        homeEventReceiver.setListener(new HomeEventReceiver.HomeEventListener() {
            @Override
            public void onHomeKey() {
                markCancelPending();
            }

            @Override
            public void onRecentApps() {
                markCancelPending();
            }
        });
    }

    /**
     * Picks the span for time options from the style type. Black-and-white uses half the whole
     * duration, and every other type uses all of it; for example, a whole duration of 20000 gives
     * 10000 for black-and-white. blockProvider must already be bound.
     */
    public void applyClipType(String type) {
        if (type.equals(ClipStyleManager.handChangeStyle)) {
            clipPreviewController.showTimeOptions(blockProvider.getWholeDuration());
        } else if (type.equals(ClipStyleManager.blackAndWhiteStyle)) {
            clipPreviewController.showTimeOptions(blockProvider.getWholeDuration() / 2);
        } else {
            clipPreviewController.showTimeOptions(blockProvider.getWholeDuration());
        }
    }

    /**
     * Records the row as pending rather than selected; it only becomes selectedIndex once
     * onCutFinished runs. The confirm button is hidden until the presenter reports back, and the
     * loading view's cancel button is reset for the new run.
     */
    public void selectStyle(int position) {
        EffectClipStyle.DataEntity.ListEntity listEntity = clipStyleAdapter.getItemAt(position);
        pendingIndex = position;
        setLoading(false);
        clipPreviewController.applyStyle(listEntity);
        processLoadingView.resetCancelButton();

    }

    /**
     * Shows the background overlay together with the loading view, so the screen is blocked while
     * work runs.
     */
    public void showProcessLoading(String tips) {
        processLoadingView.setVisibility(View.VISIBLE);
        preProcessBg.setVisibility(View.VISIBLE);
        processLoadingView.setLoadingHint(tips);
    }

    public void hideProcessLoading() {
        processLoadingView.setVisibility(View.INVISIBLE);
        preProcessBg.setVisibility(View.INVISIBLE);
    }

    /**
     * Once set, the confirm button opens the discard dialog, and binding selects the hand-change
     * type with no highlighted row.
     */
    public void markClipChanged() {
        cutChanged = true;
    }

    /**
     * applyFilterAndPrepare runs once before the dialog shows and again from either button. The
     * continue button clears cutChanged only when a style row is selected, then closes the panel
     * keeping changes.
     */
    public void showDiscardDialog() {
        applyFilterAndPrepare();
        HalfAlertDialog dialog = HalfAlertDialog.create(getActivity(), R.string
                        .clip_changed_tip,
                R.string.dialog_btn_cancel, R.string.dialog_btn_continue, new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyFilterAndPrepare();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyFilterAndPrepare();
                        if (selectedIndex >= 0)
                            HoneyClipStyleFragment.this.cutChanged = false;
                        hidePushBar(true);
                    }
                });
        showDialog(dialog);
    }

    /**
     * Order matters here. Styles must be loaded and clipStylePlanInfo read before
     * syncSelectedStyle matches titles, and blockProvider must be set before applyClipType asks it
     * for durations. hasBlockData is reset so errors during this session roll the selection back.
     */
    public void bindEditData(final EditController blockProvider, VideoDraft videoDraft, List<EffectClipStyle
            .DataEntity.ListEntity> styles) {
        clipStyleAdapter.checkBlockDurations(blockProvider.getBlockModels());
        hasBlockData = false;
        showStyles(styles);
        this.blockProvider = blockProvider;
        clipStylePlanInfo = blockProvider.getClipStylePlanInfo();
        this.syncSelectedStyle();
        if (clipPreviewController != null) {
            // Uses the same rule as syncSelectedStyle: hand-change when cutChanged is set,
            // otherwise the style whose title equals the plan title. With an empty style list, no
            // time options are requested.
            for (int i = 0, count = clipStyleAdapter.getItems().size(); i < count; i++) {
                if (cutChanged) {
                    applyClipType(ClipStyleManager.handChangeStyle);
                    break;
                }
                if (clipStyleAdapter.getItems().get(i).getTitle().equals(clipStylePlanInfo.getTitle
                        ())) {
                    applyClipType(clipStyleAdapter.getItems().get(i).getType());
                    break;
                }
            }
        }
        registerCloseReceiver();
    }

    @Override
    protected void doLoadMore() {
    }

    @Override
    public void showStyles(List<EffectClipStyle.DataEntity.ListEntity> styles) {
        if (clipStyleAdapter != null) {
            clipStyleAdapter.setData(styles);
        }
    }

    /**
     * The highlighted row lives in the static EffectClipViewHolder.selectedPosition, so it is set
     * here along with both indexes. If no title matches and cutChanged is false, nothing changes
     * and the list scrolls to the previous highlight.
     */
    public void syncSelectedStyle() {
        for (int i = 0, count = clipStyleAdapter.getItems().size(); i < count; i++) {
            if (cutChanged) {
                selectedType = ClipStyleManager.handChangeStyle;
                EffectClipViewHolder.selectedPosition = -1;
                selectedIndex = -1;
                pendingIndex = selectedIndex;
                clipStyleAdapter.notifyDataSetChanged();
                break;
            }
            if (clipStyleAdapter.getItems().get(i).getTitle().equals(clipStylePlanInfo.getTitle
                    ())) {
                selectedType = clipStyleAdapter.getItems().get(i).getType();
                EffectClipViewHolder.selectedPosition = i;
                selectedIndex = i;
                pendingIndex = selectedIndex;
                clipStyleAdapter.notifyDataSetChanged();
                break;
            }
        }
        this.clipStyleRecycler.scrollToPosition(EffectClipViewHolder.selectedPosition);
    }

    @Override
    public void showTimes(List<Long> times) {
        if (timeMarkAdapter != null) {
            for (int i = 0, count = times.size(); i < count; i++) {
                long now = 0;
                // The target mirrors applyClipType, but uses the cut duration rather than the
                // whole duration.
                if (selectedType.equals(ClipStyleManager.blackAndWhiteStyle)) {
                    now = blockProvider.getWholeCutDuration() / 2;
                } else {
                    now = blockProvider.getWholeCutDuration();
                }
                if (times.get(i) / 100 == now / 100) {
                    TimeViewHolder.selectedPosition = i;
                    break;
                }
            }
            timeMarkAdapter.setData(times);
        }
    }

    @Override
    public EditController getEditModel() {
        return blockProvider;
    }

    @Override
    public VideoDraft getMediaPlayer() {
        return processedDraft;
    }

    @Override
    public long getCutTime() {
        // Uses the highlighted time when the shared static position falls inside the current list;
        // otherwise it falls back to the first option.
        return TimeViewHolder.selectedPosition >= 0 && TimeViewHolder.selectedPosition < timeMarkAdapter.getDataList
                ().size() ? timeMarkAdapter.getItemAt(TimeViewHolder.selectedPosition) :
                timeMarkAdapter.getItemAt(0);
    }

    @Override
    public void setLoading(final boolean loading) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    titleEnsureView.setVisibility(View.VISIBLE);
                } else {
                    titleEnsureView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void showError(final String msg) {
        // After the panel has closed, with no home-key cancel pending, the error only ends the
        // loading state. Otherwise it is shown, and the highlight and time options revert to the
        // last finished style.
        if (hasBlockData && !cancelPending) {
            onStyleApplied();
            setLoading(true);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(msg)) {
                        MessageToaster.showShortText(msg);
                    }
                    onStyleApplied();
                    setLoading(true);
                    // Rolls the highlight back to selectedIndex, discarding the row that was only
                    // pending.
                    EffectClipViewHolder.selectedPosition = selectedIndex;
                    clipStyleAdapter.notifyDataSetChanged();
                    if (selectedIndex >= 0) {
                        clipStyleRecycler.scrollToPosition(selectedIndex);
                        applyClipType(clipStyleAdapter.getItemAt(selectedIndex).getType());
                    } else {
                        applyClipType(ClipStyleManager.handChangeStyle);
                    }
                    applyFilterAndPrepare();
                }
            });
        }
    }

    @Override
    public void onCutFinished() {
        // Commits the requested row, so later rollbacks and markCancelPending treat it as the
        // finished style.
        selectedIndex = pendingIndex;
        applyFilterAndPrepare();
    }

    @Override
    public boolean isCutting() {
        // Returns true only when a finished style row exists and its type is black-and-white.
        return selectedIndex < 0 ? false : clipStyleAdapter.getItemAt(selectedIndex).getType()
                .equals(ClipStyleManager.blackAndWhiteStyle);
    }

    @Override
    public void showInfo(final String msg, int bgmSource) {
        // Stores the presenter's message as an adjustment on the processed draft, along with the
        // music source code.
        processedDraft.addAdjustment(msg);
        processedDraft.setMusicSource(bgmSource);
    }

    @Override
    public boolean hasCustomWeight() {
        return processedDraft.isHandChangeVolume();
    }

    @Override
    public float getMusicWeight() {
        return processedDraft.bgVolume;
    }

    @Override
    public void showProgressText(final String tip) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProcessLoading(tip);
            }
        });
    }

    @Override
    public void onStyleApplied() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProcessLoading();
            }
        });

    }

    ArrayList<MusicClip> pendingEvents;

    @Override
    public void postEvent(MusicClip event) {
        // Events are held, not posted, until the panel closes; hidePushBar decides whether they
        // are sent.
        if (pendingEvents == null)
            pendingEvents = new ArrayList<MusicClip>();
        pendingEvents.add(event);
    }

    @Override
    public void onExportStart() {
        // Posts the buffered events in arrival order, then empties the buffer through onExportEnd
        // so none are sent twice.
        if (pendingEvents != null && pendingEvents.size() > 0) {
            for (int i = 0, count = pendingEvents.size(); i < count; i++) {
                SystemEventPoster.postEvent(pendingEvents.get(i));
            }
            onExportEnd();
        }
    }


    public boolean isPreviewHelperReleased() {
        // True when the host activity no longer holds a preview helper.
        return (((VideoControllerActivity) getActivity()).getPreviewHelper() == null);
    }


    @Override
    public void onExportEnd() {
        if (pendingEvents != null && pendingEvents.size() > 0) {
            pendingEvents.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter so late callbacks no longer reach this fragment.
        if (clipPreviewController != null)
            clipPreviewController.detachView(false);

    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity baseToolbarActivity) {
        // Back closes the panel discarding changes; returning true tells the activity the press
        // was handled.
        hidePushBar(false);
        return true;
    }

    @Override
    public void hidePushBar(boolean applyChanges) {
        super.hidePushBar(applyChanges);
        // Closing marks the panel as unbound, stops listening for home keys and cancels any
        // running cut. Otherwise a late error or cancel would act on a panel that is gone.
        hasBlockData = true;
        unregisterCloseReceiver();
        MusicCutManager.getInstance().cancel();
        hideProcessLoading();
        // The style's buffered music events go out when the panel's result is kept.
        if (applyChanges) {
            onExportStart();
        } else {
            onExportEnd();
        }
        ((VideoControllerActivity) getActivity()).getPresenter().clearUndoHistory();

        // The cut-plan button shows the kept style: the processed draft's when applying, the
        // original draft's when discarding. With no style, text and color stay empty.
        // The drafts keep the style's type (ClipStyleManager.getStyleType), not its row.
        int styleType = applyChanges ? processedDraft.getClipStyle() : videoDraft.getClipStyle();
        EffectClipStyle.DataEntity.ListEntity item = null;
        for (EffectClipStyle.DataEntity.ListEntity entity : clipStyleAdapter.getItems()) {
            if (ClipStyleManager.getInstance().getStyleType(entity.getType()) == styleType) {
                item = entity;
                break;
            }
        }

        String text = "";
        String color = "";
        if (item != null) {
            ClipStyleManiFestBean styleBean = ClipStyleManager.getInstance().getManifest(item
                    .getId(), String.valueOf(item.getVersion()));
            if (styleBean != null) {
                color = styleBean.getColor();
            }
            text = item.getTitle();
        }
        ((VideoControllerActivity) getActivity()).updateCutPlanButton(text, color);
        if (applyChanges) {
            // A ClearEvent is posted only when keeping changes alters the summed cut length of the
            // blocks.
            long oldTime = totalBlockDuration(videoDraft.getBlockModels());
            long newTime = totalBlockDuration(processedDraft.getBlockModels());
            if (oldTime != newTime) {
                SystemEventPoster.postEvent(new ClearEvent());
            }
        }

    }


    /**
     * Sums each clip's cut duration; for example, clips of 3000 and 4500 give 7500, and an empty
     * list gives 0.
     */
    private long totalBlockDuration(List<VideoClip> videoClips) {
        long duration = 0L;
        for (int i = 0, c = videoClips.size(); i < c; i++) {
            VideoClip model = videoClips.get(i);
            duration += model.getCutDuration();
        }
        return duration;
    }

    @Override
    public LifeHolderOwner lifeHolder() {
        return this;
    }

    HomeEventReceiver homeEventReceiver;
    /**
     * Guards registration so the receiver is never registered twice or unregistered while not
     * registered. Android throws IllegalArgumentException for the latter.
     */
    public boolean receiverRegistered;


    /**
     * Called from bindEditData and onResume; the flag makes repeated calls harmless.
     */
    private void registerCloseReceiver() {
        if (!receiverRegistered) {
            getContext().registerReceiver(homeEventReceiver, new IntentFilter(Intent
                    .ACTION_CLOSE_SYSTEM_DIALOGS));
            receiverRegistered = true;
        }
    }

    /**
     * Called from onPause and hidePushBar; the flag makes the second call a no-op.
     */
    private void unregisterCloseReceiver() {
        if (receiverRegistered) {
            getContext().unregisterReceiver(homeEventReceiver);
            receiverRegistered = false;
        }
    }

    // Home or recent-apps key while a different style is being cut: abort the cut.
    public void markCancelPending() {
        // Rows differ only while a newly requested style has not yet finished cutting. Setting
        // cancelPending makes the resulting showError roll the selection back.
        if (selectedIndex != pendingIndex) {
            cancelPending = true;
            MusicCutManager.getInstance().cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCloseReceiver();
        // Returning to the foreground clears any cancel requested by a home or recent-apps key.
        cancelPending = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCloseReceiver();
    }

    /**
     * Set by markClipChanged; the continue button in the discard dialog clears it when a style row
     * is selected.
     */
    boolean cutChanged = false;
    /**
     * Row last passed to selectStyle, or copied from selectedIndex by syncSelectedStyle; -1 means
     * none.
     */
    int pendingIndex = -1;
}
