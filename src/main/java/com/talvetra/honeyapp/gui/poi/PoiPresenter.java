/*
 * Presents location labels (POIs) for the clips of a video edit. It fetches poster lists for the
 * view, caches speed, altitude and weather values per clip path from the clips' trackers, and
 * looks up nearby places for each clip from the position stored in the video or from the device
 * location. Per-clip state lives in PoiDisplayInfo objects held in poiInfoMap. loadPoiInfo fills
 * those objects, and buildEnvironmentModels turns them into PoiInfo models carrying position text,
 * time text and sensor values. loadGpsWeather has to run before buildEnvironmentModels, because
 * the latter only reads sensor data already cached by path.
 */
package com.talvetra.honeyapp.gui.poi;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Pair;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.PoiIndexFetchRequest;
import com.talvetra.honeyapp.api.beans.ConfigPosterLists;
import com.talvetra.honeyapp.api.beans.PoiIndexFetch;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.effect.AppConfigManager;
import com.talvetra.honeyapp.foundation.location.LocationHelper;
import com.talvetra.honeyapp.foundation.util.DateFormatter;
import com.talvetra.honeyapp.foundation.util.poster.PosterManager;
import com.talvetra.honeyapp.mvp.BasePresenter;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.filter.BitmapBlenderFilter;
import com.talvetra.honeyapp.media.filter.a.PoiInfo;
import com.talvetra.molive.account.UserManager;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.moment.mediautils.model.MediaClip;
import com.dorviria.hanimedia.draft.Tracker.AbsTrackerData;
import com.dorviria.hanimedia.draft.Tracker.TrackerItem;
import com.dorviria.hanimedia.draft.Tracker.impl.GpsWeatherTrackerData;
import com.dorviria.hanimedia.draft.VideoItem;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PoiPresenter extends BasePresenter<PoiView> {

    //POI 标签
    private List<ConfigPosterLists.DataBean.ListsBean> posterLists = new ArrayList<>();

    /**
     * Per-clip display state, keyed by the clip object itself. A clip object rebuilt for the same
     * video is matched again by its path through rebindPoiInfo.
     */
    private ConcurrentHashMap<VideoClip, PoiDisplayInfo> poiInfoMap = new ConcurrentHashMap<>();

    /**
     * Sensor values merged from each clip's trackers, keyed by media path. buildEnvironmentModels
     * looks them up by the clip's video path, so both paths must be the same string for the values
     * to be found.
     */
    private Map<String, GpsWeatherTrackerData> gpsWeatherByUrl = new HashMap<>();
    //Editview上是否允许显示POI条目
    private boolean weatherPoiEnabled = false;
    private boolean speedPoiEnabled = false;
    private boolean altitudePoiEnabled = false;
    /**
     * Starts enabled, unlike the other three flags. loadPoiInfo turns it off when neither the
     * video nor the device supplies coordinates. Weather, speed and altitude are only ever
     * switched on, by buildEnvironmentModels when real values are present.
     */
    private boolean locationPoiEnabled = true;


    /**
     * Each result delivered through onSuccess or onReceive replaces the whole local list. The view
     * gets the list only in onFinish, so after an error it receives whatever list was held before,
     * which may be empty.
     */
    public void loadPosterLists() {
        PosterManager.getInstance().fetchPosters(new PosterManager.PosterListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ConfigPosterLists bean) {
                if (posterLists != null) {
                    posterLists.clear();
                    posterLists.addAll(bean.getData().getLists());
                }
            }

            @Override
            public void onReceive(ConfigPosterLists bean) {
                bean.getData().getLists();
                if (posterLists != null) {
                    posterLists.clear();
                    posterLists.addAll(bean.getData().getLists());
                }
            }

            @Override
            public void onError(int ec, String em) {

            }

            @Override
            public void onFinish() {
                if(getView()!=null){
                    getView().showPosterLists(posterLists);
                }
            }
        });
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

    public void setLocationPoiEnabled(boolean enableLocationPoi) {
        this.locationPoiEnabled = enableLocationPoi;
    }


    public ConcurrentHashMap<VideoClip, PoiDisplayInfo> getPoiInfoMap() {
        return poiInfoMap;
    }

    private boolean hasPoiList(VideoClip blockModel) {
        PoiDisplayInfo info = poiInfoMap.get(blockModel);
        return info != null && info.getPoiList() != null && !info.getPoiList().isEmpty();
    }

    /**
     * Tries a direct key lookup first. Otherwise it finds the first entry whose clip has the same
     * video path, moves that value under the new clip key and drops the old key. Returns null when
     * no entry shares the path. The info's own blockModel field is left as it was.
     */
    public PoiDisplayInfo rebindPoiInfo(VideoClip currentModel) {
        if (!poiInfoMap.containsKey(currentModel)) {
            //找到原来路径对应的Model对象，重新绑定给新对象
            for (Map.Entry<VideoClip, PoiDisplayInfo> entityEntry : poiInfoMap.entrySet()) {
                if (entityEntry.getKey().getVideoPath().equals(currentModel.getVideoPath())) {
                    poiInfoMap.put(currentModel, entityEntry.getValue());
                    // A ConcurrentHashMap allows removal during iteration, and the method returns
                    // right after, so the loop never continues past the change.
                    poiInfoMap.remove(entityEntry.getKey());
                    return entityEntry.getValue();
                }
            }
            return null;
        }
        return poiInfoMap.get(currentModel);
    }


    /**
     * For every project clip, loads its draft item through the view's editor, reads the trackers
     * active at time 0, and merges the weather, speed and altitude entries into one fresh object
     * cached by media path. Any exception, including one from a missing view, ends the loop
     * quietly and keeps only the clips cached before it.
     */
    public void loadGpsWeather(EditProject model) {
        try {
            for (MediaClip cut : model.getEffects().getClips()) {
                String url = cut.getMediaPath();
                VideoItem item = getView().getMediaEditor().loadVideoItem(url);
                Map<String, TrackerItem> trackerItemMap = BitmapBlenderFilter.getViewAnimationTrackers(item.getTrackerInfo(), 0L);
                // A new object is made per clip, so a clip with no trackers still gets a cache
                // entry holding the class's default values.
                GpsWeatherTrackerData gpsWeatherTrackerData = new GpsWeatherTrackerData();
                for (TrackerItem trackerItem : trackerItemMap.values()) {
                    AbsTrackerData data = trackerItem.getTrackerData();
                    if (data instanceof GpsWeatherTrackerData) {
                        if (((GpsWeatherTrackerData) data).getType() == GpsWeatherTrackerData.TYPE_WEATHER) {
                            gpsWeatherTrackerData.setWeather(((GpsWeatherTrackerData) data).getWeatherCode(),
                                    ((GpsWeatherTrackerData) data).getTemperature(),
                                    ((GpsWeatherTrackerData) data).getWeather());
                        } else if (((GpsWeatherTrackerData) data).getType() == GpsWeatherTrackerData.TYPE_SPEED) {
                            gpsWeatherTrackerData.setSpeed(((GpsWeatherTrackerData) data).getSpeed());
                        } else if (((GpsWeatherTrackerData) data).getType() == GpsWeatherTrackerData.TYPE_HEIGHT) {
                            gpsWeatherTrackerData.setAltitude(((GpsWeatherTrackerData) data).getAltitude());
                        }
                    }
                }
                gpsWeatherByUrl.put(url, gpsWeatherTrackerData);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Works in two passes. First it gives each editor clip a display info with coordinates and
     * starts a nearby-place request for clips that lack a list. Then, for every stored info, it
     * marks which located clips lie within the configured distance. Clips that already have a
     * non-empty list keep their stored coordinates and send no new request. Any exception stops
     * both passes and shows the failure toast.
     */
    public void loadPoiInfo() {
        try {
            if (getView() == null) {
                return;
            }
            List<VideoClip> blockModels = getView().getMediaEditor().getBlockModels();
            if (blockModels != null) {
                //建立所有视频Model与其经纬度坐标的对应关系
                final Map<VideoClip, Pair<Float, Float>> locationMap = new HashMap<>();
                for (final VideoClip blockModel : blockModels) {
                    if (hasPoiList(blockModel)) {
                        // Pairs hold longitude first and latitude second, the same order written
                        // at the end of this loop and read back in the nearby pass.
                        Pair<Float, Float> pair = new Pair<>(poiInfoMap.get(blockModel).longitude, poiInfoMap.get(blockModel).latitude);
                        locationMap.put(blockModel, pair);
                        continue;
                    }

                    final PoiDisplayInfo poiDisplayInfo = new PoiDisplayInfo(blockModel);
                    // The info is stored before the request is sent. If the reply brings nothing,
                    // hasPoiList still reports the clip as empty, so the next call fetches it
                    // again.
                    poiInfoMap.put(blockModel, poiDisplayInfo);

                    final VideoClip model = blockModel;
                    String videoPath = model.getVideoPath();
                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                    String location;
                    try {
                        // METADATA_KEY_LOCATION gives the position recorded in the video, or null
                        // when there is none. The finally block releases the retriever even if
                        // setDataSource throws.
                        metadataRetriever.setDataSource(videoPath);
                        location = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                    } finally {
                        metadataRetriever.release();
                    }

                    // Device coordinates are the fallback when the video carries no position.
                    String lat = LocationHelper.getLatitude();
                    String lng = LocationHelper.getLongitude();

                    // On a reply with a place list, replaces the clip's list and builds an
                    // environment model for this clip alone. buildEnvironmentModels copies the
                    // current index into that model, and the index is -1 while no environment is
                    // attached. So the position text comes from the selected custom place, or
                    // stays empty.
                    ApiCallback<PoiIndexFetch> callBack = new ApiCallback<PoiIndexFetch>() {
                        @Override
                        public void onSuccess(PoiIndexFetch bean) {
                            super.onSuccess(bean);
                            if (bean != null && bean.getData() != null) {
                                if (bean.getData().getPoi() != null) {
                                    poiDisplayInfo.setPoiIndex(-1);
                                    poiDisplayInfo.poiList = new ArrayList<>();
                                    poiDisplayInfo.poiList.addAll(bean.getData().getPoi());

                                    List<VideoClip> models = new ArrayList<>();
                                    models.add(model);
                                    PoiInfo poiInfo = buildEnvironmentModels(models).get(model);
                                    poiDisplayInfo.setEnvironment(poiInfo);
                                }
                            }
                        }
                    };

                    if (location != null && !location.isEmpty()) {
                        // Latitude runs up to the second sign and longitude up to the next sign or
                        // '/', so "+39.9042+116.4074/" splits into "+39.9042" and "+116.4074". A
                        // value with no second sign throws, and the outer catch ends the
                        // whole loop with the failure toast.
                        int split = nextSignOrEnd(location, 1);
                        // Starting the scan at index 1 skips the latitude's own leading sign.
                        lat = location.substring(0, split);
                        lng = location.substring(split, nextSignOrEnd(location, split + 1));
                        //加载poi信息
                        new PoiIndexFetchRequest(0, 20, lat, lng).holdBy(getView() == null ? null : getView().lifeHolder()).post(callBack);
                    } else {
                        // With neither a video position nor a device position, the whole method
                        // returns here. Later clips are skipped, the nearby pass does not run, and
                        // the info just stored keeps an empty list.
                        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                            setLocationPoiEnabled(false);
                            return;
                        }
                        // This request carries no latitude or longitude, unlike the one built from
                        // video coordinates.
                        new PoiIndexFetchRequest(0, 20).holdBy(getView() == null ? null : getView().lifeHolder()).post(callBack);
                    }


                    // BigDecimal accepts a leading '+', so "+48.85" parses. Text that is not a
                    // number throws NumberFormatException, and the outer catch then ends the
                    // method.
                    BigDecimal bdLat = new BigDecimal(lat);
                    BigDecimal bdLng = new BigDecimal(lng);


                    poiDisplayInfo.setLocation(bdLat.floatValue(), bdLng.floatValue());
                    locationMap.put(model, new Pair<>(bdLng.floatValue(), bdLat.floatValue()));

                }
                // Iterates every stored info, not only the current editor clips, so infos kept
                // from earlier calls also get their flags rebuilt against the clips located in
                // this call.
                for (Map.Entry<VideoClip, PoiDisplayInfo> entry : poiInfoMap.entrySet()) {
                    VideoClip modelSource = entry.getKey();
                    PoiDisplayInfo info = entry.getValue();
                    for (Map.Entry<VideoClip, Pair<Float, Float>> e : locationMap.entrySet()) {
                        VideoClip modelTarget = e.getKey();

                        // A source with no coordinates in this call is marked not nearby to every
                        // located clip.
                        if (locationMap.containsKey(modelSource)) {
                            float lat1 = locationMap.get(modelSource).second;
                            float lng1 = locationMap.get(modelSource).first;
                            if (e.getKey() != modelSource) {
                                //自己和自己不需要判断重设
                                float lat2 = e.getValue().second;
                                float lng2 = e.getValue().first;
                                double distance = LocationHelper.calculateDistance(lat1, lng1, lat2, lng2);

                                // A pair counts as nearby when the distance is at most the
                                // configured threshold. For example, with a threshold of 500, two
                                // clips 300 apart are each flagged true for the other. With no
                                // config loaded, every pair is marked false.
                                if (AppConfigManager.getInstance().getConfig() != null && distance <= AppConfigManager.getInstance().getConfig().getFour().getDistance()) {
                                    info.getNearbyFlags().put(modelTarget, true);
                                } else {
                                    info.getNearbyFlags().put(modelTarget, false);
                                }
                            }
                        } else {
                            info.getNearbyFlags().put(modelTarget, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MessageToaster.showResourceShort(R.string.honey_get_video_info_failed);
        }
    }


    /**
     * Returns the index of the first '+', '-' or '/' at or after from, or the string length when
     * none follows. For "-33.86+151.21", a scan from 1 returns 6 and a scan from 7 returns the
     * length 13, so a value without a trailing '/' still yields "+151.21".
     */
    private static int nextSignOrEnd(String s, int from) {
        int i = from;
        while (i < s.length() && "+-/".indexOf(s.charAt(i)) < 0) {
            i++;
        }
        return i;
    }

    /**
     * Builds one PoiInfo per clip and reuses the editor's existing model for a clip when there is
     * one, so those objects are updated in place. Position text, filter path, type and display
     * index come from the clip's display info. Sensor values come from the path-keyed cache that
     * loadGpsWeather fills. Returns an empty map when the list is null or no view is attached.
     */
    public HashMap<VideoClip, PoiInfo> buildEnvironmentModels(List<VideoClip> blockModelList) {
        HashMap<VideoClip, PoiInfo> map = new HashMap<>();
        if (blockModelList != null && getView() != null) {
            for (VideoClip blockModel : blockModelList) {
                PoiInfo environmentModel = null;
                if (getView().getMediaEditor().getEnvironmentInfoMap() != null && getView().getMediaEditor().getEnvironmentInfoMap().get(blockModel) != null) {
                    environmentModel = getView().getMediaEditor().getEnvironmentInfoMap().get(blockModel);

                } else {
                    environmentModel = new PoiInfo();
                }
                environmentModel.setVideoPath(blockModel.getVideoPath());


                PoiDisplayInfo poiInfo = poiInfoMap.get(blockModel);
                // Any negative index, such as -1 after a fetch or -2 after selectCustomPoi, takes
                // the custom place's name. An index at or past the list size gives an empty
                // position, for example index 3 with a two-item list.
                String position;
                if (poiInfo == null) {
                    position = "";
                } else if (poiInfo.getPoiIndex() < 0) {
                    if (poiInfo.getSelectedPoi() != null) {
                        position = poiInfo.getSelectedPoi().getName();
                    } else {
                        position = "";
                    }
                } else {
                    if (poiInfo.getPoiList() == null || poiInfo.getPoiList().size() <= 0 || poiInfo.getPoiList().size() <= poiInfo.getPoiIndex()) {
                        position = "";
                    } else {
                        position = poiInfo.getPoiList().get(poiInfo.getPoiIndex()).getName();

                    }
                }

                environmentModel.setPosition(position);

                if (poiInfo != null) {
                    environmentModel.setPath(poiInfo.getFilterName());
                    // Read from the info's current environment, which may still be an older model,
                    // before the new one is attached below.
                    environmentModel.setPoiType(poiInfo.getPoiType());
                    environmentModel.setDisplayPoiIndex(poiInfo.getPoiIndex());
                }

                GpsWeatherTrackerData gpsWeatherTrackerData = gpsWeatherByUrl.get(blockModel.getVideoPath());
                if (gpsWeatherTrackerData != null) {
                    environmentModel.setAltitude(gpsWeatherTrackerData.getAltitude());
                    environmentModel.setLatitude(gpsWeatherTrackerData.getLatitude());
                    environmentModel.setLongitude(gpsWeatherTrackerData.getLongitude());
                    environmentModel.setSpeed(gpsWeatherTrackerData.getSpeed());
                    environmentModel.setTemperature(gpsWeatherTrackerData.getTemperature());
                    environmentModel.setWeather(gpsWeatherTrackerData.getWeather());
                    environmentModel.setWeatherCode(gpsWeatherTrackerData.getWeatherCode());
                    //高度、速度、天气有效时允许显示对应POI
                    if (environmentModel.getAltitude() != Integer.MIN_VALUE) {
                        setAltitudePoiEnabled(true);
                    }
                    if (environmentModel.getSpeed() != Integer.MIN_VALUE) {
                        setSpeedPoiEnabled(true);
                    }
                    if (environmentModel.getWeatherCode() != -1) {
                        setWeatherPoiEnabled(true);
                    }

                    if (poiInfo != null) {
                        // Once this model is attached, the info's index, type, filter and time
                        // getters read from it.
                        poiInfo.setEnvironment(environmentModel);
                    }

                } else {
                    // With no cached sensor data, every field gets its 'no value' marker, which
                    // leaves the matching flags untouched.
                    environmentModel.setAltitude(Integer.MIN_VALUE);
                    environmentModel.setLatitude(Integer.MIN_VALUE);
                    environmentModel.setLongitude(Integer.MIN_VALUE);
                    environmentModel.setSpeed(Integer.MIN_VALUE);
                    environmentModel.setWeather("-");
                    environmentModel.setTemperature(Integer.MIN_VALUE);
                    environmentModel.setWeatherCode(-1);

                    if (poiInfo != null) {
                        poiInfo.setEnvironment(environmentModel);
                    }
                }

                // getTimeText reads the environment's type without a null check, and it works here
                // because an environment was attached just above. A clip with no display info gets
                // a single space instead.
                environmentModel.setTime(poiInfo == null ? " " : poiInfo.getTimeText());
                // For clips with display info, poiInfo.getPoiType now reads this same model, so
                // the value stays the same. Clips without display info get -1.
                environmentModel.setPoiType(poiInfo == null ? -1 : poiInfo.getPoiType());
                environmentModel.setUserName(poiInfo == null ? " " : poiInfo.getUserName());

                map.put(blockModel, environmentModel);
            }
        }

        return map;
    }

    /**
     * Per-clip display state: the fetched place list, an optional custom place, the coordinates
     * used for distance checks, nearby flags toward other clips, and the attached PoiInfo holding
     * type, filter path and display index. Without an attached environment, those getters return
     * -1 or an empty string, and their setters do nothing.
     */
    public static class PoiDisplayInfo {
        public static final int MAX_DISPLAY_LENGTH = 10;

        VideoClip blockModel;

        String userName;
        long lastModified = 0;

        List<PoiIndexFetch.DataEntity.PoiEntity> poiList = new ArrayList<>();

        private PoiIndexFetch.DataEntity.PoiEntity selectedPoi = null;

        PoiInfo environment;
        //所有视频剪辑的定位是否在同一定位范围内
        Map<VideoClip, Boolean> nearbyFlags = new HashMap<>();

        private float longitude = 0;
        private float latitude = 0;

        /**
         * Takes the current account's nickname and the video file's modification time.
         * File.lastModified returns 0 for a missing file, which getTimeText would format as the
         * start of the epoch.
         */
        public PoiDisplayInfo(VideoClip blockModel) {
            this.blockModel = blockModel;
            File file = new File(blockModel.getVideoPath());
            userName = UserManager.getInstance().getNick();
            lastModified = file.lastModified();
        }

        /**
         * The arguments come in latitude, longitude order, the reverse of the pairs built in
         * loadPoiInfo.
         */
        public void setLocation(float lat, float lng) {
            longitude = lng;
            latitude = lat;
        }

        public PoiIndexFetch.DataEntity.PoiEntity getSelectedPoi() {
            return selectedPoi;
        }

        public int getPoiType() {
            return environment != null ? environment.getPoiType() : -1;
        }


        public void setPoiType(int poiType) {
            if (environment != null) {
                environment.setPoiType(poiType);
            }
        }

        public void setFilterPath(String path) {
            if (environment != null) {
                environment.setPath(path);
            }
        }

        public String getFilterName() {
            return environment != null ? environment.getPath() : "";
        }

        public VideoClip getBlockModel() {
            return blockModel;
        }

        public void setBlockModel(VideoClip blockModel) {
            this.blockModel = blockModel;
        }


        public int getPoiIndex() {

            return environment == null ? -1 : environment.getDisplayPoiIndex();
        }

        public void setPoiIndex(int displayPoiIndex) {
            if (environment != null) {
                environment.setDisplayPoiIndex(displayPoiIndex);
            }
        }


        /**
         * Builds a one-off place from free text, using the current time in milliseconds as its id.
         * It sets index -2 so that buildEnvironmentModels shows this name, but the index only
         * sticks if an environment is attached.
         */
        public void selectCustomPoi(String displayName) {
            selectedPoi = new PoiIndexFetch.DataEntity.PoiEntity();
            selectedPoi.setDisplay(displayName);
            selectedPoi.setName(displayName);
            selectedPoi.setId(System.currentTimeMillis() + "");
            setPoiIndex(-2);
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

        public long getLastModified() {
            return lastModified;
        }

        //按POI类型格式化文件修改时间
        public String getTimeText() {
            // Types 3 and 15 give the time, 13 gives the full date, and 11 and every other type
            // give the month and day. An environment must be attached before calling this.
            switch (environment.getPoiType()) {
                case 3:
                    return DateFormatter.formatTime(new Date(getLastModified()));
                case 11:
                    return DateFormatter.formatMonthDay(new Date(getLastModified()));
                case 13:
                    return DateFormatter.formatFullDate(new Date(getLastModified()));
                case 15:
                    return DateFormatter.formatTime(new Date(getLastModified()));
                default:
                    return DateFormatter.formatMonthDay(new Date(getLastModified()));
            }
        }

        public PoiInfo getEnvironment() {
            return environment;
        }

        public void setEnvironment(PoiInfo environmentModel) {
            this.environment = environmentModel;
        }

        public Map<VideoClip, Boolean> getNearbyFlags() {
            return nearbyFlags;
        }

        /**
         * A clip that was never compared, such as the info's own clip, counts as not nearby.
         */
        public boolean isNearby(VideoClip targetMode) {
            return nearbyFlags.get(targetMode) == null ? false : nearbyFlags.get(targetMode);
        }

    }
}
