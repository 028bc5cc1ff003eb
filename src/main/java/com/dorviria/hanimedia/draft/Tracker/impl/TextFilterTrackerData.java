/*
 * Tracker record for a text overlay. It holds an id fixed at construction, a filter type, a data
 * type, a time range, an on-screen offset and an ordered list of timed text segments. Segments are
 * added through addSegmentText, which keeps each earlier segment's duration bounded by the start
 * of the segment after it. The remaining fields are plain values and flags with getters and
 * setters.
 */
package com.dorviria.hanimedia.draft.Tracker.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TextFilterTrackerData extends ViewAnimationTracker {

    private String id;
    private int type;
    /**
     * Values for type, which is read back through getFilterType.
     */
    public static final int TYPE_SHAKE = 0;
    public static final int TYPE_HORIZONAL = 1;
    public static final int TYPE_ROTATE = 2;

    /**
     * Chained increments give normal=0, voice=1 and segment=2; dataType starts at normal.
     */
    public static final int TEXT_DATA_NORMAL = 0;
    public static final int TEXT_DATA_VOICE = TEXT_DATA_NORMAL + 1;
    public static final int TEXT_DATA_SEGMENT = TEXT_DATA_VOICE + 1;

    private int dataType = TEXT_DATA_NORMAL;
    private String realtedVideoPath ;
    /**
     * Kept in insertion order and returned directly by getSegmentText, so changes made through
     * that list alter this object.
     */
    private List<TextSegmentEntity> segmentText = new ArrayList<>();
    private long endTime = 0L;
    /**
     * By default the range starts at 100 and ends at 0 until setStartTime and setEndTime are
     * called.
     */
    private long startTime = 100;

    private float offsetX = 0;
    private float offsetY = 0;

    public static class TextSegmentEntity implements Serializable {
        String text;
        Long startTime;
        Long maxDuration = Long.MAX_VALUE;

        public TextSegmentEntity(String text, Long startTime, Long maxDuration) {
            this.text = text;
            this.startTime = startTime;
            this.maxDuration = maxDuration;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Long getStartTime() {
            return startTime;
        }

        public void setStartTime(Long startTime) {
            this.startTime = startTime;
        }

        public Long getMaxDuration() {
            return maxDuration;
        }

        public void setMaxDuration(Long maxDuration) {
            this.maxDuration = maxDuration;
        }
    }
    //是否使用NLP
    private boolean useNlp = true;
    private boolean newData = true;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public String getRealtedVideoPath() {
        return realtedVideoPath;
    }

    public void setRealtedVideoPath(String realtedVideoPath) {
        this.realtedVideoPath = realtedVideoPath;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Appends a text segment to segmentText; the previous segment's max duration
     * is cut so that it ends where the new segment starts.
     * @param text
     * @param startTime
     * @param maxDuration
     */
    public void addSegmentText(String text, long startTime, long maxDuration) {

        // Only the current last segment is trimmed, to the gap between its start and the new
        // start. For example, adding segments at 0 (max 5000) and then at 1200 leaves the first
        // with a max duration of 1200. Order is not checked, so an earlier startTime gives a
        // negative duration. The newest segment keeps the caller's maxDuration.
        if (segmentText.size() >= 1) {
            TextSegmentEntity lastEntity = segmentText.get(segmentText.size() - 1);
            long duration = startTime - lastEntity.getStartTime();
            lastEntity.setMaxDuration(duration);
        }
        TextSegmentEntity entity = new TextSegmentEntity(text, startTime, maxDuration);
        segmentText.add(entity);

    }


    public List<TextSegmentEntity> getSegmentText() {
        return segmentText;
    }



    public static final String EDIT_TEXT_TRACKER_KEY = "EDIT_TEXT_TRACKER_KEY";


    /**
     * The only constructor, so every instance is created with an id.
     */
    public TextFilterTrackerData(String id) {
        this.id = id;
    }

    @Override
    protected String getTrackerClassName() {
        return TextFilterTrackerData.class.getName();
    }


    public int getFilterType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isNewData() {
        return newData;
    }

    public void setNewData(boolean newData) {
        this.newData = newData;
    }

    public String getId() {
        return id;
    }

    /**
     * Builds a new key from the current time on each call, so it is not stable for one object, and
     * two calls within the same millisecond return the same key.
     */
    public String getUniqueKey() {
        return "TextFilterTrackerData" + System.currentTimeMillis();
    }

    private boolean isChangeLocation;

    public void setChangeLocation(boolean changeLocation) {
        isChangeLocation = changeLocation;
    }

    public boolean isChangeLocation() {
        return isChangeLocation;
    }

    public static final String VOICE_TEXT_TRACKER_KEY = "VOICE_TEXT_TRACKER_KEY";
}
