/*
 * Holds one set of media edit settings and records which of them were set. Each setter stores its
 * value and appends the matching CHANGE_ constant to the shared changes list, so a consumer can
 * read which settings to apply. sortChanges puts that list in ascending constant order, and
 * clearChanges empties it before a new round of setting. The TRIM_ constants are the keys of the
 * trims map. parseFilterName is a helper that pulls one token out of a filter name string.
 */
package com.talvetra.honeyapp.media.config;

import android.text.TextUtils;

import com.talvetra.moment.mediautils.model.EffectFilter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class EffectConfig {

    /**
     * Change flags appended to changes; after sortChanges a consumer sees them in this numeric
     * order, lowest first.
     */
    public static final int CHANGE_FILTER_NAME = 1;
    public static final int CHANGE_SEGMENTS = 2;
    public static final int CHANGE_ENTER_TYPES = 3;
    public static final int CHANGE_SOURCE_SOUND = 4;
    public static final int CHANGE_TRIMS = 5;
    public static final int CHANGE_BACKGROUND_SOUND = 6;
    public static final int CHANGE_SPEED = 7;
    public static final int CHANGE_SOUND_TYPE = 8;
    public static final int CHANGE_VISUAL_EFFECTS = 9;

    /**
     * Keys of the trims map; EffectConfigFactory fills all six keys in every config it builds.
     */
    public static final int TRIM_BRIGHTNESS = 0;
    public static final int TRIM_CONTRAST = 1;
    public static final int TRIM_COLOR_TEMPERATURE = 2;
    public static final int TRIM_SATURATION = 3;
    public static final int TRIM_VIGNETTING = 4;
    public static final int TRIM_FADE = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface EffectFlag {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TrimFlag {
    }

    String filterName;
    private int reserved;
    private List<EffectFilter> segments;
    private List<Integer> enterTypes;
    private int sourceSoundPercent;
    private Map<Integer, Float> trims;
    private String backgroundSound;
    private float speed;
    private int soundType = -1;
    private List<String> visualEffects;

    /**
     * Flags recorded by the setters, in call order until sortChanges runs; most setters check
     * contains first and so add their flag at most once.
     */
    List<Integer> changes = new ArrayList<>();


    public void clearChanges() {
        changes.clear();
    }

    /**
     * Sorts the flags ascending by value; plain subtraction is enough here because every flag is a
     * small positive int.
     */
    public void sortChanges() {
        Collections.sort(changes, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return compareValues(o1, o2);
            }

            public int compareValues(Integer o1, Integer o2) {
                return o1-o2;
            }
        });
    }

    public List<String> getVisualEffects() {
        return visualEffects;
    }

    /**
     * Records CHANGE_VISUAL_EFFECTS even when the list is null, so clearing the effects is also
     * reported as a change.
     */
    public void setVisualEffects(List<String> visualEffectName) {
        this.visualEffects = visualEffectName;
        if (!changes.contains(CHANGE_VISUAL_EFFECTS)) {
            changes.add(CHANGE_VISUAL_EFFECTS);
        }
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
        if (!changes.contains(CHANGE_FILTER_NAME)) {
            changes.add(CHANGE_FILTER_NAME);
        }
    }

    public List<EffectFilter> getSegments() {
        return segments;
    }

    /**
     * Unlike setVisualEffects, a null list is stored but not recorded as a change; setEnterTypes
     * follows the same rule.
     */
    public void setSegments(List<EffectFilter> segments) {
        this.segments = segments;
        if (segments != null && !changes.contains(CHANGE_SEGMENTS)) {
            changes.add(CHANGE_SEGMENTS);
        }
    }

    public List<Integer> getEnterTypes() {
        return enterTypes;
    }

    public void setEnterTypes(List<Integer> enterTypes) {
        this.enterTypes = enterTypes;
        if (enterTypes != null && !changes.contains(CHANGE_ENTER_TYPES)) {
            changes.add(CHANGE_ENTER_TYPES);
        }

    }

    public int getSourceSoundPercent() {
        return sourceSoundPercent;
    }

    public void setSourceSoundPercent(int sourceSoundPercent) {
        this.sourceSoundPercent = sourceSoundPercent;
        if (!changes.contains(CHANGE_SOURCE_SOUND)) {
            changes.add(CHANGE_SOURCE_SOUND);
        }
    }

    public Map<Integer, Float> getTrims() {
        return trims;
    }

    public void setTrims(Map<Integer, Float> trims) {
        this.trims = trims;
        if (!changes.contains(CHANGE_TRIMS)) {
            changes.add(CHANGE_TRIMS);
        }
    }

    public String getBackgroundSound() {
        return backgroundSound;
    }

    public void setBackgroundSound(String backgroundSound) {
        this.backgroundSound = backgroundSound;
        changes.add(CHANGE_BACKGROUND_SOUND);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (!changes.contains(CHANGE_SPEED)) {
            changes.add(CHANGE_SPEED);
        }
    }

    public int getSoundType() {
        return soundType;
    }

    public void setSoundType(int soundType) {
        this.soundType = soundType;
        if (!changes.contains(CHANGE_SOUND_TYPE)) {
            changes.add(CHANGE_SOUND_TYPE);
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's edits alter this config's recorded changes.
     */
    public List<Integer> getChanges() {
        return changes;
    }

    /**
     * Replaces dots with underscores, splits on underscores, and returns the second token if there
     * is one, else the first. For example, "abc_def.png" gives "def" and "plain" gives "plain".
     * Null or empty input is returned unchanged, and "a__b" gives an empty string.
     */
    public String parseFilterName(String filterName) {
        if (!TextUtils.isEmpty(filterName)) {
            String[] filters = filterName.replace(".", "_").split("_");
            if (filters.length > 1) {
                return filters[1];
            }
            return filters[0];
        }
        return filterName;
    }
}
