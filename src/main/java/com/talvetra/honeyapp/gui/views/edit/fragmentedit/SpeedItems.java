/*
 * Builds the speed options from a string array. The middle label is speed 1, the labels before it
 * become items with speeds above 1, and the labels after it become items with speeds below 1.
 * getSlowCount and getFastCount both return (length − 1) / 2, so a five-label array gives speeds
 * 2, 1.5, 1, about 0.667 and 0.5, at positions −1, −0.5, 0, 0.5 and 1. Only the items after the
 * middle check tooShort and enabled against the clip duration and cut.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.annotation.SuppressLint;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;

import java.util.ArrayList;
import java.util.List;

public class SpeedItems {
    /**
     * Loaded once, when the class is first initialised.
     */
    private static String[] speedLabels = DeviceInfoUtil.getResources().getStringArray(R.array.page_speed_array_all);
    public static final int NORMAL_INDEX = 1;

    public static int getSlowCount() {
        return (speedLabels.length - 1) / 2;
    }

    public static int getFastCount() {
        return (speedLabels.length - 1) / 2;
    }

    @SuppressLint("ForDepthTooLarge")
    public static List<SpeedItem> buildItems(int duration, float speed, int cutduration) {
        List<SpeedItem> items = new ArrayList<>();
        int i = 0;
        for (; i < getSlowCount(); i++) {
            SpeedItem item = new SpeedItem();
            item.label = speedLabels[i];
            item.speed = (getSlowCount() + 2 - i) / 2f;
            item.tooShort = false;
            item.enabled = true;
            item.position = (-((float)getSlowCount() - i) / 2);
            item.index = i;
            items.add(item);
        }
        SpeedItem item = new SpeedItem();
        item.label = speedLabels[getSlowCount()];
        item.speed = 1 ;
        item.enabled = true;
        item.tooShort = false;
        item.position = 0 ;
        item.index = getSlowCount();
        items.add(item);

        for (i = 0; i < getFastCount(); i++) {
            SpeedItem item1 = new SpeedItem();
            item1.label = speedLabels[getSlowCount() + 1 + i];
            item1.speed = 1f / (float) ((i + 1) * 0.5 + 1);
            // For example, duration 3000 at speed 0.5 gives 1500, which is below a cut of 2000, so
            // the item is marked tooShort but stays enabled.
            if (duration * item1.speed < cutduration)
                item1.tooShort = true;
            else item1.tooShort = false;

            // The item is disabled when the scaled duration or the cut is under 1000.
            if (duration * item1.speed < 1000 || cutduration < 1000) {
                item1.enabled = false;
            } else item1.enabled = true;

            item1.position = (i + 1) / 2f ;
            item1.index = getSlowCount() + 1 + i ;
            items.add(item1);
        }
        return items;
    }

    /**
     * Matches the item's index, not its position field, so a pos of 2.0 finds index 2. Returns
     * null for a null list or when nothing matches.
     */
    public static SpeedItem findByPosition(List<SpeedItem> mItems, float pos) {
        if (mItems != null) {
            for (SpeedItem speedItem : mItems) {
                if (speedItem.index == pos) return speedItem;
            }
        }
        return null;
    }

    /**
     * Uses exact float equality, so the speed must equal the value buildItems computed. Returns
     * null when nothing matches.
     */
    public static SpeedItem findBySpeed(List<SpeedItem> mItems, float speed) {
        if (mItems != null) {
            for (SpeedItem speedItem : mItems) {
                if (speedItem.speed == speed) return speedItem;
            }
        }
        return null;
    }

    public static class SpeedItem {
        public String label;
        public float speed;
        public boolean tooShort;
        public boolean enabled;
        public float position;
        public int index;
    }
}
