/*
 * Builds EffectConfig objects either from a fixed neutral preset or from a ClipStyleManiFestBean.
 * Both public entry points fill the config only through its setters, which record change flags,
 * and then call sortChanges so the flags come out in ascending order. The style path converts each
 * bean field into the config's units: transitions become enter types through TransitionManager,
 * music weight becomes a source sound percent, speed is inverted, colour temperature is rescaled,
 * and the audio effect type becomes a sound type through BeatsGroupFilter. Float.MIN_VALUE and
 * Double.MIN_VALUE in the bean mean "not set" and are replaced by defaults.
 */
package com.talvetra.honeyapp.media.config;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.ClipStyleManiFestBean;
import com.talvetra.honeyapp.media.filter.BeatsGroupFilter;
import com.talvetra.honeyapp.media.filter.TransitionManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectConfigFactory {

    /**
     * Sources accepted by createConfig; only TYPE_ORIGINAL builds a config.
     */
    public static final int TYPE_ORIGINAL = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;
    public static final int TYPE_FOURTH = 3;
    public static final int TYPE_FIFTH = 4;
    public static final int TYPE_SIXTH = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigSource {
    }

    /**
     * Any source other than TYPE_ORIGINAL falls through the switch and returns null, so callers
     * must handle a null result.
     */
    public static EffectConfig createConfig(@ConfigSource int source, String musicPath) {
        EffectConfig config = null;
        switch (source) {
            case TYPE_ORIGINAL:
                config = createOriginalConfig(musicPath);
                break;
        }
        if (config != null) {
            config.sortChanges();
        }
        return config;
    }

    /**
     * Never returns null, because buildConfigFromStyle always creates a config; a null bean yields
     * the default settings.
     */
    public static EffectConfig createConfigFromStyle(String musicPath, ClipStyleManiFestBean data) {
        EffectConfig config = buildConfigFromStyle(musicPath, data);
        if (config != null) {
            config.sortChanges();
        }
        return config;
    }

    /**
     * Neutral preset: source sound 100, speed 1, brightness and contrast 1, all other trims 0, and
     * sound type -1. setBackgroundSound is called first with an empty string and then with
     * musicPath, so musicPath is the value kept.
     */
    private static EffectConfig createOriginalConfig(String musicPath) {
        EffectConfig config = new EffectConfig();
        config.setFilterName("original");
        List<Integer> enters = new ArrayList<>();
        enters.add(0);
        config.setEnterTypes(enters);
        config.setBackgroundSound("");
        config.setSourceSoundPercent(100);
        config.setSpeed(1.0f);
        Map<Integer, Float> trims = new HashMap<>();
        trims.put(EffectConfig.TRIM_BRIGHTNESS, 1.0f);
        trims.put(EffectConfig.TRIM_CONTRAST, 1.0f);
        trims.put(EffectConfig.TRIM_COLOR_TEMPERATURE, 0.0f);
        trims.put(EffectConfig.TRIM_SATURATION, 0f);
        trims.put(EffectConfig.TRIM_VIGNETTING, 0f);
        trims.put(EffectConfig.TRIM_FADE, 0f);
        config.setTrims(trims);
        config.setSoundType(-1);
        config.setBackgroundSound(musicPath);
        return config;
    }

    private static EffectConfig buildConfigFromStyle(String musicpath, ClipStyleManiFestBean data) {
        EffectConfig config = new EffectConfig();
        // With no style, the defaults match the original preset except that the filter name is
        // empty, visual effects are null and the source sound is 0 instead of 100.
        if (data == null) {
            config.setFilterName("");
            config.setVisualEffects(null);
            List<Integer> enters = new ArrayList<>();
            enters.add(0);
            config.setEnterTypes(enters);
            config.setSourceSoundPercent(0);
            config.setSpeed(1.0f);
            Map<Integer, Float> trims = new HashMap<>();
            trims.put(EffectConfig.TRIM_BRIGHTNESS, 1.0f);
            trims.put(EffectConfig.TRIM_CONTRAST, 1.0f);
            trims.put(EffectConfig.TRIM_COLOR_TEMPERATURE, 0.0f);
            trims.put(EffectConfig.TRIM_SATURATION, 0f);
            trims.put(EffectConfig.TRIM_VIGNETTING, 0f);
            trims.put(EffectConfig.TRIM_FADE, 0f);
            config.setTrims(trims);
            config.setSoundType(-1);
            config.setBackgroundSound(musicpath);
        } else {
            // The bean's name goes through parseFilterName, and an empty parse result falls back
            // to an empty filter name.
            if (!TextUtils.isEmpty(data.getFilterName()) && !TextUtils.isEmpty(config.parseFilterName(data.getFilterName()))) {
                config.setFilterName(config.parseFilterName(data.getFilterName()));
            } else {
                config.setFilterName("");
            }
            // A single visual effect name becomes a one-element list; with no name, null is stored
            // and the change is still recorded.
            if (TextUtils.isEmpty(data.getVisualEffectName())) {
                config.setVisualEffects(null);
            } else {
                List<String> list = new ArrayList<>();
                list.add(data.getVisualEffectName());
                config.setVisualEffects(list);
            }

            List<Integer> enters = new ArrayList<>();
            // Transitions with an empty type are skipped, and a missing parameters block passes 0
            // as the parameter. An absent or empty transition list yields the single enter type 0.
            // A list whose types are all empty leaves enters empty.
            if (data.getTransitions() != null && data.getTransitions().size() > 0) {
                for (int i = 0; i < data.getTransitions().size(); i++) {
                    String type = data.getTransitions().get(i).getType();
                    if (!TextUtils.isEmpty(type)) {
                        int param = 0;
                        ClipStyleManiFestBean.TransitionsEntity.ParametersEntity parametersEntity = data.getTransitions().get(i).getParameters();
                        if (parametersEntity != null) {
                            param = parametersEntity.getType();
                        }
                        enters.add(TransitionManager.getFilterType(type, param));
                    }
                }
            } else {
                enters.add(0);
            }
            config.setEnterTypes(enters);


            // The source sound percent is the complement of the music weight, for example (1 -
            // 0.25) * 100 = 75. The int cast truncates toward zero.
            if (data.getMusicWeight() == Float.MIN_VALUE) {
                config.setSourceSoundPercent(100);
            } else {
                int intmusicWeight = (int) ((1.0f - data.getMusicWeight()) * 100);
                config.setSourceSoundPercent(intmusicWeight);
            }

            // Speed is stored inverted: a style speed of 2.0 becomes 0.5, and 0.5 becomes 2.0. A
            // speed of 0 gives positive infinity, since float division does not throw.
            if (data.getSpeed() == Float.MIN_VALUE) {
                config.setSpeed(1.0f);
            } else {
                config.setSpeed(1.0f / data.getSpeed());
            }

            // Each trim below falls back to its neutral value when the display effect is missing
            // or the field holds Double.MIN_VALUE: 1 for brightness and contrast, 0 for the rest.
            Map<Integer, Float> trims = new HashMap<>();

            //亮度
            if (data.getDisplayEffect() != null && data.getDisplayEffect().getBrightness() != Double.MIN_VALUE) {
                trims.put(EffectConfig.TRIM_BRIGHTNESS, (float) data.getDisplayEffect().getBrightness());
            } else {
                trims.put(EffectConfig.TRIM_BRIGHTNESS, 1.0f);
            }

            //对比度
            if (data.getDisplayEffect() != null && data.getDisplayEffect().getContrast() != Double.MIN_VALUE) {
                trims.put(EffectConfig.TRIM_CONTRAST, (float) data.getDisplayEffect().getContrast());
            } else {
                trims.put(EffectConfig.TRIM_CONTRAST, 1.0f);
            }

            //色温
            if (data.getDisplayEffect() != null && data.getDisplayEffect().getColorTemperature() != Double.MIN_VALUE) {
                // Values map to a signed trim with 5000 at 0. Above 5000, each 8000 adds 1, so
                // 6000 gives 0.125 and 13000 gives 1.0. Below 5000, each 2000 covers 1, so 4000
                // gives -0.5 and 3000 gives -1. Both formulas give 0 at 5000, so the equality
                // branch returns the same result the formulas would.
                double curColorTemperature = data.getDisplayEffect().getColorTemperature();
                float colortemp;
                if (curColorTemperature == 5000.0) {
                    colortemp = 0.0f;       // 默认色温值
                } else if (curColorTemperature > 5000.0) {
                    colortemp = (float) ((curColorTemperature - 5000.0) / 8000.0);
                } else {
                    colortemp = (float) ((curColorTemperature - 3000.0) / 2000.0) - 1.0f;
                }
                trims.put(EffectConfig.TRIM_COLOR_TEMPERATURE, colortemp);
            } else {
                trims.put(EffectConfig.TRIM_COLOR_TEMPERATURE, 0f);
            }

            //饱和度
            if (data.getDisplayEffect() != null && data.getDisplayEffect().getSaturation() != Double.MIN_VALUE) {
                trims.put(EffectConfig.TRIM_SATURATION, (float) data.getDisplayEffect().getSaturation());
            } else {
                trims.put(EffectConfig.TRIM_SATURATION, 0f);
            }

            //渐晕
            if (data.getDisplayEffect() != null && data.getDisplayEffect().getVignetting() != Double.MIN_VALUE) {
                trims.put(EffectConfig.TRIM_VIGNETTING, (float) data.getDisplayEffect().getVignetting());
            } else {
                trims.put(EffectConfig.TRIM_VIGNETTING, 0f);
            }
            //锐度: trim 5 is the draft's sharpness
            if (data.getDisplayEffect() != null && data.getDisplayEffect().getSharpness() != Double.MIN_VALUE) {
                trims.put(EffectConfig.TRIM_FADE, (float) data.getDisplayEffect().getSharpness());
            } else {
                trims.put(EffectConfig.TRIM_FADE, 0f);
            }


            config.setTrims(trims);
            // An audio effect with a non-empty type is converted by BeatsGroupFilter.filterTypeOf;
            // otherwise the sound type is -1, the same value EffectConfig starts with.
            if (data.getAudioEffect() != null && !TextUtils.isEmpty(data.getAudioEffect().getType())) {
                config.setSoundType(BeatsGroupFilter.filterTypeOf(data.getAudioEffect().getType()));
            } else {
                config.setSoundType(-1);
            }

            config.setBackgroundSound(musicpath);
        }


        return config;
    }
}
