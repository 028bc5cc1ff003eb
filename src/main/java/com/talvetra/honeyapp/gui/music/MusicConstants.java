/*
 * Groups integer constants for music code under a nested interface.
 */
package com.talvetra.honeyapp.gui.music;

public class MusicConstants {

    public interface MusicValues {
        int VALUE_ONE = 1;
        int VALUE_TWO = 2;
        int VALUE_MAX = 100;
    }
}
