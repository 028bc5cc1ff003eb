/*
 * Offers cut lengths and applies clip styles to the video being edited. A style that needs
 * background music gets a track matched by MusicCutManager, and the video's blocks are then cut to
 * that track. exportWithStyle cuts with a given music path and skips the matching. Progress,
 * errors and completion go to a ClipStyleView, and the callbacks touch the view only after
 * checking getView(), because it may be gone when they fire.
 */
package com.talvetra.honeyapp.gui.edit.music;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.ClipStyleManiFestBean;
import com.talvetra.honeyapp.api.beans.EffectClipStyle;
import com.talvetra.honeyapp.base.BasePresenter;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.MusicClip;
import com.talvetra.honeyapp.foundation.util.effect.ClipStyleManager;
import com.talvetra.honeyapp.foundation.util.effect.MusicCutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ClipStylePresenter extends BasePresenter<ClipStyleView> {

    private final String TAG = ClipStylePresenter.class.getSimpleName();
    TaggedLogger lifecycleHelper = new TaggedLogger(this);

    /**
     * Builds the ascending list of offered cut lengths, comparing lengths in whole hundreds by
     * integer division. A length of 300 or more hundreds gives 10000, 20000 and 30000; over 200
     * gives 10000, 20000 and totalTime; over 100 gives 10000 and totalTime; anything else gives
     * only totalTime. If the view is not cutting, the current cut duration, rounded down to a
     * hundred, is added when it falls in a lower hundred than totalTime. Example: totalTime 25300
     * with cut duration 12345 gives [10000, 12300, 20000, 25300]. totalTime 20099 counts as 200
     * hundreds and gives [10000, 20099].
     */
    public void showTimeOptions(long totalTime) {
        // The TreeSet keeps the options ascending and drops duplicates, such as a rounded cut of
        // 10000 next to the fixed 10000.
        Set<Long> set = new TreeSet<>();
        if (getView() != null && !getView().isCutting()) {
            long cutDuration = getView().getEditModel().getWholeCutDuration();
            if (cutDuration / 100 < totalTime / 100) {
                set.add(cutDuration / 100 * 100);
            }
        }

        if (totalTime / 100 >= 300) {
            set.add(10000l);
            set.add(20000l);
            set.add(30000l);
        } else if (totalTime / 100 > 200) {
            set.add(10000l);
            set.add(20000l);
            set.add(totalTime);
        } else if (totalTime / 100 > 100) {
            set.add(10000l);
            set.add(totalTime);
        } else {
            set.add(totalTime);
        }

        List<Long> timeList = new ArrayList<>();
        timeList.addAll(set);
        if (getView() != null) {
            getView().showTimes(timeList);
        }
    }

    /**
     * Nothing happens when no manifest exists for the style's id and version, or when the manifest
     * does not require background music.
     */
    public void applyStyle(EffectClipStyle.DataEntity.ListEntity entity) {
        String id = entity.getId();
        String version = String.valueOf(entity.getVersion());
        ClipStyleManiFestBean data = ClipStyleManager.getInstance().getManifest(id, version);
        if (data != null && data.isRequiresBackgroundMusic()) {
            String effectType = data.getType();
            requestMusic(effectType, data);
        }
    }

    private void requestMusic(String effectType, ClipStyleManiFestBean data) {
        // A cut time under 1000 is rejected with an error, and no music is requested.
        if (getView().getCutTime() < 1000) {
            getView().showError("剪辑时间不能小于1s");
        } else {
            MusicCutManager.getInstance().initMusicData(effectType, "auto", new MusicCutManager.StageListener() {
                @Override
                public void onRequestStarted(MusicCutManager.RequestHolder musicRequest, Stage requestType) {
                    if (getView() != null) {
                        getView().showProgressText(DeviceInfoUtil.getStringRes(R.string.honey_video_loading_music_matching));
                        getView().setLoading(false);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    if (getView() != null) {
                        // Progress is a fraction: 0.456 becomes Math.round(45.6) = 46 and is shown
                        // as "46%" after the matching text.
                        String curProgress = Math.round(100 * progress) + "%";
                        getView().showProgressText(DeviceInfoUtil.getStringRes(R.string.honey_video_loading_music_matching) + " " + curProgress);
                    }
                }

                @Override
                public void onFileReady(File file, float musicWeight) {
                    if (getView() != null) {
                        // A weight the user chose in the view takes precedence over the weight the
                        // matcher suggests. With no view, neither weight is stored on the
                        // manifest.
                        if (getView().hasCustomWeight()) {
                            data.setMusicWeight(getView().getMusicWeight());
                        } else {
                            data.setMusicWeight(musicWeight);
                        }
                    }
                    String musicPath = file.getAbsolutePath();
                    // Cutting is started even when the view is gone. cutAndExport then does
                    // nothing, because it checks the view first.
                    cutAndExport(musicPath, effectType, data);
                }

                @Override
                public void onStageError(Stage requestType) {
                    if (getView() != null) {
                        getView().showError(DeviceInfoUtil.getStringRes(R.string.honey_clip_style_recommend_fail));
                    }
                }

                @Override
                public void onStageCancelled(Stage requestType) {
                    if (getView() != null) {
                        getView().showError("");
                    }
                }

                @Override
                public void onRecommended(String info, int musicSource) {
                    if (getView() != null) {
                        getView().showInfo(info, 2);
                    }
                }
            });
        }
    }

    /**
     * Cuts the media player's blocks against the music file for the given effect type, using the
     * cut time read from the view when the call is made. When the blocks are cut it announces a
     * MusicClip built with 0 as its third argument. When the audio is done it applies the style
     * type, notifies the view and switches loading back on. With no view, nothing is started.
     */
    public void cutAndExport(final String musicPath, final String effectType, final ClipStyleManiFestBean data) {
        if (getView() != null) {
            long cutTime = getView().getCutTime();
            MusicCutManager.getInstance().cutBlocksWithMusic(getView().getMediaPlayer().getBlockModels(), musicPath, effectType, cutTime, new MusicCutManager.CutListener() {
                @Override
                public void onCutStarted() {
                    if (getView() != null) {
                        getView().showProgressText(DeviceInfoUtil.getStringRes(R.string.honey_clip_style_downloading));
                    }
                }

                @Override
                public void onBlocksCut() {
                    MusicClip event = new MusicClip(musicPath, data, 0);
                    // A visible view receives the event directly; otherwise the event is posted
                    // through SystemEventPoster.
                    if (getView() != null && getView().isVisible())
                        getView().postEvent(event);
                    else
                        SystemEventPoster.postEvent(event);
                }

                @Override
                public void onAudioDone() {
                    if (getView() != null) {
                        // The style type is looked up from the manifest's type string, the same
                        // value applyStyle passed in as effectType.
                        getView().getMediaPlayer().setClipStyle(ClipStyleManager.getInstance().getStyleType(data.getType()));
                        getView().onStyleApplied();
                        getView().setLoading(true);
                        getView().onCutFinished();
                    }
                }

                @Override
                public void onError(String errMsg) {
                    if (getView() != null) {
                        getView().showError(errMsg);
                    }
                }

                @Override
                public void onCancelled() {
                    if (getView() != null) {
                        getView().showError("");
                    }
                }
            });
        }
    }

    /**
     * Cuts the blocks to a fixed time for an optional style entity, with no music matching. With a
     * null entity the manifest stays null, and an empty type string is used both for cutting and
     * for the style lookup. Otherwise the manifest, if found, takes the view's music weight. The
     * MusicClip, built with 2 as its third argument, is posted through SystemEventPoster before
     * cutting begins, and onBlocksCut does nothing here.
     */
    public void exportWithStyle(EffectClipStyle.DataEntity.ListEntity entity, final String musicPath, long time) {
        if (getView() != null) {
            ClipStyleManiFestBean data = null;
            if (entity != null) {
                String id = entity.getId();
                String version = String.valueOf(entity.getVersion());
                data = ClipStyleManager.getInstance().getManifest(id, version);
                if (data != null) {
                    data.setMusicWeight(getView().getMusicWeight());
                }
            }
            SystemEventPoster.postEvent(new MusicClip(musicPath, data, 2));
            // A final copy of data for the anonymous listener, because data is assigned twice
            // above and so cannot be captured directly.
            final ClipStyleManiFestBean finalData = data;
            MusicCutManager.getInstance().cutBlocks(getView().getMediaPlayer().getBlockModels(), entity == null ? "" : entity.getType(), time, new MusicCutManager.CutListener() {
                @Override
                public void onCutStarted() {
                    if (getView() != null) {
                        getView().showProgressText(DeviceInfoUtil.getStringRes(R.string.honey_clip_style_downloading));
                        // Here loading is switched off when the cut starts, whereas in the
                        // music-matching path it is switched off when the music request starts.
                        getView().setLoading(false);
                    }
                }

                @Override
                public void onBlocksCut() {
                }

                @Override
                public void onAudioDone() {
                    if (getView() != null) {
                        getView().getMediaPlayer().setClipStyle(ClipStyleManager.getInstance().getStyleType(finalData == null ? "" : finalData.getType()));
                        getView().onStyleApplied();
                        getView().setLoading(true);
                        getView().onCutFinished();
                    }
                }

                @Override
                public void onError(String errMsg) {
                    if (getView() != null) {
                        getView().showError(errMsg);
                    }
                }

                @Override
                public void onCancelled() {
                    if (getView() != null) {
                        getView().showError("");
                    }
                }
            });
        }
    }

}
