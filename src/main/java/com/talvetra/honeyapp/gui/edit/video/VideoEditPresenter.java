/*
 * Coordinates editing of one VideoDraft, which it keeps in memory and round-trips through a Bundle
 * as a JSON string. Edit events from the bus subscriber change fields of the draft, and style
 * events from the view subscriber update the view's effect configuration and undo history.
 * loadMusicStyles starts a chain: fetch styles, look up the manifest of the original-style entry,
 * match music, cut the clips, then post MusicClip events of type 0 and type 1 that the view
 * subscriber handles. Per-clip POI state in poiInfoMap and GPS data in gpsDataMap are merged into
 * PoiInfo models by buildEnvironmentModels, which also switches on the altitude, speed and weather
 * flags.
 */
package com.talvetra.honeyapp.gui.edit.video;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.ClipStyleManiFestBean;
import com.talvetra.honeyapp.api.beans.EffectClipStyle;
import com.talvetra.honeyapp.api.beans.PoiIndexFetch;
import com.talvetra.honeyapp.base.BasePresenter;
import com.talvetra.honeyapp.data.LoginEventSubscriber;
import com.talvetra.honeyapp.data.ShareEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.BackgroundEvent;
import com.talvetra.honeyapp.clip.CancelEvent;
import com.talvetra.honeyapp.clip.ClipParamsEvent;
import com.talvetra.honeyapp.clip.FilterEvent;
import com.talvetra.honeyapp.clip.FloatMapEvent;
import com.talvetra.honeyapp.clip.MusicClip;
import com.talvetra.honeyapp.clip.PageIndexEvent;
import com.talvetra.honeyapp.clip.TypeChangeEvent;
import com.talvetra.honeyapp.foundation.location.LocationHelper;
import com.talvetra.honeyapp.foundation.util.DateFormatter;
import com.talvetra.honeyapp.foundation.util.GsonHelper;
import com.talvetra.honeyapp.foundation.util.effect.ClipStyleManager;
import com.talvetra.honeyapp.foundation.util.effect.MusicCutManager;
import com.talvetra.honeyapp.foundation.util.undo.UndoManager;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.config.EffectConfig;
import com.talvetra.honeyapp.media.config.EffectConfigFactory;
import com.talvetra.honeyapp.media.filter.a.PoiInfo;
import com.talvetra.molive.account.UserManager;
import com.dorviria.hanimedia.draft.Tracker.impl.GpsWeatherTrackerData;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoEditPresenter extends BasePresenter<VideoEditView> {
    /**
     * Bundle key shared by saveState, which writes the draft as a JSON string, and restoreState,
     * which reads it back.
     */
    public static final String DRAFT_BUNDLE_KEY = "KEY_EDIT_VIDEO_DRAFT";

    TaggedLogger logger = new TaggedLogger(this);
    private VideoDraft videoDraft;

    /**
     * Per-clip POI state read by getLocation and buildEnvironmentModels; lookups depend on
     * VideoClip's equals and hashCode.
     */
    final ConcurrentHashMap<VideoClip, BlockPoiInfo> poiInfoMap = new ConcurrentHashMap<>();

    /**
     * Keyed by video path rather than by clip, so clips that share a path get the same GPS and
     * weather data.
     */
    final Map<String, GpsWeatherTrackerData> gpsDataMap = new HashMap<>();

    /**
     * Refilled by the loadMusicStyles callbacks, which clear the list first so that a cached
     * result followed by a loaded one replaces the entries instead of adding to them.
     */
    List<EffectClipStyle.DataEntity.ListEntity> musicStyleList = new ArrayList<>();

    /**
     * buildEnvironmentModels can set the altitude, speed and weather flags to true but never back
     * to false; location starts as true.
     */
    private boolean weatherPoiEnabled = false;
    private boolean speedPoiEnabled = false;
    private boolean altitudePoiEnabled = false;
    private boolean locationPoiEnabled = true;

    private UndoManager undoManager = new UndoManager();

    /**
     * Each entry pairs a MusicClip type (0 or 2) with the undo count at the moment that event
     * arrived; clearUndoHistory empties it.
     */
    private List<Pair<Integer, Integer>> undoHistory = new ArrayList<>();

    private boolean ready = true;

    /**
     * Sends each bus event to a handler by its runtime class, testing the classes in this order,
     * so the first matching instanceof wins; events of any other class are ignored. It only
     * receives events between startBusListening and stopBusListening.
     */
    private LoginEventSubscriber busEventListener = new LoginEventSubscriber() {
        @Override
        public void onEvent(CancelEvent event) {
            if (event instanceof ClipParamsEvent)
                handleBlockEvent((ClipParamsEvent) event);
            else if (event instanceof BackgroundEvent)
                handleSpeedEvent((BackgroundEvent) event);
            else if (event instanceof PageIndexEvent)
                handleFilterEvent((PageIndexEvent) event);
            else if (event instanceof FloatMapEvent)
                handleEffectParams((FloatMapEvent) event);
            else if (event instanceof TypeChangeEvent)
                handleVolumeEvent((TypeChangeEvent) event);
            else if (event instanceof FilterEvent)
                handleStyleEvent((FilterEvent) event);
        }
    };

    private ShareEventSubscriber viewEventListener = new ShareEventSubscriber() {
        @Override
        public void onEvent(MusicClip event) {
            // Types 0 and 2 rebuild the effect configuration, type 1 means the audio is done, and
            // other types are ignored.
            if (event.getType() == 0 || event.getType() == 2) {
                // For the original style, the filter name is replaced with the draft's other
                // filter name before the config is built, so a draft must already be present here.
                if (event.getClipStyle() != null && event.getClipStyle().getType().equals(ClipStyleManager.originalStyle)) {
                    event.getClipStyle().setFilterName(getVideoDraft().getOtherFilterName());
                }
                EffectConfig config = EffectConfigFactory.createConfigFromStyle(event.getMusicPath(), event.getClipStyle());
                if (getView() != null)
                    getView().setConfig(config);
                // Records the undo count taken after the config is applied, so each history entry
                // can be matched to a position in the undo stack.
                Pair<Integer, Integer> pair = new Pair<>(event.getType(), getUndoManager().getUndoCount());
                undoHistory.add(pair);

            } else if (event.getType() == 1) {
                // Empty defaults mean the cut-plan button gets empty strings when the event has no
                // clip style.
                String title = "";
                String color = "";
                if (event.getClipStyle() != null) {
                    title = event.getClipStyle().getMetadata().getTitle();
                    color = event.getClipStyle().getColor();
                }
                if (getView() != null) {
                    final String finalTitle = title;
                    final String finalColor = color;
                    // The button update is posted to the main thread, and the view is checked
                    // again inside because it may be detached before the Runnable runs. The three
                    // calls below run at once on the delivering thread, so when that is the main
                    // thread they happen before the posted work.
                    ThreadManager.getMainPoster().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                getView().updateCutPlanButton(finalTitle, finalColor);
                                getView().setPreviewHelperComplete();
                            }
                        }
                    });

                    getView().resetFilter();
                    getView().prepare();
                    getView().hideProcessView();
                }
            }
        }
    };

    /**
     * The two subscribers register independently; each start method should be paired with its stop
     * method.
     */
    public void startListening() {
        viewEventListener.register();
    }

    public void startBusListening() {
        busEventListener.register();
    }

    public void stopBusListening() {
        busEventListener.unregister();
    }

    public void stopListening() {
        viewEventListener.unregister();
    }

    /**
     * 取出savedInstanceState作为视频编辑过程的基础数据
     *
     * @param savedInstanceState
     */
    public void restoreState(Bundle savedInstanceState) {

        // The bundle is read only when no draft is held yet, so a draft set earlier through
        // setVideoDraft is not overwritten. The value is cast to String because saveState stores
        // the JSON text as a Serializable.
        if (videoDraft == null && savedInstanceState != null) {
            String content = (String) savedInstanceState.getSerializable(DRAFT_BUNDLE_KEY);
            if (content != null)
                videoDraft = GsonHelper.getInstance().fromJson(content, VideoDraft.class);
        }
        // Falls back to a new draft with reversed set to true when there is no bundle, no stored
        // string, or the JSON yields null.
        if (videoDraft == null) {
            videoDraft = new VideoDraft();
            videoDraft.reversed = true;
        }
    }

    /**
     * 保存基础数据
     *
     * @param outState
     */
    public void saveState(Bundle outState) {
        outState.putSerializable(DRAFT_BUNDLE_KEY, GsonHelper.getGson().toJson(videoDraft));
    }

    /**
     * Type 0 copies the cut start and cut duration, and type 1 copies the speed, from arrays
     * indexed by clip position, so those arrays need at least as many entries as there are clips.
     * Type 2 sets the transition index of the single clip at the event index. For example, with
     * three clips and cut starts {0, 500, 1000}, clip 1 gets 500.
     */
    private void handleBlockEvent(ClipParamsEvent event) {
        // The guard requires a draft with a clip list whose size is at least the event index.
        if (videoDraft != null && videoDraft.getBlockModels() != null && videoDraft.getBlockModels().size() >= event.getIndex()) {
            if (event.type == 0) {
                int size = videoDraft.getBlockModels().size();
                for (int i = 0; i < size; i++) {
                    videoDraft.getBlockModels().get(i).setCutStartTime(event.getCutStart()[i]);
                    videoDraft.getBlockModels().get(i).setCutDuration(event.getCutDuration()[i]);
                }
            } else if (event.type == 1) {
                int size = videoDraft.getBlockModels().size();
                for (int i = 0; i < size; i++) {
                    videoDraft.getBlockModels().get(i).setSpeed(event.getSpeed()[i]);
                }
            } else if (event.type == 2) {
                VideoClip model = videoDraft.getBlockModels().get(event.getIndex());
                model.setTransactionIndex(event.getEnterIndex());
            }
        }
    }

    /**
     * Type 1 stores the background music URI. Type 0 splits a percentage into two volumes that add
     * up to 1, so 30 gives 0.3 and 0.7. Other types change nothing.
     */
    private void handleSpeedEvent(BackgroundEvent event) {
        if (videoDraft != null) {
            if (event.getType() == 1) {
                videoDraft.setBackgroundMusic(event.getBackgroundUri());
            } else if (event.getType() == 0)
                videoDraft.setVolumes(event.getPercent() / 100F, (100 - event.getPercent()) / 100F);
        }
    }

    /**
     * Stores the page index as the filter index, then asks the view to re-apply filters.
     */
    private void handleFilterEvent(PageIndexEvent event) {
        if (videoDraft != null) {
            videoDraft.filterIndex = event.getIndex();
            if (getView() != null)
                getView().resetFilter();
        }
    }

    /**
     * Replaces the draft's effect filters wholesale and re-applies them in the view.
     */
    private void handleStyleEvent(FilterEvent event) {
        if (videoDraft != null) {
            videoDraft.effectFilters = event.getFilter();
            if (getView() != null)
                getView().resetFilter();
        }
    }

    /**
     * Copies the event type into the draft as its beat type.
     */
    private void handleVolumeEvent(TypeChangeEvent event) {
        if (videoDraft != null) {
            videoDraft.setBeatType(event.getType());
        }
    }

    /**
     * Maps integer keys to draft properties: 0 brightness, 1 contrast, 2 colour temperature, 3
     * saturation, 4 corner radius, 5 sharpness. A key that is absent leaves its property
     * unchanged.
     */
    private void handleEffectParams(FloatMapEvent event) {
        if (videoDraft != null) {
            Map<Integer, Float> map = event.getValues();
            if (map.containsKey(0))
                videoDraft.setBrightness(map.get(0));
            if (map.containsKey(5))
                videoDraft.setSharpness(map.get(5));
            if (map.containsKey(4))
                videoDraft.setCornerRadius(map.get(4));
            // Saturation is shifted up by one, so 0 becomes 1 and -0.5 becomes 0.5.
            if (map.containsKey(3))
                videoDraft.setSaturation(map.get(3) + 1f);
            if (map.containsKey(1))
                videoDraft.setContrast(map.get(1));
            if (map.containsKey(2))
                videoDraft.setColorTemperature(map.get(2));
        }
    }

    /**
     * Compares the clip's toString with each id, ignoring case, and returns the first matching
     * position. It returns 0 for null input or when nothing matches, the same value as a match at
     * position 0.
     */
    public int indexOfModel(VideoClip blockModel, String[] modelId) {
        if (blockModel == null || modelId == null)
            return 0;
        for (int i = 0; i < modelId.length; i++) {
            String id = modelId[i];
            if (blockModel.toString().equalsIgnoreCase(id))
                return i;
        }
        return 0;
    }

    public VideoDraft getVideoDraft() {
        return videoDraft;
    }

    /**
     * Popping with the current counts empties both the redo and undo stacks; the counts are logged
     * before and after. undoHistory is cleared even when there is no undo manager.
     */
    public void clearUndoHistory() {
        if (undoManager != null) {
            logger.log("undoClear before redo = " + undoManager.getRedoCount() + "  , undo = " + undoManager.getUndoCount());
            int redo = undoManager.popRedo(undoManager.getRedoCount());
            int undo = undoManager.popUndo(undoManager.getUndoCount());
            logger.log("undoClear redo = " + redo + "  , undo = " + undo);
            logger.log("undoClear after redo = " + undoManager.getRedoCount() + "  , undo = " + undoManager.getUndoCount());
        }
        undoHistory.clear();
    }

    /**
     * Sums the clip cut durations, so an empty clip list gives 0. With no draft or no clip list it
     * returns 30 * 1000 - 1 = 29999.
     */
    public int getTotalDuration() {
        int totalDuration = 0;
        if (videoDraft != null && videoDraft.getBlockModels() != null) {
            for (VideoClip blockModel : videoDraft.getBlockModels()) {
                totalDuration += blockModel.getCutDuration();
            }
        } else {
            totalDuration = 30 * 1000 - 1;
        }
        return totalDuration;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Uses cached coordinates from poiInfoMap when either one is non-zero. Otherwise it reads the
     * location metadata from the video, falls back to LocationHelper's values, and parses both as
     * BigDecimal. Any exception shows a toast and yields (0, 0).
     */
    public Pair<Float, Float> getLocation(VideoClip model) {
        Pair pair;
        try {
            if (poiInfoMap.containsKey(model)) {
                BlockPoiInfo info = poiInfoMap.get(model);
                // A cached (0, 0) counts as no value. setCoordinates stores its second argument in
                // the latitude field, so a value cached with setCoordinates(a, b) is returned as
                // (b, a), the same order as the metadata branch below, which puts the second split
                // part first.
                if (info.latitude != 0 || info.longitude != 0)
                    return new Pair<>(info.latitude, info.longitude);
            }
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            String location;
            try {
                metadataRetriever.setDataSource(model.getVideoPath());
                location = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            } finally {
                metadataRetriever.release();
            }
            // These defaults are used only when the video carries no location metadata.
            String lat = LocationHelper.getLatitude();
            String lng = LocationHelper.getLongitude();
            if (location != null && !location.isEmpty()) {
                // Split before each sign and at '/', e.g. "+37.5090-127.0243/" splits into
                // "+37.5090" and "-127.0243", whatever the precision.
                String[] parts = location.split("(?=[+-])|/");
                lat = parts[0];
                lng = parts[1];
            }
            // BigDecimal accepts a leading '+', so "+37.5090" parses to 37.509; a null or
            // malformed string throws and ends in the catch below.
            BigDecimal bdLat = new BigDecimal(lat);
            BigDecimal bdLng = new BigDecimal(lng);
            pair = new Pair<>(bdLng.floatValue(), bdLat.floatValue());
        } catch (Exception ex) {
            MessageToaster.showResourceShort(R.string.error_unsupported_video);
            pair = new Pair<>(0f, 0f);
        }
        return pair;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * For each clip it reuses the PoiInfo stored in the draft's environment map, changing it in
     * place, or creates a new one. It fills in the path, position, display index, GPS and weather
     * data (or markers for missing data), time, POI type and user name. Returns an empty map for a
     * null list.
     */
    public HashMap<VideoClip, PoiInfo> buildEnvironmentModels(List<VideoClip> blockModelList) {
        HashMap<VideoClip, PoiInfo> map = new HashMap<>();
        if (blockModelList == null)
            return map;
        for (VideoClip blockModel : blockModelList) {
            PoiInfo environmentModel;
            if (getVideoDraft().getEnvironmentInfoMap().get(blockModel) == null) {
                environmentModel = new PoiInfo();
            } else {
                environmentModel = getVideoDraft().getEnvironmentInfoMap().get(blockModel);
            }

            environmentModel.setVideoPath(blockModel.getVideoPath());
            BlockPoiInfo poiInfo = poiInfoMap.get(blockModel);
            String position;
            // No POI state gives "". A negative display index uses the custom selected POI's name,
            // or "". An index inside poiList uses that entry's name, so index 2 with three entries
            // gives entry 2 and index 3 gives "". Anything else gives "".
            if (poiInfo == null) {
                position = "";
            } else if (poiInfo.getDisplayPoiIndex() < 0) {
                if (poiInfo.getSelectedPoi() != null) {
                    position = poiInfo.getSelectedPoi().getName();
                } else {
                    position = "";
                }
            } else if (poiInfo.getPoiList() != null && poiInfo.getPoiList().size() > 0 && poiInfo.getPoiList().size() > poiInfo.getDisplayPoiIndex()) {
                position = poiInfo.getPoiList().get(poiInfo.getDisplayPoiIndex()).getName();
            } else {
                position = "";
            }
            environmentModel.setPosition(position);

            if (poiInfo != null) {
                environmentModel.setDisplayPoiIndex(poiInfo.getDisplayPoiIndex());
            }

            // GPS data is looked up by the clip's video path.
            GpsWeatherTrackerData gpsWeatherTrackerData = gpsDataMap.get(blockModel.getVideoPath());
            if (gpsWeatherTrackerData != null) {
                environmentModel.setAltitude(gpsWeatherTrackerData.getAltitude());
                environmentModel.setLatitude(gpsWeatherTrackerData.getLatitude());
                environmentModel.setLongitude(gpsWeatherTrackerData.getLongitude());
                environmentModel.setSpeed(gpsWeatherTrackerData.getSpeed());
                environmentModel.setTemperature(gpsWeatherTrackerData.getTemperature());
                environmentModel.setWeather(gpsWeatherTrackerData.getWeather());
                environmentModel.setWeatherCode(gpsWeatherTrackerData.getWeatherCode());
                // Integer.MIN_VALUE for altitude or speed, and -1 for the weather code, mean no
                // data, so a flag is switched on only when a real value is present.
                if (environmentModel.getAltitude() != Integer.MIN_VALUE)
                    setAltitudePoiEnabled(true);
                if (environmentModel.getSpeed() != Integer.MIN_VALUE)
                    setSpeedPoiEnabled(true);
                if (environmentModel.getWeatherCode() != -1)
                    setWeatherPoiEnabled(true);
                if (poiInfo != null)
                    poiInfo.setEnvironment(environmentModel);
            } else {
                // These markers mean no data; -2.147483648E09 is the value of Integer.MIN_VALUE
                // written as a double.
                environmentModel.setAltitude(Integer.MIN_VALUE);
                environmentModel.setLatitude(-2.147483648E09);
                environmentModel.setLongitude(-2.147483648E09);
                environmentModel.setSpeed(Integer.MIN_VALUE);
                environmentModel.setWeather("-");
                environmentModel.setTemperature(Integer.MIN_VALUE);
                environmentModel.setWeatherCode(-1);
                if (poiInfo != null)
                    poiInfo.setEnvironment(environmentModel);
            }
            // Both branches above have just attached an environment to poiInfo, so getDateText can
            // read its POI type here. Without POI state the time and user name become a single
            // space and the POI type becomes -1.
            environmentModel.setTime(poiInfo == null ? " " : poiInfo.getDateText());
            environmentModel.setPoiType(poiInfo == null ? -1 : poiInfo.getPoiType());
            environmentModel.setUserName(poiInfo == null ? " " : poiInfo.getUserName());
            map.put(blockModel, environmentModel);
        }
        return map;
    }

    public boolean isLocationPoiEnabled() {
        return locationPoiEnabled;
    }

    public void setLocationPoiEnabled(boolean enableLocationPoi) {
        this.locationPoiEnabled = enableLocationPoi;
    }

    public boolean isWeatherPoiEnabled() {
        return weatherPoiEnabled;
    }

    public void setWeatherPoiEnabled(boolean enableWeatherPoi) {
        this.weatherPoiEnabled = enableWeatherPoi;
    }

    public boolean isSpeedPoiEnabled() {
        return speedPoiEnabled;
    }

    public void setSpeedPoiEnabled(boolean enableSpeedPoi) {
        this.speedPoiEnabled = enableSpeedPoi;
    }

    public boolean isAltitudePoiEnabled() {
        return altitudePoiEnabled;
    }

    public void setAltitudePoiEnabled(boolean enableAltitudePoi) {
        this.altitudePoiEnabled = enableAltitudePoi;
    }

    /**
     * A non-null draft is pushed to the view at once without a null check on the view, so a view
     * must be attached. Setting null only clears the field.
     */
    public void setVideoDraft(VideoDraft videoDraft) {
        this.videoDraft = videoDraft;
        if (videoDraft != null) {
            getView().resetBlockModels(videoDraft.getBlockModels());
        }
    }

    public List<EffectClipStyle.DataEntity.ListEntity> getMusicStyleList() {
        return musicStyleList;
    }

    /**
     * Shows progress, then fetches styles. onLoaded takes the first entry of the original style
     * type and loads its manifest. With no manifest it reports an error; when the manifest needs
     * no background music it hides progress and prepares; otherwise music matching starts. If no
     * entry has that type, onLoaded returns without touching the view.
     */
    public void loadMusicStyles() {
        if (getView() != null)
            getView().showProcessView(DeviceInfoUtil.getStringRes(R.string.honey_video_loading_music_matching));

        ClipStyleManager.getInstance().fetchStyles(new ClipStyleManager.ClipStyleListener() {
            @Override
            public void onCached(EffectClipStyle bean) {
                musicStyleList.clear();
                musicStyleList.addAll(bean.getData().getList());
            }

            @Override
            public void onLoaded(EffectClipStyle bean) {
                if (bean == null) {
                    if (getView() != null) {
                        getView().effectClipError(DeviceInfoUtil.getStringRes(R.string.honey_clip_style_recommend_fail));
                    }
                    return;
                }
                musicStyleList.clear();
                musicStyleList.addAll(bean.getData().getList());
                int length = bean.getData().getList().size();

                for (int i = 0; i < length; i++) {
                    if (TextUtils.equals(bean.getData().getList().get(i).getType(), ClipStyleManager.originalStyle)) {
                        String id = bean.getData().getList().get(i).getId();
                        // The manifest lookup takes the version as a string.
                        String version = String.valueOf(bean.getData().getList().get(i).getVersion());
                        ClipStyleManiFestBean data = ClipStyleManager.getInstance().getManifest(id, version);
                        if (data == null) {
                            if (getView() != null) {
                                getView().effectClipError(DeviceInfoUtil.getStringRes(R.string.honey_clip_style_recommend_fail));
                            }
                            return;
                        }
                        if (!data.isRequiresBackgroundMusic()) {
                            if (getView() != null) {
                                getView().hideProcessView();
                                getView().prepare();
                            }
                            return;
                        } else {
                            String style = data.getType();
                            applyMusicStyle(style, data);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (getView() != null) {
                    getView().effectClipError(errorMessage);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {

            }

        });
    }

    /**
     * Starts music matching in "auto" mode. Progress is shown as a rounded percentage: 0.456
     * becomes Math.round(45.6), which is "46%". A ready file goes on to cutting; an error or
     * cancel reports an empty message.
     */
    private void applyMusicStyle(String style, ClipStyleManiFestBean data) {
        MusicCutManager.getInstance().initMusicData(style, "auto", new MusicCutManager.StageListener() {
            @Override
            public void onRecommended(String loopInfoArr, int musicSource) {
            }

            @Override
            public void onRequestStarted(MusicCutManager.RequestHolder musicRequest, Stage requestType) {
            }

            @Override
            public void onProgress(float progress) {
                String curProgress = Math.round(progress * 100) + "%";
                if (getView() != null)
                    getView().showProcessView(DeviceInfoUtil.getStringRes(R.string.honey_video_loading_music_matching) + " " + curProgress);
            }

            @Override
            public void onFileReady(File file, float musicWeight) {
                // The music weight is written onto the manifest object, which later travels inside
                // the posted MusicClip events.
                data.setMusicWeight(musicWeight);
                String musicPath = file.getAbsolutePath();
                downloadMusicAndApply(musicPath, style, data);
            }

            @Override
            public void onStageError(Stage requestType) {
                if (getView() != null)
                    getView().effectClipError("");
            }

            @Override
            public void onStageCancelled(Stage requestType) {
                if (getView() != null)
                    getView().effectClipError("");
            }
        });
    }

    /**
     * Needs a view and its provider; the clips cut come from the provider. The cut length is
     * capped at 30000 ms, so a whole duration of 45000 gives 30000 and 12000 stays 12000. It posts
     * a type 0 MusicClip after the clips are cut and a type 1 after the audio is done.
     */
    private void downloadMusicAndApply(final String musicPath, final String effectType, final ClipStyleManiFestBean data) {
        if (getView() == null || getView().getProvider() == null)
            return;
        long maxCutDuration = 30 * 1000;
        long cutDuration = getView().getProvider().getWholeDuration() <= maxCutDuration ? getView().getProvider().getWholeDuration() : maxCutDuration;
        MusicCutManager.getInstance().cutBlocksWithMusic(getView().getProvider().getBlockModels(), musicPath, effectType, cutDuration, new MusicCutManager.CutListener() {


            @Override
            public void onCutStarted() {
                if (getView() != null)
                    getView().showProcessView(DeviceInfoUtil.getStringRes(R.string.honey_clip_style_downloading));
            }

            @Override
            public void onBlocksCut() {

                SystemEventPoster.postEvent(new MusicClip(musicPath, data, 0));
            }

            @Override
            public void onAudioDone() {
                // The draft's clip style is updated before the type 1 event is posted, so
                // subscribers see the new style.
                getVideoDraft().setClipStyle(ClipStyleManager.getInstance().getStyleType(data.getType()));
                SystemEventPoster.postEvent(new MusicClip(musicPath, data, 1));
            }

            @Override
            public void onError(String errMsg) {
                if (getView() != null)
                    getView().effectClipError(DeviceInfoUtil.getStringRes(R.string.honey_clip_style_download_fail));
            }

            @Override
            public void onCancelled() {
                if (getView() != null)
                    getView().effectClipError("");
            }
        });
    }

    /**
     * Cuts the draft's clips without music; the guard checks the provider even though it is not
     * used. Only a finished audio step has an effect: it posts a type 1 event with an empty path
     * and no style, so the button gets empty text, and then sets the draft's clip style from a
     * null type.
     */
    public void applyEffect(String effectType, long cutTime) {
        if (getView() == null || getView().getProvider() == null)
            return;
        MusicCutManager.getInstance().cutBlocks(videoDraft.getBlockModels(), effectType, cutTime, new MusicCutManager.CutListener() {
            @Override
            public void onCutStarted() {
            }

            @Override
            public void onBlocksCut() {
            }

            @Override
            public void onAudioDone() {
                SystemEventPoster.postEvent(new MusicClip("", null, 1));
                getVideoDraft().setClipStyle(ClipStyleManager.getInstance().getStyleType((String) null));
            }

            @Override
            public void onError(String errMsg) {
                if (getView() != null)
                    getView().effectClipError(DeviceInfoUtil.getStringRes(R.string.honey_clip_style_download_fail));
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Per-clip POI state. The display index and POI type are kept in the attached PoiInfo, so
     * before setEnvironment the getters return -1 and 0 and the setters do nothing.
     */
    public static class BlockPoiInfo {
        /**
         * Static but not final, so it can be reassigned; it equals the case 15 handled in
         * getDateText.
         */
        public static int DEFAULT_POI_TYPE = 15;
        VideoClip blockModel;
        PoiInfo environment;
        long modifiedTime = 0L;
        List<PoiIndexFetch.DataEntity.PoiEntity> poiList = new ArrayList<>();
        private PoiIndexFetch.DataEntity.PoiEntity selectedPoi = null;
        /**
         * Per-clip boolean flags; a clip with no entry counts as not flagged.
         */
        Map<VideoClip, Boolean> poiFlags = new HashMap<>();
        /**
         * (0, 0) is what getLocation treats as unset.
         */
        private float latitude = 0;
        private float longitude = 0;
        String userName;

        /**
         * Takes the file's last-modified time, which File.lastModified reports as 0 for a missing
         * file, and the current user's nickname at construction.
         */
        public BlockPoiInfo(VideoClip blockModel) {
            this.blockModel = blockModel;
            File file = new File(blockModel.getVideoPath());
            userName = UserManager.getInstance().getNick();
            modifiedTime = file.lastModified();
        }

        /**
         * Stores the arguments crossed, lat into longitude and lng into latitude, which
         * getLocation relies on for its pair order.
         */
        public void setCoordinates(float lat, float lng) {
            this.latitude = lng;
            this.longitude = lat;
        }

        public PoiIndexFetch.DataEntity.PoiEntity getSelectedPoi() {
            return selectedPoi;
        }

        public int getPoiType() {
            return environment != null ? environment.getPoiType() : 0;
        }

        public void setPoiType(int poiType) {
            if (environment != null) {
                environment.setPoiType(poiType);
            }
        }

        public VideoClip getBlockModel() {
            return blockModel;
        }

        public void setBlockModel(VideoClip blockModel) {
            this.blockModel = blockModel;
        }

        public int getDisplayPoiIndex() {
            return environment == null ? -1 : environment.getDisplayPoiIndex();
        }

        public void setDisplayPoiIndex(int displayPoiIndex) {
            if (environment != null) {
                environment.setDisplayPoiIndex(displayPoiIndex);
            }
        }

        /**
         * Builds a custom POI whose name and display text are the given string and whose id is the
         * current time in milliseconds, then sets the display index to -2. Any negative index
         * makes buildEnvironmentModels use this POI's name; without an environment the index stays
         * -1, which is also negative.
         */
        public void selectCustomPoi(String displayName) {
            selectedPoi = new PoiIndexFetch.DataEntity.PoiEntity();
            selectedPoi.setDisplay(displayName);
            selectedPoi.setName(displayName);
            selectedPoi.setId("" + System.currentTimeMillis());
            setDisplayPoiIndex(-2);
        }

        public List<PoiIndexFetch.DataEntity.PoiEntity> getPoiList() {
            return poiList;
        }

        public void setPoiList(List<PoiIndexFetch.DataEntity.PoiEntity> poiList) {
            this.poiList = poiList;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public long getModifiedTime() {
            return modifiedTime;
        }

        /**
         * Formats the file time by POI type: types 3 and 15 give a date, 13 gives date and time,
         * and 11 or any other type gives a time. It needs an environment to be attached.
         */
        public String getDateText() {
            String dateText;
            switch (environment.getPoiType()) {
                case 3:
                    dateText = DateFormatter.formatDate(new Date(getModifiedTime()));
                    break;
                case 11:
                    dateText = DateFormatter.formatTime(new Date(getModifiedTime()));
                    break;
                case 13:
                    dateText = DateFormatter.formatDateTime(new Date(getModifiedTime()));
                    break;
                case 15:
                    dateText = DateFormatter.formatDate(new Date(getModifiedTime()));
                    break;
                default:
                    dateText = DateFormatter.formatTime(new Date(getModifiedTime()));
                    break;
            }
            return dateText;
        }

        public PoiInfo getEnvironment() {
            return environment;
        }

        public void setEnvironment(PoiInfo environmentModel) {
            this.environment = environmentModel;
        }

        public Map<VideoClip, Boolean> getPoiFlags() {
            return poiFlags;
        }

        /**
         * The null check keeps a missing entry from being unboxed, so an absent clip returns
         * false.
         */
        public boolean isPoiFlagged(VideoClip targetMode) {
            return poiFlags.get(targetMode) == null ? false : poiFlags.get(targetMode);
        }
    }
}
