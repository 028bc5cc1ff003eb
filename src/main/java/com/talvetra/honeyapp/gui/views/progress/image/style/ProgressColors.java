/*
 * Builds a fixed list of ten Android holo color resource IDs for image loading indicators,
 * refilled into one shared static list on every request.
 */
package com.talvetra.honeyapp.gui.views.progress.image.style;

import java.util.ArrayList;

/**
 * 图片loading colors
 */
public class ProgressColors {

    /**
     * One list is shared by all callers. getColors clears and refills it, so every returned
     * reference is this same object.
     */
    static ArrayList<Integer> colors = new ArrayList<>();

    public static ArrayList<Integer> getColors() {
        colors.clear();
        colors.add(android.R.color.holo_blue_bright);
        colors.add(android.R.color.holo_blue_dark);
        colors.add(android.R.color.holo_blue_light);
        colors.add(android.R.color.holo_green_dark);
        colors.add(android.R.color.holo_green_light);
        colors.add(android.R.color.holo_orange_dark);
        colors.add(android.R.color.holo_orange_light);
        colors.add(android.R.color.holo_purple);
        colors.add(android.R.color.holo_red_dark);
        colors.add(android.R.color.holo_red_light);
        return colors;
    }
}
