/*
 * Serializable bean describing one clip style: its metadata, whether background music is needed,
 * target and minimum durations, display-effect levels, filter, visual-effect and thumbnail names,
 * playback speed, transitions, type, segmentation type, color, music weight and audio effect.
 * Nested static classes hold the structured parts. Every class in the graph implements
 * Serializable, so a whole manifest can be written with Java serialization as long as the runtime
 * class of the transitions list is serializable too. Setters store values as given with no checks,
 * and getters return the stored references.
 */
package com.talvetra.honeyapp.api.beans;

import java.io.Serializable;
import java.util.List;

public class ClipStyleManiFestBean implements Serializable {

    /**
     * Null until setMetadata is called, as are displayEffect, transitions and audioEffect, so
     * callers reading these must handle null.
     */
    private MetadataEntity metadata;

    private boolean requiresBackgroundMusic = false;

    /**
     * Both durations start at 0 and are plain ints, with no unit conversion or range check in this
     * class.
     */
    private int targetDuration = 0;

    private int requiredMinimumDuration = 0;

    private DisplayEffectEntity displayEffect;

    /**
     * String fields start as the empty string, so their getters return "" rather than null until a
     * setter stores something else, which may itself be null.
     */
    private String filterName = "";

    private String visualEffectName = "";

    private String thumbnailImageName = "";

    /**
     * Float.MIN_VALUE is the smallest positive float (about 1.4e-45), not a negative number, so an
     * unset speed reads as a tiny positive value distinct from 0.
     */
    private float speed = Float.MIN_VALUE;

    private List<TransitionsEntity> transitions;

    private String type = "";

    private String segmentationType = "";

    private String color = "";

    /**
     * Starts at Float.MIN_VALUE like speed, so a manifest without a music weight still yields a
     * positive, non-zero value.
     */
    private float musicWeight = Float.MIN_VALUE;

    private AudioEffectEntity audioEffect;

    public void setRequiresBackgroundMusic(boolean requiresBackgroundMusic) {
        this.requiresBackgroundMusic = requiresBackgroundMusic;
    }

    public boolean isRequiresBackgroundMusic() {
        return requiresBackgroundMusic;
    }

    public void setTargetDuration(int targetDuration) {
        this.targetDuration = targetDuration;
    }

    public int getTargetDuration() {
        return targetDuration;
    }

    public void setMetadata(MetadataEntity metadata) {
        this.metadata = metadata;
    }

    public MetadataEntity getMetadata() {
        return metadata;
    }

    public void setDisplayEffect(DisplayEffectEntity displayEffect) {
        this.displayEffect = displayEffect;
    }

    public DisplayEffectEntity getDisplayEffect() {
        return displayEffect;
    }

    public void setRequiredMinimumDuration(int requiredMinimumDuration) {
        this.requiredMinimumDuration = requiredMinimumDuration;
    }

    public int getRequiredMinimumDuration() {
        return requiredMinimumDuration;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setVisualEffectName(String visualEffectName) {
        this.visualEffectName = visualEffectName;
    }

    public String getVisualEffectName() {
        return visualEffectName;
    }

    public void setThumbnailImageName(String thumbnailImageName) {
        this.thumbnailImageName = thumbnailImageName;
    }

    public String getThumbnailImageName() {
        return thumbnailImageName;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setTransitions(List<TransitionsEntity> transitions) {
        this.transitions = transitions;
    }

    public List<TransitionsEntity> getTransitions() {
        return transitions;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setSegmentationType(String segmentationType) {
        this.segmentationType = segmentationType;
    }

    public String getSegmentationType() {
        return segmentationType;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setMusicWeight(float musicWeight) {
        this.musicWeight = musicWeight;
    }

    public float getMusicWeight() {
        return musicWeight;
    }

    public void setAudioEffect(AudioEffectEntity audioEffect) {
        this.audioEffect = audioEffect;
    }

    public AudioEffectEntity getAudioEffect() {
        return audioEffect;
    }

    /**
     * Title and subtitle default to null and localized to false; nothing here interprets the
     * localized flag.
     */
    public static class MetadataEntity implements Serializable {

        private String title;

        private String subtitle;

        private boolean localized;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setLocalized(boolean localized) {
            this.localized = localized;
        }

        public boolean isLocalized() {
            return localized;
        }
    }

    /**
     * Each level starts at Double.MIN_VALUE, the smallest positive double, so a field never set
     * reads as a value just above 0 rather than 0 itself.
     */
    public static class DisplayEffectEntity implements Serializable {

        private double saturation = Double.MIN_VALUE;

        private double vignetting = Double.MIN_VALUE;

        private double brightness = Double.MIN_VALUE;

        private double contrast = Double.MIN_VALUE;

        private double colorTemperature = Double.MIN_VALUE;

        private double sharpness = Double.MIN_VALUE;

        public void setSaturation(double saturation) {
            this.saturation = saturation;
        }

        public double getSaturation() {
            return saturation;
        }

        public void setVignetting(double vignetting) {
            this.vignetting = vignetting;
        }

        public double getVignetting() {
            return vignetting;
        }

        public void setBrightness(double brightness) {
            this.brightness = brightness;
        }

        public double getBrightness() {
            return brightness;
        }

        public void setContrast(double contrast) {
            this.contrast = contrast;
        }

        public double getContrast() {
            return contrast;
        }

        public void setColorTemperature(double colorTemperature) {
            this.colorTemperature = colorTemperature;
        }

        public double getColorTemperature() {
            return colorTemperature;
        }

        public void setSharpness(double sharpness) {
            this.sharpness = sharpness;
        }

        public double getSharpness() {
            return sharpness;
        }
    }

    /**
     * A transition pairs a String type with a ParametersEntity whose own type is an int; the two
     * type fields are separate, and nothing here relates them.
     */
    public static class TransitionsEntity implements Serializable {

        private String type;

        private ParametersEntity parameters;

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setParameters(ParametersEntity parameters) {
            this.parameters = parameters;
        }

        public ParametersEntity getParameters() {
            return parameters;
        }

        /**
         * Holds a single int type, which is 0 when never set.
         */
        public static class ParametersEntity implements Serializable {

            private int type;

            public void setType(int type) {
                this.type = type;
            }

            public int getType() {
                return type;
            }
        }
    }

    /**
     * Wraps a single String type naming the audio effect; it is null until set.
     */
    public static class AudioEffectEntity implements Serializable {

        private String type;

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
