/*
 * Integer codes for a default mode (0) and an alternate mode (1).
 */
package com.talvetra.honeyapp.player;

public class PlayerConstants {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
}
