/*
 * Drives the background-music panel of the video editor: three mood buttons ask the presenter for
 * a recommended track, the search and local buttons open dialogs, and a balance slider and a
 * waveform adjust the draft. A chosen track is written to processedDraft through setMusicPath, and
 * updateMusicDisplay refreshes the name, the animation, the volume label and the selected marks in
 * the recommend list. The presenter is attached to this view in showPushBar and detached in
 * hidePushBar. waveShown and savedWaveShown together let cancel return to the wave state of the
 * last load or confirm.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.MusicRecommendIndexRequest;
import com.talvetra.honeyapp.api.beans.MusicCommendParcelabeEntity;
import com.talvetra.honeyapp.api.beans.MusicRecommendIndex;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.bean.MusicBean;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;
import com.talvetra.honeyapp.gui.edit.music.MusicPickerPresenter;
import com.talvetra.honeyapp.gui.edit.music.MusicPickerView;
import com.talvetra.honeyapp.gui.views.musicview.MusicRandomButton;
import com.talvetra.honeyapp.gui.views.musicview.VolumeBalanceView;
import com.talvetra.honeyapp.gui.views.musicview.wave.WaveView;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.moment.mediautils.model.EditProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HoneyMusicControlFragment extends AbsVideoEditPreviewFragment implements
        BaseHoneyActivity.BackPressListener, MusicPickerView, MusicDialogFragment.MusicChangeCallBack {

    /**
     * Milliseconds between the last waveform progress event and the timeline rebuild.
     */
    public static final int MUSIC_DIALOG_DELAY_MS = 500;

    public static final String MUSIC_DIALOG_TAG = "FRAGMENT_DIALOG_MUSIC";
    /**
     * True while the waveform replaces the select console; updateWave and onWaveEnd keep it in
     * step with what is visible.
     */
    boolean waveShown = false;
    protected ArrayList<MusicCommendParcelabeEntity> recommendList;
    MusicBean musicBean;
    MusicPickerPresenter musicPicker;
    WaveView waveView;
    /**
     * Posts the debounced timeline rebuild; each new wave event removes every callback still
     * pending on it.
     */
    Handler handler = new Handler();
    protected FrameLayout selectConsole;
    protected FrameLayout volumeConsole;
    protected MusicRandomButton quietButton;
    protected MusicRandomButton lightButton;
    protected MusicRandomButton beatButton;
    protected TextView searchButton;
    protected TextView localButton;
    protected VolumeBalanceView volumeBalanceView;
    protected ImageView playingView;
    protected TextView displayNameView;
    protected TextView cancelView;
    protected TextView okView;
    MusicDialogFragment musicDialog;
    /**
     * Wave state as of the last load or confirm; hidePushBar(false) copies it back into waveShown.
     */
    private boolean savedWaveShown = false;
    private RelativeLayout displayContainer;
    private TextView randomHintView;
    private TextView volumeStatusView;
    /**
     * Non-null while a mood request is running; back press and a tap on a button at a scale above
     * 1 cancel it through cancelRequest.
     */
    private MusicPickerPresenter.RequestHolder musicRequest;
    protected AnimationDrawable playingAnimation;

    /**
     * Stores the presenter's list, cancels any running mood request, and looks up the draft's
     * current music path in the music table so the display and wave match the draft.
     * savedWaveShown is synced last, so a later cancel returns to this state.
     */
    public void onMessagesLoaded() {
        setRecommendList(musicPicker.getMusicList());
        cancelRequest();
        String path = processedDraft.getBackgroundMusic();
        MusicBean bean = null;
        if (!TextUtils.isEmpty(path)) {
            bean = DBHelperFactory.getMusicTable().getMusicBeanByPath(path);
        }
        // updateMusicDisplay sets the musicBean field, which the next line then reads.
        updateMusicDisplay(bean);
        updateWave(musicBean, waveShown);
        savedWaveShown = waveShown;
    }

    private void setRecommendList(ArrayList<MusicCommendParcelabeEntity> list) {
        recommendList = list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honey_video_music_layout;
    }

    @Override
    protected void setupViews(View view) {
        quietButton = (MusicRandomButton)  findViewById(R.id.btn_music_quiet);
        lightButton = (MusicRandomButton) findViewById(R.id.btn_music_light);
        beatButton = (MusicRandomButton) findViewById(R.id.btn_music_beat);
        quietButton.setText(R.string.honey_music_quiet);
        lightButton.setText(R.string.honey_music_light);
        beatButton.setText(R.string.honey_music_beat);
        playingView = (ImageView)  findViewById(R.id.music_playing_view);
        displayContainer = (RelativeLayout)  findViewById(R.id.music_display_container);
        randomHintView = (TextView)  findViewById(R.id.music_random_hint);
        searchButton = (TextView)  findViewById(R.id.music_btn_search);
        localButton = (TextView)  findViewById(R.id.music_btn_local);
        displayNameView = (TextView)  findViewById(R.id.music_display_name);
        cancelView = (TextView)  findViewById(R.id.music_cancel);
        okView = (TextView)  findViewById(R.id.music_ok);
        volumeBalanceView = (VolumeBalanceView)  findViewById(R.id.volume_balance_view);
        volumeConsole = (FrameLayout)  findViewById(R.id.volume_console);
        selectConsole = (FrameLayout) findViewById(R.id.music_select_console);
        waveView = (WaveView) findViewById(R.id.music_wave_root);
        volumeStatusView = (TextView) findViewById(R.id.tv_volume_music_status);

        // One AnimationDrawable instance is kept so updateMusicDisplay and hidePushBar start and
        // stop the same animation shown in playingView.
        playingAnimation = (AnimationDrawable) (getContext().getResources().getDrawable(R.drawable.music_playing_animation));
        playingView.setImageDrawable(playingAnimation);
        musicPicker = new MusicPickerPresenter();
    }

    /**
     * A non-null bean wins; with null the track is looked up again from the draft's music path,
     * and an empty path clears musicBean. With a track the animation runs and the label shows the
     * track name in pink; without one it shows the no-music text and the muted status.
     */
    private void updateMusicDisplay(@android.support.annotation.Nullable MusicBean bean) {
        if (bean != null) {
            musicBean = bean;
        } else {
            if (!TextUtils.isEmpty(processedDraft.getBackgroundMusic()))
                musicBean = DBHelperFactory.getMusicTable().getMusicBeanByPath(processedDraft.getBackgroundMusic());
            else
                musicBean = null;
        }

        if (musicBean != null) {
            playingView.setVisibility(View.VISIBLE);
            playingAnimation.start();
            displayNameView.setVisibility(View.VISIBLE);
            displayNameView.setText(musicBean.getTrackName());
            displayNameView.setTextColor(getResources().getColor(R.color.honey_video_share_pink));
            volumeStatusView.setText(R.string.honey_volume_music);
        } else {
            playingView.setVisibility(View.GONE);
            displayNameView.setVisibility(View.VISIBLE);
            displayNameView.setText(R.string.honey_music_null);
            displayNameView.setTextColor(getResources().getColor(R.color.whitewith40alp));
            volumeStatusView.setText(R.string.honey_volume_muted);
            volumeBalanceView.setmProgress(1f);
        }

        // Entries whose track id matches the current music get 1 and all others 0, so the search
        // dialog opens with the current track marked. A null recommendList marks nothing.
        for (MusicCommendParcelabeEntity entity : recommendList != null ? recommendList : new ArrayList<MusicCommendParcelabeEntity>()) {  // 设置是否显示弹框的选中
            if (musicBean == null) {
                entity.setSelectd(0);
                continue;
            }
            if (entity.getTrack_id().equals(musicBean.getTrackId())) {
                entity.setSelectd(1);
            } else {
                entity.setSelectd(0);
            }
        }
        // The slider's progress is the video share, so the music volume is inverted: bgVolume 0.3
        // gives progress 0.7.
        volumeBalanceView.setmProgress(1f - processedDraft.bgVolume);
    }

    /**
     * Swaps the waveform and the select console so that exactly one of them is visible.
     */
    private void updateWave(MusicBean musicBean, boolean showWave) {
        // the wave needs a downloaded track file
        if (musicBean == null || TextUtils.isEmpty(musicBean.getTrackFilePath())) {
            showWave = false;
        }

        if (showWave) {
            waveView.setData(musicBean);
            waveView.setVisibility(View.VISIBLE);
            waveShown = true;
            selectConsole.setVisibility(View.GONE);
        } else {
            waveView.setVisibility(View.GONE);
            selectConsole.setVisibility(View.VISIBLE);
            waveShown = false;
        }
    }

    /**
     * A null processedDraft skips the write but applyFilterAndPrepare still runs.
     */
    private void setMusicPath(String path) {
        if (processedDraft != null) {
            processedDraft.setBackgroundMusic(path);
        }
        applyFilterAndPrepare();
    }


    /**
     * These MusicPickerView callbacks are left empty, so presenter calls to them change nothing in
     * this panel.
     */
    @Override
    public void showRecommendList(List<MusicRecommendIndex.DataEntity.ListsEntity> recommendList) {
    }


    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadEnd() {

    }

    @Override
    public void showMusicName(String musicName) {

    }

    @Override
    public void onRequestError() {

    }

    /**
     * While working, the confirm and cancel buttons and the track display are hidden and the
     * random hint is shown. Leaving that state also forgets musicRequest, so a later back press
     * closes the panel instead of cancelling.
     */
    private void setWorking(boolean working) {
        if (!working) {
            okView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
            randomHintView.setVisibility(View.INVISIBLE);
            displayContainer.setVisibility(View.VISIBLE);
            musicRequest = null;
        } else {
            okView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            randomHintView.setVisibility(View.VISIBLE);
            displayContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param button    the selected button
     */
    private void updateButtons(View button, boolean animate) {
        // When button is one of the three, exactly that one ends selected; any other view
        // deselects all three.
        beatButton.setSelected(beatButton == button);
        lightButton.setSelected(lightButton == button);
        quietButton.setSelected(quietButton == button);
        beatButton.animateSelection(animate);
        quietButton.animateSelection(animate);
        lightButton.animateSelection(animate);
    }

    /**
     * Maps the tapped button to a mood (quiet to Peaceful, light to Cheerful, anything else to
     * Motivation) and asks the presenter for a track, fanning each listener event out to all three
     * buttons.
     */
    private void requestMusic(View button) {
        setWorking(true);
        String musicType = null;
        if (button == quietButton) {
            musicType = MusicRecommendIndexRequest.MoodType.Peaceful.toString();
        } else if (button == lightButton) {
            musicType = MusicRecommendIndexRequest.MoodType.Cheerful.toString();
        } else {
            musicType = MusicRecommendIndexRequest.MoodType.Motivation.toString();
        }

        musicPicker.recommendMusicWithTab("3,4", "5,4", musicType, null, new MusicPickerPresenter.MusicListener() {
            @Override
            public void onRequestStart(MusicPickerPresenter.RequestHolder request, MusicPickerPresenter.MusicListener.RequestType type) {
                // Kept so cancelRequest and the back press can stop this request.
                musicRequest = request;
                beatButton.onRequestStart(request, type);
                lightButton.onRequestStart(request, type);
                quietButton.onRequestStart(request, type);
                // On the download step the list is read again from the presenter, so the search
                // dialog opens with the list this track came from.
                if (type == MusicPickerPresenter.MusicListener.RequestType.MUSIC_DOWNLOAD) {
                    recommendList = musicPicker.getMusicList();
                }
            }

            @Override
            public void onProgress(float percent) {
                beatButton.onProgress(percent);
                lightButton.onProgress(percent);
                quietButton.onProgress(percent);
            }

            @Override
            public void onDownloaded(File trackFile) {
                beatButton.onDownloaded(trackFile);
                lightButton.onDownloaded(trackFile);
                quietButton.onDownloaded(trackFile);

                // The downloaded file's absolute path is the key for the music table lookup, and
                // the same path then becomes the draft's background music.
                musicBean = DBHelperFactory.getMusicTable().getMusicBeanByPath(trackFile.getAbsolutePath());
                updateMusicDisplay(musicBean);
                // Clears musicRequest before the draft is updated.
                setWorking(false);
                setMusicPath(trackFile.getAbsolutePath());

            }

            @Override
            public void onRequestFailed(MusicPickerPresenter.MusicListener.RequestType type) {
                beatButton.onRequestFailed(type);
                lightButton.onRequestFailed(type);
                quietButton.onRequestFailed(type);
                setWorking(false);
            }

            @Override
            public void onRequestFinished(MusicPickerPresenter.MusicListener.RequestType type) {
                beatButton.onRequestFailed(type);
                lightButton.onRequestFailed(type);
                quietButton.onRequestFailed(type);
                setWorking(false);
            }

        });

        // The buttons are updated right after the request is issued, without animation.
        updateButtons(button, false);

    }


    /**
     * Clearing the field after cancel makes a repeated call do nothing and lets the next back
     * press close the panel.
     */
    final void cancelRequest() {
        if (musicRequest != null) {
            musicRequest.cancel();
            musicRequest = null;
        }
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void initViews() {
        View.OnClickListener musicRandomClickListener = view -> {
            // a shrunk button ignores clicks; at normal scale it requests music, otherwise it cancels the request
            if (view.getScaleX() < 1f) {
                return;
            }
            if (view.getScaleX() == 1f) {
                requestMusic(view);
            } else {
                cancelRequest();
            }
        };
        quietButton.setOnClickListener(musicRandomClickListener);
        lightButton.setOnClickListener(musicRandomClickListener);
        beatButton.setOnClickListener(musicRandomClickListener);
        // Both close the panel; the animated flag also decides in hidePushBar whether the wave
        // state is kept or restored.
        cancelView.setOnClickListener(view -> hidePushBar(false));
        okView.setOnClickListener(view -> hidePushBar(true));
        searchButton.setOnClickListener(view -> {
            musicDialog = new MusicDialogFragment();
            musicDialog.setMusicPresenter(musicPicker);
            // A null or empty list is not passed, leaving the dialog's list unset.
            if (recommendList != null && !recommendList.isEmpty()) {
                musicDialog.setRecommendList(recommendList);
            }
            musicDialog.setSelectedMusic(musicBean);
            // The chosen track comes back to this fragment through onMusicChanged.
            musicDialog.setMusicChangeCallBack(this);
            musicDialog.show(getFragmentManager(), MUSIC_DIALOG_TAG);
        });
        localButton.setOnClickListener(view -> {
            HoneyLocalMusicDialogFragment localMusicFragment = new HoneyLocalMusicDialogFragment();
            localMusicFragment.setCallBack(this);
            localMusicFragment.show(getFragmentManager(), "LOCAL_MUSIC_FRAGMENT");
        });
        // Progress is the video share and its complement the music share: progress 0.25 gives
        // video 0.25 and music 0.75. Every drag also marks the volumes as changed by hand.
        volumeBalanceView.setUpdateProgress(progress -> {
            float videoVolume = progress;
            float musicVolume = 1f - progress;
            processedDraft.setVolumes(videoVolume, musicVolume);
            processedDraft.setHandChangeVolume(true);
            if (previewHelper != null) {
                // setBrightness sets the player's music mix ratio
                previewHelper.setBrightness(musicVolume);
            }
        });

        waveView.setWaveListener(new WaveView.WaveListener() {
            @Override
            public void onWaveProgress(double startTime, final String time, final double totalDuration) {
                // Removing earlier callbacks before posting means a fast drag rebuilds the
                // timeline once, after the last event.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    // Start and duration are scaled by 1000: 12.5 becomes 12500.
                    EditProject effectModel = processedDraft.buildTimeline(getContext(), true, true,
                            (long) (1000.0 * startTime), (long) (1000.0 * totalDuration));
                    prepareEffect(effectModel);
                }, MUSIC_DIALOG_DELAY_MS);
            }

            @Override
            public void onWaveEnd() {// remove the music and hide the wave
                // Passing null writes an empty music path and clears the display; with no track
                // updateWave falls back to the select console.
                onMusicChanged(null, true, 2, false);
                waveView.clearFilePath();
                volumeBalanceView.setmProgress(1f);
                waveShown = false;
            }
        });

    }

    /**
     * Always consumes the back press: it cancels a running mood request if there is one, otherwise
     * it closes the panel and restores the saved wave state.
     */
    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        if (musicRequest != null) {
            cancelRequest();
        } else {
            hidePushBar(false);
        }
        return true;
    }

    /**
     * Only a VideoControllerActivity host receives the rebuilt project; any other host ignores it.
     */
    private void prepareEffect(EditProject effectModel) {
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoControllerActivity) {
            ((VideoControllerActivity) activity).prepare(effectModel);
        }
    }


    /**
     * An empty path is written when music is null, so removal and selection share setMusicPath.
     * Only on success are the display, source and slider updated; the wave opens only for source 2
     * outside the popup player. A new track sets the slider to 0, which by the mapping in
     * updateMusicDisplay is the full-music end, and no track sets it to 1. The keyboard is hidden
     * either way.
     */
    @Override
    public void onMusicChanged(MusicBean music, boolean success, int source, boolean isPopupPlayer) {
        String filePath = music != null ? music.getTrackFilePath() : "";
        setMusicPath(filePath);

        if (success) {
            updateMusicDisplay(music);
            processedDraft.setMusicSource(source);
            if (2 == source && !isPopupPlayer)
                updateWave(music, true);

            if (music == null ) {
                volumeBalanceView.setmProgress(1f);
            } else {
                volumeBalanceView.setmProgress(0);
            }

        }
        DeviceInfoUtil.hideKeyboardOfFragment(this);
    }

    /**
     * Attaches this view to the presenter each time the panel opens.
     */
    @Override
    public void showPushBar(Object extra, boolean animated, int extraInt) {
        super.showPushBar(extra, animated, extraInt);
        musicPicker.attachView(this);
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    public void hidePushBar(boolean animated) {
        super.hidePushBar(animated);
        // Stops the animation that updateMusicDisplay started; detaching here pairs with the
        // attach in showPushBar.
        playingAnimation.stop();
        musicPicker.detachView(false);
        // confirming keeps the wave state, cancelling restores the saved one
        if (animated)
            savedWaveShown = waveShown;
        else
            waveShown = savedWaveShown;
    }

    @Override
    public LifeHolderOwner lifeHolder() {
        return this;
    }

    /**
     * Exposes the edited draft through the MusicPickerView contract.
     */
    @Override
    public VideoDraft getPlayer() {
        return processedDraft;
    }
}
