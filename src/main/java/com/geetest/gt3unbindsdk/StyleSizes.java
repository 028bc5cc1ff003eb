/*
 * Holds a fixed set of integer style sizes in private static fields that are read through instance
 * getters.
 */
package com.geetest.gt3unbindsdk;

/**
 * 样式尺寸集合
 */
public class StyleSizes {
    /**
     * Static with no setters, so every instance reads the same values; no unit is stated here.
     */
    private  static int smallSize = 6;
    private  static  int largeSize = 15;
    private  static  int mediumSize = 12;
    private  static int strokeWidth = 2;
    private  static  int textSize = 12;
    private  static int padding = 8;
    private  static int iconSize = 12;
    private  static  int spacing = 4;


    /**
     * The getters are instance methods, so a caller needs a StyleSizes object even though the
     * values are shared.
     */
    public int getIconSize() {
        return iconSize;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getSmallSize() {
        return smallSize;
    }

    public int getLargeSize() {
        return largeSize;
    }

    public int getMediumSize() {
        return mediumSize;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getPadding() {
        return padding;
    }
}
