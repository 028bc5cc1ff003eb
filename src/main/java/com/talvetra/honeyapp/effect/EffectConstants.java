/*
 * String constants for AR effect types and filter names. EffectManager compares effect types with
 * ArType.OBJECT.
 */
package com.talvetra.honeyapp.effect;

public class EffectConstants {

    public static class ArType {
        public static final String PREFIX = "ar_";
        /**
         * Built from PREFIX, so OBJECT is "ar_object" and BRUSH is "ar_brush".
         */
        public static final String OBJECT = PREFIX + "object";
        public static final String BRUSH = PREFIX + "brush";
        /**
         * NORMAL does not carry the prefix.
         */
        public static final String NORMAL = "normal";
    }

    public static class FilterName {
        public static final String NONE = "none";
        public static final String DESERT = "desert";
        public static final String OLD_FILM = "old_film";
        public static final String BACKGROUND_BLUR = "background_blur";
        public static final String BACKGROUND_SKETCH = "background_sketch";
        public static final String BACKGROUND_GRAYSCALE = "background_grayscale";
        public static final String GLITTER = "glitter";
    }
}
