package com.talvetra.honeyapp.foundation.util;

import java.util.Arrays;

/**
 * Array helpers.
 */
public class ArrayUtil {

    /** Sorts in place, largest first when descending is true. */
    public static void sort(int[] values, boolean descending) {
        Arrays.sort(values);
        if (descending) {
            for (int i = 0, j = values.length - 1; i < j; i++, j--) {
                int t = values[i];
                values[i] = values[j];
                values[j] = t;
            }
        }
    }
}
