/*
 * Holds the editable state of a video draft and turns it into an EditProject for rendering. The
 * clip list, sticker maps, text effects, color and sharpness values, effect filter names and
 * background music settings are set through mutators. buildTimeline then reads them to create
 * media clips, time scales, a filter chain and background audio. Along the way it loads per-clip
 * VideoItem data from JSON files beside each video and caches it in videoItems. saveDraft and
 * loadDraft serialize the whole object with Gson under the export effect directory. Several
 * methods need the clip list set first, and buildTimeline writes the background music window back
 * into the draft's fields.
 */
package com.talvetra.honeyapp.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.beans.HaniSticker;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.bean.MusicBean;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.GsonHelper;
import com.talvetra.honeyapp.gui.views.edit.model.TextEffect;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.honeyapp.media.filter.delegate.AspectRatioFilter;
import com.talvetra.honeyapp.media.filter.delegate.BeatFilter;
import com.talvetra.honeyapp.media.filter.delegate.BlenderFilter;
import com.talvetra.honeyapp.media.filter.delegate.ColorAdjustFilter;
import com.talvetra.honeyapp.media.filter.delegate.CornerFilter;
import com.talvetra.honeyapp.media.filter.delegate.DesertFilter;
import com.talvetra.honeyapp.media.filter.delegate.FadeFilter;
import com.talvetra.honeyapp.media.filter.delegate.LookupFilter;
import com.talvetra.honeyapp.media.filter.delegate.OldFilmFilter;
import com.talvetra.honeyapp.media.filter.a.PoiInfo;
import com.talvetra.honeyapp.media.filter.delegate.SharpenFilter;
import com.talvetra.honeyapp.media.filter.delegate.StickerFilter;
import com.talvetra.honeyapp.media.filter.delegate.TimeScaleFilter;
import com.talvetra.honeyapp.media.filter.delegate.TransitionFilter;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.mdlog.MDLog;
import com.talvetra.moment.mediautils.model.AudioEffect;
import com.talvetra.moment.mediautils.model.BackgroundAudio;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.moment.mediautils.model.EffectFilter;
import com.talvetra.moment.mediautils.model.MediaClip;
import com.talvetra.moment.mediautils.model.TimeScale;
import com.talvetra.moment.mediautils.model.VideoEffects;
import com.talvetra.moment.render.FrameData;
import com.dorviria.hanimedia.draft.Tracker.AbsTrackerData;
import com.dorviria.hanimedia.draft.VideoItem;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable draft model; the whole instance, including its public maps and lists, is written
 * and read by Gson in saveDraft and loadDraft, so every non-transient field becomes part of the
 * saved draft format.
 */
public class VideoDraft implements Serializable {
    /**
     * Location values are kept as strings and default to empty, not null, so callers can test them
     * with TextUtils.isEmpty without a null check.
     */
    private String latitude = ""; //纬度
    private String longitude = ""; //经度
    private String altitude = "";

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    /**
     * The constant UNSET_TIME.
     */
    public static final long UNSET_TIME = -1;
    /**
     * Matched case-insensitively against effectFilters in buildTimeline to decide whether a
     * DesertFilter or OldFilmFilter is appended.
     */
    public static final String FILTER_DESERT = "Desert";
    public static final String FILTER_OLD_FILM = "OldFilm";

    /**
     * Ordered clip list; its order defines global time, transition indexes and block offsets, and
     * many methods below dereference it without a null check.
     */
    private List<VideoClip> blockModels;
    private long startTime;

    /**
     * Get schema version.
     * @return the schema version.
     */
    public String getSchemaVersion() {
        // Always returns "1" regardless of the draft's contents.
        return String.valueOf(1);
    }

    /**
     * 草稿标题取第一个有效定位
     * @return
     */
    public String getFirstBlockTitle() {
        // Walks clips in list order and returns the first non-empty position from
        // environmentInfoMap, so a later clip's title is used only when every earlier clip has no
        // entry or an empty one; an empty result also covers a null or empty clip list.
        if (getBlockModels() != null && getBlockModels().size() != 0 && environmentInfoMap.size() != 0) {
            int size = getBlockModels().size();
            for (int i = 0; i < size; i++) {
                if (environmentInfoMap.get(getBlockModels().get(i)) != null) {
                    String title = environmentInfoMap.get(getBlockModels().get(i)).getPosition();
                    if (!TextUtils.isEmpty(title)) {
                        return title;
                    }
                }
            }
        }
        return "";
    }

    /**
     * 类型定义，如果新类型，则加此常量定义并在{@link DraftMarker}中添加注释
     */
    public static final int TYPE_DEFAULT = 1;

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DraftMarker {

    }

    /**
     * Together with startTime, used only by getDurationSeconds; both are in milliseconds there.
     */
    private long endTime;
    public List<TextEffect> filterModels;
    /**
     * Keyed by the sticker's addId converted to a string, so adding a sticker with an existing
     * addId replaces the earlier one.
     */
    public HashMap<String, HaniSticker> stickers;
    public HashMap<String, HaniSticker> overlayStickers = new HashMap<>();
    public HashMap<String, AbsTrackerData> trackerDataMap = new HashMap<>();
    public HashMap<String, VideoItem> videoItems = new HashMap<>();
    /**
     * Keyed by VideoClip instances; getFirstBlockTitle looks up entries with the objects held in
     * blockModels.
     */
    public HashMap<VideoClip, PoiInfo> environmentInfoMap = new HashMap<>();
    public List<String> adjustments = new ArrayList<>();
    /**
     * Duration limit.
     */
    public int durationLimit = -1;
    /**
     * Filter index.
     */
    public int filterIndex = 0;

    /**
     * Other Filter index.
     */
    public int otherFilterIndex = 0;

    private int clipStyle;
    /**
     * Lazily created by addEffectFilter, so it may stay null; removal and clearing tolerate that,
     * and setBeatType clears it when a beat type is chosen.
     */
    public List<String> effectFilters;
    /**
     * The Stabilized.
     */
    public boolean stabilized;
    /**
     * The Reversed.
     */
    public boolean reversed;
    /**
     * Label.
     */
    public String label = "";
    /**
     * Background music start time.
     */
    public long bgStartTime = -1;
    /**
     * Background music duration.
     */
    public long bgDuration = -1;
    private boolean handChangeVolume = false;
    /**
     * The Source volume.
     */
    public float sourceVolume = 1f, /**
     * The Bg volume.
     */
    bgVolume = 1;

    /**
     * Compared with maxCount in isOverLimit.
     */
    public int usedCount;
    public int maxCount;

    /**
     * Stored as {minX, 1 - maxY, maxX, 1 - minY} by setCropRect; the default is the full unit
     * square.
     */
    private float[] cropRect = new float[]{0.f, 0.f, 1.f, 1.f};

    private List<FrameData> beatActions;
    /**
     * -1 means no beat type; setBeatType uses that value to decide whether effect filters are
     * cleared.
     */
    private int beatType = -1;
    /**
     * A new random id is generated for each instance constructed; a draft read by Gson carries the
     * id it was saved with.
     */
    private String draftId = UUID.randomUUID().toString();
    private float cornerRadius = 0;
    private float brightness = 1;
    private float colorTemperature = 0;
    private float saturation = 1;
    private float contrast = 1;
    private float sharpness = 0;
    /**
     * Counter incremented per frame and read-and-reset by takeFrameCount.
     */
    private int frameCount = 0;

    /**
     * Sets clip style.
     *
     * @param clipStyle the clip style
     */
    public void setClipStyle(int clipStyle) {
        this.clipStyle = clipStyle;
    }

    /**
     * Gets clip style.
     *
     * @return the clip style
     */
    public int getClipStyle() {
        return clipStyle;
    }

    public static final int STYLE_SMOOTH = 2;
    public static final int STYLE_SHARP = 3;

    /**
     * Add effect filter.
     *
     * @param strFilter the str filter
     */
    public void addEffectFilter(String strFilter) {
        // Created on first use so drafts without effect filters keep a null list.
        if (effectFilters == null) {
            effectFilters = new ArrayList<>();
        }
        effectFilters.add(strFilter);
    }

    /**
     * Remove effect filter.
     *
     * @param strFilter the str filter
     */
    public void removeEffectFilter(String strFilter) {
        // Removes only the first matching entry when the same name was added more than once.
        if (effectFilters != null && effectFilters.contains(strFilter)) {
            effectFilters.remove(strFilter);
        }
    }

    /**
     * Clear effect filters.
     */
    public void clearEffectFilters() {
        if (effectFilters != null) {
            effectFilters.clear();
        }
    }

    /**
     * Set crop rect.
     *
     * @param minX the min x
     * @param minY the min y
     * @param maxX the max x
     * @param maxY the max y
     */
    public void setCropRect(float minX, float minY, float maxX, float maxY) {
        // The Y axis is flipped: minX 0.1, minY 0.2, maxX 0.9, maxY 0.7 gives {0.1, 0.3, 0.9,
        // 0.8}, so callers pass top-origin coordinates and the array holds bottom-origin ones.
        cropRect[0] = minX;
        cropRect[1] = 1.f - maxY;
        cropRect[2] = maxX;
        cropRect[3] = 1.f - minY;
    }

    /**
     * Get crop rect.
     *
     * @return the float array
     */
    public float[] getCropRect() {
        // Returns the internal array itself, so writes by the caller change the draft's crop.
        return cropRect;
    }

    /**
     * Add adjustment.
     *
     * @param adjusted the adjustment
     */
    public void addAdjustment(String adjusted) {
        adjustments.add(adjusted);
    }

    /**
     * Take adjustments json.
     *
     * @return the string
     */
    public String takeAdjustmentsJson() {
        // Wraps each stored entry in brackets inside an outer array: entries "1,2" and "3" give
        // "[[1,2],[3]]", and an empty list gives "[]". The list is emptied afterwards, so a second
        // call returns "[]" until new adjustments are added.
        String result = "[";
        for (int i = 0, len = adjustments.size(); i < len; i++) {
            if (i == adjustments.size() - 1) {
                result += ("[" + adjustments.get(i) + "]");
            } else {
                result += ("[" + adjustments.get(i) + "],");
            }
        }
        result += "]";
        adjustments.clear();
        return result;
    }

    public int musicSource;

    /**
     * Set music source.
     *
     * @param source the source
     */
    public void setMusicSource(int source) {
        musicSource = source;
    }

    /**
     * Get music source.
     *
     * @return the music source
     */
    public int getMusicSource() {
        return musicSource;
    }

    /**
     * Sets start time.
     *
     * @param startTime the start time
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Sets end time.
     *
     * @param endTime the end time
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Gets duration (seconds).
     *
     * @return the duration of the video.
     */
    public long getDurationSeconds() {
        // Integer division truncates: startTime 1500 and endTime 5900 give 4, not 4.4.
        return (endTime - startTime) / 1000;
    }

    /**
     * Take frame count int.
     *
     * @return the int
     */
    public int takeFrameCount() {
        // Returns the frames counted since the last call and resets the counter, so three
        // increments yield 3 and an immediate second call yields 0.
        int result = frameCount;
        frameCount = 0;
        return result;
    }

    /**
     * Increment frame count.
     */
    public void incrementFrameCount() {
        frameCount += 1;
    }

    /**
     * Sets sharpness.
     *
     * @param sharpness the sharpness
     */
    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    /**
     * Gets sharpness.
     *
     * @return the sharpness
     */
    public float getSharpness() {
        return sharpness;
    }

    /**
     * 获取圆角调节值
     *
     * @return 圆角调节值
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * 获取亮度调节值
     *
     * @return 亮度调节值
     */
    public float getBrightness() {
        return brightness;
    }

    /**
     * 获取色温调节值
     *
     * @return 色温调节值
     */

    public float getColorTemperature() {
        return colorTemperature;
    }

    /**
     * 获取饱和度调节值
     *
     * @return 饱和度调节值
     */

    public float getSaturation() {
        return saturation;
    }

    /**
     * 获取对比度调节值
     *
     * @return 对比度调节值
     */

    public float getContrast() {
        return contrast;
    }


    /**
     * 设置圆角调节值
     *
     * @param cornerRadius 调节值
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * 设置亮度调节值
     *
     * @param brightness 调节值
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    /**
     * 设置色温调节值
     *
     * @param colorTemperature 调节值
     */

    public void setColorTemperature(float colorTemperature) {
        this.colorTemperature = colorTemperature;
    }

    /**
     * 设置饱和度调节值
     *
     * @param saturation 调节值
     */

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    /**
     * 设置对比度调节值
     *
     * @param contrast 调节值
     */

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    /**
     * To blocks json string.
     *
     * @return the string
     */
    public String toBlocksJson() {
        // Builds one JSON object per clip in list order, with end computed as cut start plus cut
        // duration and rotate 2 for landscape clips, 1 otherwise. A JSONException is swallowed, so
        // the array built up to that point is returned. The clip list must be set.
        JSONArray array = new JSONArray();
        try {
            for (int i = 0, length = getBlockModels().size(); i < length; i++) {
                VideoClip block = getBlockModels().get(i);
                JSONObject obj = new JSONObject();
                obj.put("start", block.getCutStartTime());
                obj.put("end", block.getCutStartTime() + block.getCutDuration());
                obj.put("take_time", block.getEditTime());
                obj.put("rotate", block.isLandscape() ? 2 : 1);
                obj.put("entrance", block.getTransactionIndex());
                obj.put("speedx", block.getSpeed());
                array.put(obj);
            }
        } catch (JSONException e) {
            // ignore
        }
        return array.toString();
    }

    /**
     * 获取所需要的控制帧
     *
     * @return 控制帧队列
     */
    public List<FrameData> getBeatActions() {
        return beatActions;
    }

    /**
     * 设置控制帧
     *
     * @param beatActions 控制帧队列
     */
    public void setBeatActions(List<FrameData> beatActions) {
        this.beatActions = beatActions;
    }

    /**
     * 获取音乐文件的trackId
     *
     * @return trackId
     */
    public String getTrackId(Context context) {
        // Resolves the music row by the stored file path; an empty path or no matching row both
        // yield "", and the context argument is not used.
        if (TextUtils.isEmpty(backgroundMusic)) {
            return "";
        }
        MusicBean bean = DBHelperFactory.getMusicTable().getMusicBeanByPath(backgroundMusic);
        if (bean == null) {
            return "";
        }
        return bean.getTrackId();
    }

    /**
     * 获取当前应用的滤镜名
     * @return Filter name
     */
    public String getFilterName() {
        // Uses the application context from DeviceInfoUtil rather than a caller-supplied one.
        return FilterManager.getInstance().getFilterName(DeviceInfoUtil.getAppContext(), filterIndex);
    }

    /**
     * 获取当前预览的滤镜名
     * @return Filter name
     */
    public String getOtherFilterName() {
        return FilterManager.getInstance().getFilterName(DeviceInfoUtil.getAppContext(), otherFilterIndex);
    }

    public String backgroundMusic;

    /**
     * 获取音乐文件的trackName
     *
     * @return trackName
     */
    public String getTrackName(Context context) {
        if (TextUtils.isEmpty(backgroundMusic)) {
            return "";
        }
        MusicBean bean = DBHelperFactory.getMusicTable().getMusicBeanByPath(backgroundMusic);
        if (bean == null) {
            return "";
        }
        return bean.getTrackName();
    }

    /**
     * Add sticker.
     *
     * @param sticker the sticker
     */
    public void addSticker(HaniSticker sticker) {
        if (stickers == null) {
            stickers = new HashMap<>();
        }
        // The key is the int addId converted to a string, matching the String keys used by
        // removeSticker and hasOverlaySticker.
        stickers.put(sticker.addId + "", sticker);
    }

    /**
     * 判断两个字符串是否相等（不区分大小写）
     * @param strA 字符串A
     * @param strB 字符串B
     * @return
     */
    public static boolean isSameFilter(String strA, String strB) {
        // An empty strA always gives false. An empty strB with a non-empty strA throws
        // IllegalArgumentException in debug mode and gives false otherwise. Comparison lowercases
        // both sides, so "desert" matches "Desert".
        boolean isSame = false;
        if (!TextUtils.isEmpty(strA)) {
            if (TextUtils.isEmpty(strB)) {
                if (AppManager.getInstance().isDebugMode()) {
                    throw new IllegalArgumentException();
                }
            } else {
                isSame = strA.toLowerCase().equals(strB.toLowerCase());
            }
        }
        return isSame;
    }

    /**
     * Contains block boolean.
     *
     * @param url         the video uri
     * @param exceptIndex the except index
     * @return the boolean
     */
    public boolean containsBlockUrl(String url, int exceptIndex) {
        // Matches when the given url contains a clip's video path as a substring, skipping the
        // clip at exceptIndex; an index outside the list, such as -1, checks every clip, and an
        // empty url never matches.
        for (int i = 0, size = getBlockModels().size(); i < size; i++) {
            if (i == exceptIndex) {
                continue;
            }
            if (!TextUtils.isEmpty(url) && url.contains(getBlockModels().get(i).getVideoPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets block models.
     *
     * @return the block models
     */
    public List<VideoClip> getBlockModels() {
        return blockModels;
    }

    /**
     * Add overlay sticker.
     *
     * @param sticker the sticker
     */
    public void addOverlaySticker(HaniSticker sticker) {
        // Recreates the map if a deserialized draft left it null.
        if (overlayStickers == null) {
            overlayStickers = new HashMap<>();
        }
        overlayStickers.put(sticker.addId + "", sticker);
    }

    /**
     * Put tracker data.
     *
     * @param type        trigger type
     * @param trackerData the tracker abs data, Not limit for type.
     */
    public void putTrackerData(String type, AbsTrackerData trackerData) {
        // Overwrites any earlier tracker data of the same type, so each type holds one entry.
        if (trackerDataMap == null) {
            trackerDataMap = new HashMap<>();
        }
        trackerDataMap.put(type, trackerData);
    }

    /**
     * Clear tracker data.
     */
    public void clearTrackerData() {
        if (trackerDataMap != null) {
            trackerDataMap.clear();
        }
    }

    /**
     * Sets block models.
     *
     * @param blockModels the block models
     */
    public void setBlockModels(List<VideoClip> blockModels) {
        this.blockModels = blockModels;
    }

    /**
     * Remove tracker data.
     *
     * @param type the tracker type
     */
    public void removeTrackerData(String type) {
        if (trackerDataMap != null) {
            trackerDataMap.remove(type);
        }
    }

    /**
     * Remove sticker from all.
     *
     * @param addId the add id
     */
    public void removeStickerFromAll(String addId) {
        // Tries both maps, since a given addId may be registered in either one.
        removeSticker(addId);
        removeOverlaySticker(addId);
    }

    /**
     * Remove sticker.
     *
     * @param addId the add id
     */
    public void removeSticker(String addId) {
        if (stickers != null) {
            stickers.remove(addId);
        }
    }

    /**
     * Remove overlay sticker.
     *
     * @param addId the add id
     */
    public void removeOverlaySticker(String addId) {
        if (overlayStickers != null) {
            overlayStickers.remove(addId);
        }
    }

    /**
     * Update sticker.
     *
     * @param addId   the add id
     * @param xOffset the center x
     * @param yOffset the center y
     * @param scaleX  the scale x
     * @param scaleY  the scale y
     * @param width   the width
     * @param height  the height
     * @param angle   the angle
     */
    public void updateSticker(int addId, float xOffset, float yOffset, float scaleX, float scaleY, int width, int height, float angle) {
        // Reads stickers without a null check, so it must only be called once addSticker or
        // deserialization has created the map; an unknown addId is ignored.
        HaniSticker sticker = stickers.get(addId + "");
        if (sticker != null) {
            applyStickerTransform(sticker, xOffset, yOffset, scaleX, scaleY, width, height, angle);
        }
    }

    /**
     * Update overlay sticker.
     *
     * @param addId   the add id
     * @param xOffset the center x
     * @param yOffset the center y
     * @param scaleX  the scale x
     * @param scaleY  the scale y
     * @param width   the width
     * @param height  the height
     * @param angle   the angle
     */
    public void updateOverlaySticker(int addId, float xOffset, float yOffset, float scaleX, float scaleY, int width, int height, float angle) {
        // Reads overlayStickers directly; an unknown addId is ignored.
        HaniSticker sticker = overlayStickers.get(addId + "");
        if (sticker != null) {
            applyStickerTransform(sticker, xOffset, yOffset, scaleX, scaleY, width, height, angle);
        }
    }

    /**
     * Has overlay sticker.
     *
     * @param addId the add id
     * @return the boolean
     */
    public boolean hasOverlaySticker(String addId) {
        return overlayStickers != null && overlayStickers.containsKey(addId);
    }

    /**
     * Judge the draft is use to over the limit.
     *
     * @return the boolean
     */
    public boolean isOverLimit() {
        // Strictly greater: usedCount equal to maxCount is not over the limit.
        return usedCount > maxCount;
    }

    /**
     * Copies position, scale, rotation and size onto the sticker object held in the map, so the
     * change is visible to the next buildTimeline without re-inserting it.
     */
    private void applyStickerTransform(HaniSticker sticker, float xOffset, float yOffset, float scaleX, float scaleY, int width, int height, float angle) {
        sticker.centerX = xOffset;
        sticker.centerY = yOffset;
        sticker.scaleX = scaleX;
        sticker.scaleY = scaleY;
        sticker.angle = angle;
        sticker.width = width;
        sticker.height = height;
    }

    /**
     * Put video item to cache items, that will use to create timeline.
     *
     * @param videoItem the block edit data with json format.
     */
    public void putVideoItem(VideoItem videoItem) {
        // Keyed by the video path, which is the key loadVideoItem checks first.
        videoItems.put(videoItem.getVideoPath(), videoItem);
    }

    /**
     * 编辑视频
     *
     * @param context the context
     * @param limit   将视频根据一定的限制裁剪到指定时长
     * @return
     */
    public EditProject buildTimeline(Context context, boolean limit) {
        // Leaves isProcess false, so none of the lookup, beat, color, corner, blender, fade or
        // named effect filters are added.
        return buildTimeline(context, limit, false);
    }

    /**
     * 编辑视频
     *
     * @param context   the context
     * @param isProcess 草稿是否已经处理滤镜
     * @param limit     将视频根据一定的限制裁剪到指定时长
     * @return
     */
    public EditProject buildTimeline(Context context, boolean limit, boolean isProcess) {

        // Passes the stored background window, which buildTimeline then writes back unchanged.
        return buildTimeline(context, limit ,isProcess, bgStartTime, bgDuration);
    }

    /**
     * 编辑视频
     *
     * @param context   the context
     * @param isProcess 草稿是否已经处理滤镜
     * @param limit     将视频根据一定的限制裁剪到指定时长
     * @param bgMusicStartTime   裁剪背景音乐的起始时间
     * @param bgMusicEndTime     裁剪背景音乐的结束时间
     * @return
     */
    public EditProject buildTimeline(Context context, boolean limit, boolean isProcess, long bgMusicStartTime, long bgMusicEndTime) {
        // Mutates only the local parameter, so a draft without a duration limit never trims clips
        // or effects.
        if (durationLimit < 0) {
            limit = false; //如果没有设定时长，不应该受到限制
        }
        EditProject timeline = new EditProject();

        VideoEffects effects = new VideoEffects();
        List<MediaClip> clips = new ArrayList<>();
        timeline.setEffects(effects);
        effects.setVideoCuts(clips);
        List<TimeScale> timeScales = new ArrayList<>();
        List<EffectFilter> filterList = new ArrayList<>();
        int videoTime = 0;
        int realDuration = 0;
        //生成素材
        if (blockModels != null) {
            // One transition index per clip; if the limit cuts the list short, the remaining slots
            // stay 0.
            int[] lst = new int[blockModels.size()];
            int idx = 0;
            for (VideoClip block : blockModels) {
                // Trim example: limit 10000 and two 6000 ms clips at speed 1. The first clip fits
                // and videoTime becomes 6000. The second makes 12000 exceed 10000, so it is cut to
                // 4000 ms from its cut start and the loop stops. The cut clip gets no time scale,
                // VideoItem load or transition index.
                if ((videoTime + block.getCutDuration() * block.getSpeed()) > durationLimit && limit) {
                    MediaClip clip = new MediaClip(block.getVideoPath(), block.getCutStartTime()
                            , (block.getCutStartTime() + (durationLimit - videoTime)));
                    clips.add(clip);
                    break;
                } else {
                    MediaClip clip = new MediaClip(block.getVideoPath(), block.getCutStartTime()
                            , (block.getCutStartTime() + block.getScaledCutDuration()));
                    clips.add(clip);
                    // Only clips whose speed differs from 1 get a time scale, spanning that clip's
                    // scaled range on the output timeline.
                    if (block.getSpeed() != 1) {
                        TimeScale timeScale = new TimeScale(videoTime, (block.getScaledCutDuration() + videoTime)
                                , block.getSpeed());
                        timeScales.add(timeScale);
                    }
                    // realDuration accumulates duration times speed for the fade filter, while
                    // videoTime advances by the scaled duration used for clip placement.
                    realDuration += (block.getCutDuration() * block.getSpeed());
                    videoTime += block.getScaledCutDuration();

                    // Called for its side effect of filling the videoItems cache; the returned
                    // item is discarded here.
                    loadVideoItem(block.getVideoPath());
                    lst[idx] = block.getTransactionIndex();
                    ++idx;
                }
            }
            timeline.setTransactionIndexes(lst);
        }

        if (filterModels != null) {
            //1> 动态效果
            for (TextEffect model : filterModels) {
                if (model.getType() == 6) {
                    // Starts 500 ms into the effect and lasts 250 ms at speed 4, and is attached
                    // to the aspect filter so both refer to the same scale.
                    TimeScale timeScale = new TimeScale(model.getStartDuration() + 500, model.getStartDuration() + 500 +250, 4);
                    timeScales.add(timeScale);
                    // One ratio constant is chosen when the device is in landscape and the other
                    // otherwise.
                    float ratio = DeviceInfoUtil.isLandscape(context) ? 0.5625F : 1.7777778F;
                    AspectRatioFilter delegate = new AspectRatioFilter(ratio, model.getStartDuration(), model.getBaseDuration());
                    delegate.timeScale = timeScale;
                    filterList.add(delegate);
                } else if (model.getType() == 7) {
                    TransitionFilter delegate = new TransitionFilter(
                            model.getStartDuration(), model.getBaseDuration());
                    filterList.add(delegate);
                } else {
                    // When limiting, an effect that would run past durationLimit is clipped to end
                    // there: start 8000, base 4000, limit 10000 gives a scale from 8000 to 10000.
                    if (limit && (durationLimit > 0) && (model.getStartDuration() + model.getBaseDuration() > durationLimit)) {
                        TimeScale timeScale = new TimeScale(model.getStartDuration(), durationLimit, model.getSpeed());
                        timeScales.add(timeScale);
                        TimeScaleFilter delegate = new TimeScaleFilter(timeScale);
                        filterList.add(delegate);
                    } else {
                        TimeScale timeScale = new TimeScale(model.getStartDuration()
                                , model.getStartDuration() + model.getBaseDuration(), model.getSpeed());
                        timeScales.add(timeScale);
                        TimeScaleFilter delegate = new TimeScaleFilter(timeScale);
                        filterList.add(delegate);
                    }

                }
            }
        }
        // Time scales are set only when at least one exists, leaving the effects' default
        // otherwise.
        if (timeScales.size() > 0) {
            effects.setTimeScales(timeScales);
        }
        //2> 贴纸
        if(stickers != null) {
            List<HaniSticker> stickerList = new ArrayList<>();
            for(HaniSticker sticker : stickers.values()) {
                if(!TextUtils.isEmpty(sticker.localFileDir)) {
                    stickerList.add(sticker);
                }
            }
            StickerFilter delegate = new StickerFilter(stickerList);
            filterList.add(delegate);
        }

        timeline.setEffects(effects);

        // Processing filters are appended in a fixed order after the motion and sticker filters;
        // BeatFilter and BlenderFilter receive this draft and BlenderFilter also the timeline.
        if (isProcess) {
            LookupFilter lookupFilterDelegate = new LookupFilter(filterIndex, context);
            filterList.add(lookupFilterDelegate);

            BeatFilter filter = new BeatFilter(backgroundMusic, this, beatType);
            filterList.add(filter);

            SharpenFilter sharpAdjustDelegate = new SharpenFilter(sharpness);
            filterList.add(sharpAdjustDelegate);

            ColorAdjustFilter colorAdjustFilter = new ColorAdjustFilter(brightness, contrast, colorTemperature, saturation);
            filterList.add(colorAdjustFilter);

            CornerFilter delegate = new CornerFilter();
            delegate.setRadius(cornerRadius);
            filterList.add(delegate);

            BlenderFilter bitmapBlenderFilter = new BlenderFilter(timeline, this);
            filterList.add(bitmapBlenderFilter);

            FadeFilter fadeDelegate = new FadeFilter(realDuration, 1000);
            filterList.add(fadeDelegate);

            // Each name is checked against both constants independently, so a duplicated name adds
            // its filter twice.
            if (effectFilters != null && effectFilters.size() > 0) {
                for (String filterName : effectFilters) {
                    if (!TextUtils.isEmpty(filterName)) {
                        if (isSameFilter(filterName, FILTER_DESERT)) {
                            DesertFilter desertFilter = new DesertFilter();
                            filterList.add(desertFilter);
                        }

                        if (isSameFilter(filterName, FILTER_OLD_FILM)) {
                            OldFilmFilter oldFilmFilter = new OldFilmFilter();
                            filterList.add(oldFilmFilter);
                        }
                    }
                }
            }
        }
        // Filters are attached before the audio step, so the early return on a metadata failure
        // still yields a timeline with video and filters but no audio.
        effects.setVideoFilters(filterList);
        //生成背景音乐
        if (!TextUtils.isEmpty(backgroundMusic)) {
            File bgm = new File(backgroundMusic);
            if (bgm.exists()) {
                // Requires blockModels to be non-null whenever a background music file exists.
                long duration = 0;
                //计算原声+图片的时长
                for (VideoClip block : blockModels) {
                    duration += block.getCutDurationValue();
                }
                long bgmDur = 0;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(bgm.getAbsolutePath());
                    // The retriever is released right after reading, so the catch below only
                    // releases again when reading failed; a non-numeric duration leaves bgmDur at
                    // 0.
                    String str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    try {
                        bgmDur = Long.valueOf(str);
                    } catch (NumberFormatException e) {
                        MDLog.printErrStackTrace("honey_exception", e);
                    }
                } catch (RuntimeException | IOException e) {
                    try {
                        retriever.release();
                    } catch (IOException ignored) {
                        // already released or never opened
                    }
                    // Returns without background audio when the music file cannot be opened or
                    // read.
                    return timeline;
                }
                AudioEffect audioEffects = new AudioEffect();
                AudioEffect.AudioSource sounds = new AudioEffect.AudioSource();
                sounds.setRatio(1f - bgVolume);
                sounds.setCycle(false);
                audioEffects.setSource(sounds);
                BackgroundAudio bgs = new BackgroundAudio();
                bgs.setCycle(true);
                bgs.setRatio(bgVolume);
                bgs.setPath(backgroundMusic);
                long bgStartTime = 0;
                long bgEndTime = bgmDur;
                // Centres the window on longer music: 60000 ms of music over a 20000 ms video
                // gives start 20000 and end 40000; shorter music plays from 0 to its full length.
                if (bgmDur > duration) {
                    //音乐比视频长时截取中间部分
                    bgStartTime = bgmDur / 2 - duration / 2;
                    bgEndTime = bgmDur / 2 + duration / 2;
                }

                // The requested window is written back to the draft, so later calls to the shorter
                // overloads reuse it.
                this.bgStartTime = bgMusicStartTime;
                this.bgDuration = bgMusicEndTime;

                if (bgMusicStartTime >= 0) {
                    bgStartTime = bgMusicStartTime;
                }
                bgs.setStart(bgStartTime);

                // A set end is capped at start plus video length: start 5000, end 40000, video
                // 20000 gives end 25000, while end 22000 stays 22000.
                if (bgMusicEndTime >= 0) {
                    if ((bgMusicStartTime + duration) < bgMusicEndTime) {
                        bgEndTime = bgMusicStartTime + duration;
                    } else {
                        bgEndTime = bgMusicEndTime;
                    }
                }
                bgs.setEnd(bgEndTime);
                audioEffects.setSource(sounds);
                audioEffects.setBackgrounds(bgs);
                timeline.setAudio(audioEffects);
            }
        }
        return timeline;
    }

    /**
     * To command file string.
     *
     * @param videoUri the video uri
     * @return the string
     */
    public static String toJsonPath(String videoUri) {
        // Replaces the part after the last dot with "json": "/a/clip.mp4" becomes "/a/clip.json".
        // A path with no dot makes lastIndexOf return -1 and substring throw
        // StringIndexOutOfBoundsException.
        StringBuilder sb = new StringBuilder(videoUri.substring(0, videoUri.lastIndexOf(".")));
        sb.append(".json");
        return sb.toString();
    }

    /**
     * 获取草稿唯一标识
     * @return
     */
    public String getDraftId() {
        return draftId;
    }

    /**
     * 获取视频的编辑数据
     *
     * @param videoUri the video uri
     * @return the block edit data
     */
    public VideoItem loadVideoItem(String videoUri) {
        String cmdUri = toJsonPath(videoUri);
        // Looks up the cache by video path; on a miss, reads the JSON sidecar and stores the
        // result under the sidecar path.
        VideoItem videoItem = videoItems.get(videoUri);
        if (videoItem == null) {
            File cmdFile = new File(cmdUri);
            try {
                String json = FileUtils.readFileToString(cmdFile);
                // An empty sidecar file yields a default VideoItem rather than null; an
                // IOException yields null.
                if (TextUtils.isEmpty(json)) {
                    videoItem = new VideoItem();
                } else {
                    videoItem = GsonHelper.getInstance().fromJson(json, VideoItem.class);
                }
                videoItems.put(cmdUri, videoItem);
            } catch (IOException e) {
                videoItem = null;
            }
        }
        return videoItem;
    }

    /**
     * Builds a reduced chain: a StickerFilter from stickers with a local file directory, then one
     * filter per text effect of type 6 or 7; other types add nothing and no time scales are
     * produced.
     */
    private List<EffectFilter> buildFilterDelegates(Context context) {
        List<EffectFilter> delegateList = new ArrayList<>();

        if(stickers != null) {
            List<HaniSticker> stickerList = new ArrayList<>();
            for(HaniSticker sticker : stickers.values()) {
                if(!TextUtils.isEmpty(sticker.localFileDir)) {
                    stickerList.add(sticker);
                }
            }
            StickerFilter delegate = new StickerFilter(stickerList);
            delegateList.add(delegate);
        }

        if(filterModels != null) {
            for (TextEffect model : filterModels) {
                EffectFilter effectFilter = null;
                switch(model.getType()) {
                    case 6:
                        float ratio = DeviceInfoUtil.isLandscape(context) ? 0.5625F : 1.7777778F;
                        effectFilter = new AspectRatioFilter(ratio, model.getStartDuration(), model.getBaseDuration());
                        break;
                    case 7:
                        effectFilter = new TransitionFilter(model.getStartDuration(), model.getBaseDuration());
                        break;
                }
                if (effectFilter != null) {
                    delegateList.add(effectFilter);
                }
            }
        }
        return delegateList;
    }

    /**
     * Sets volumes.
     *
     * @param sourceVolume source volume
     * @param bgVolume     background music volume
     */
    public void setVolumes(float sourceVolume, float bgVolume) {
        // Stores both values without clamping; buildTimeline derives the source ratio from
        // bgVolume alone.
        this.sourceVolume = sourceVolume;
        this.bgVolume = bgVolume;
    }

    /**
     * Set hand change volume.
     */
    public void setHandChangeVolume(boolean handChangeVolume) {
        this.handChangeVolume = handChangeVolume;
    }

    /**
     * 是否手动改变了相册音量
     */
    public boolean isHandChangeVolume() {
        return handChangeVolume;
    }

    public HashMap<VideoClip, PoiInfo> getEnvironmentInfoMap() {
        return environmentInfoMap;
    }

    public void setEnvironmentInfoMap(HashMap<VideoClip, PoiInfo> environmentInfoMap) {
        this.environmentInfoMap = environmentInfoMap;
    }

    /**
     * 获取音乐类型
     * @return 音乐类型
     */
    public int getBeatType() {
        return beatType;
    }

    /**
     * 设置音乐类型，同时禁用其他滤镜
     * @param beatType 音乐类型
     */
    public void setBeatType(int beatType) {
        // Choosing any beat type other than -1 drops all named effect filters, and switching to a
        // different type discards the stored beat actions.
        if (beatType != -1 && effectFilters != null) {
            effectFilters.clear();
        }
        if (this.beatType != beatType) {
            beatActions = null;
        }
        this.beatType = beatType;
    }


    /**
     * 全局时间戳转换成当前分镜时间戳
     *
     * @param globalTime 全局时间戳
     * @param blockIdx   分镜序号
     * @return 当前分镜时间戳
     */
    public long toLocalTime(long globalTime, int blockIdx) {
        return globalTime - getBlockStartOffset(blockIdx);
    }

    /**
     * 获取分镜的起始时间戳
     *
     * @param blockIdx 分镜序号
     * @return 全局时间戳
     */
    public long getBlockStartOffset(int blockIdx) {
        // Sums duration times speed of the clips before blockIdx: clips (4000, speed 1) and (2000,
        // speed 2) give offset 8000 for index 2. An index past the end, or a negative one, returns
        // 0.
        long time = 0;
        long off = 0;
        for (VideoClip block : getBlockModels()) {
            if (off == blockIdx) {
                return time;
            }
            if (off < blockIdx) {
                time += block.getCutDuration() * block.getSpeed();
                ++off;
            }
        }
        return 0;
    }

    /**
     * 获取背景音乐路径
     *
     * @return path 背景音乐路径
     */
    public String getBackgroundMusic() {
        return backgroundMusic;
    }

    /**
     * 切换背景音乐时，同步下常量
     *
     * @param backgroundMusic 背景音乐路径
     */
    public void setBackgroundMusic(String backgroundMusic) {
        // A different path, compared ignoring case, resets the music window to unset. Setting null
        // keeps the old window but still stores null. Beat actions are dropped on every call.
        if (backgroundMusic != null && !backgroundMusic.equalsIgnoreCase(this.backgroundMusic)) {
            bgStartTime = -1;
            bgDuration = -1;
        }

        this.backgroundMusic = backgroundMusic;
        beatActions = null;
    }

    /**
     * 草稿保存到本地
     * @param draftName 草稿名字
     * @return 草稿保存路径
     * @throws IOException IO异常
     */
    public String saveDraft(String draftName) throws IOException {
        // Any existing file with the same draft name is deleted before writing.
        String filePath = StorageDirs.getExportEffectDir().getAbsolutePath() + "/" + draftName + ".json";
        File file = new File(filePath);
        if (file.exists()) {
            FileUtils.deleteFile(file);
        }
        int duration = 0;
        for (VideoClip blockModel : blockModels) {
            duration += blockModel.getCutDurationValue();
        }
        // durationLimit is overwritten with the summed clip length before serializing, and this
        // change stays on the in-memory draft after the call.
        durationLimit = duration;
        FileUtils.writeStringToFile(file, GsonHelper.getInstance().toJson(this));
        return filePath;
    }

    /**
     * 从本地加载草稿数据
     * @param draftPath 草稿路径
     * @return 草稿数据
     * @throws IOException IO异常
     */
    public static VideoDraft loadDraft(String draftPath) throws IOException {
        String content = FileUtils.readFileToString(new File(draftPath));
        // The full draft JSON is logged before parsing.
        TaggedLogger.getInstance().log("draft " + content);
        return GsonHelper.getInstance().fromJson(content, VideoDraft.class);
    }

    /**
     * 从本地加载草稿数据
     * @param draftName 草稿名
     * @return 草稿编辑数据
     * @throws IOException IO异常
     */
    public static VideoDraft loadDraftByName(String draftName) throws IOException {
        // Builds the same path as saveDraft, so a name saved there loads here.
        String filePath = StorageDirs.getExportEffectDir().getAbsolutePath() + "/" + draftName + ".json";
        return loadDraft(filePath);
    }
}
