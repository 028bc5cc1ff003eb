/*
 * Holds one clip's editing state as a plain Serializable bean, so every field, the nested text and
 * voice holders included, must stay Serializable. Several getters read the same field: getFilePath
 * and getUrl, getCutStart and getCutStartTime, getClipDuration and getCutDuration,
 * getDisplayDuration and getRealDuration. Setting the one field therefore changes both names.
 * Derived lengths start from the trimmed length: getCutDuration falls back to the full duration
 * when no trim is set, and getRealDuration divides that by the speed. Text and voice data stay
 * null until they are set.
 */
package com.talvetra.honeyapp.gui.views.edit.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One block (clip) of the edit timeline: its source video, its trim, speed, effects, and the text and
 * recognised voice attached to it. Times are in milliseconds of the source video.
 */
public class BlockModel implements Serializable {

    private String url;
    /**
     * Whole source length, kept as an int of milliseconds.
     */
    private int duration;
    private long startTime;
    private long cutStartTime;
    /**
     * 0 or less means untrimmed, and getCutDuration then reports duration instead.
     */
    private long cutDuration;
    /**
     * Defaults to 1, so getRealDuration equals the trimmed length until a speed is set. It must
     * stay above 0 for that division to give a real length.
     */
    private float speed = 1f;
    private int effect;
    private int enterEffect;
    private int controllerIndex;
    private boolean selected;
    private boolean editing;
    private boolean deleted;
    private BlockTextData textData;
    private BlockVoiceData voiceData;

    /** The source video's path. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Same field as getUrl.
     */
    public String getFilePath() {
        return url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        // The cast keeps only the low 32 bits, so a value past Integer.MAX_VALUE ms (about 24.8
        // days) wraps.
        this.duration = (int) duration;
    }

    /** Where the block starts on the whole timeline. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Same field as getCutStartTime.
     */
    public long getCutStart() {
        return cutStartTime;
    }

    public long getCutStartTime() {
        return cutStartTime;
    }

    public void setCutStartTime(long cutStartTime) {
        this.cutStartTime = cutStartTime;
    }

    /** The trimmed length; the whole video while it is not trimmed. */
    public long getCutDuration() {
        // Example: duration 8000 with cutDuration 0 gives 8000, and with cutDuration 3000 gives
        // 3000.
        return cutDuration > 0 ? cutDuration : duration;
    }

    public void setCutDuration(long cutDuration) {
        this.cutDuration = cutDuration;
    }

    public long getClipDuration() {
        // Same value as getCutDuration.
        return getCutDuration();
    }

    /** The time the block takes when played at its speed. */
    public int getRealDuration() {
        // Example: a 3000 ms cut gives 1500 at speed 2 and 6000 at speed 0.5. The cast drops any
        // fraction, so 1000 at speed 3 gives 333.
        return (int) (getCutDuration() / speed);
    }

    public int getDisplayDuration() {
        // Same value as getRealDuration.
        return getRealDuration();
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public int getEnterEffect() {
        return enterEffect;
    }

    public void setEnterEffect(int enterEffect) {
        this.enterEffect = enterEffect;
    }

    public int getControllerIndex() {
        return controllerIndex;
    }

    public void setControllerIndex(int controllerIndex) {
        this.controllerIndex = controllerIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public BlockTextData getTextData() {
        return textData;
    }

    public void setTextData(BlockTextData textData) {
        this.textData = textData;
    }

    public BlockVoiceData getVoiceData() {
        return voiceData;
    }

    public void setVoiceData(BlockVoiceData voiceData) {
        this.voiceData = voiceData;
    }

    /** The subtitle typed for a block, with its style. */
    public static class BlockTextData implements Serializable {
        private String text;
        private int style;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }
    }

    /** The words recognised in a block's sound, each with its time in the block's source. */
    public static class BlockVoiceData implements Serializable {
        private boolean recognized;
        private boolean autoDisplay;
        /**
         * Starts as an empty list, so getWords is not null unless setWords is passed null.
         * setWords keeps the given list itself.
         */
        private List<VoiceWord> words = new ArrayList<>();

        public boolean isRecognized() {
            return recognized;
        }

        public void setRecognized(boolean recognized) {
            this.recognized = recognized;
        }

        public boolean isAutoDisplay() {
            return autoDisplay;
        }

        public void setAutoDisplay(boolean autoDisplay) {
            this.autoDisplay = autoDisplay;
        }

        public List<VoiceWord> getWords() {
            return words;
        }

        public void setWords(List<VoiceWord> words) {
            this.words = words;
        }

        public static class VoiceWord implements Serializable {
            private String text;
            private int start;
            private int end;

            /** A copy of the item, its times moved by offsetTime. */
            public VoiceWord copyFrom(VoiceWord item, int offsetTime) {
                // Fills this instance and returns it, so the call can be chained after
                // construction. Example: start 200 and end 650 with offset 1000 become 1200 and
                // 1650. The item passed in is left unchanged.
                text = item.text;
                start = item.start + offsetTime;
                end = item.end + offsetTime;
                return this;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public int getStart() {
                return start;
            }

            public void setStart(int start) {
                this.start = start;
            }

            public int getEnd() {
                return end;
            }

            public void setEnd(int end) {
                this.end = end;
            }
        }
    }
}
