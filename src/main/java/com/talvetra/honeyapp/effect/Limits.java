/*
 * Shared numeric limits: an item cap of 10, a batch size of 5, and a timeout of 1800 seconds.
 */
package com.talvetra.honeyapp.effect;

public class Limits {
    public static final int MAX_ITEMS = 10;

    public static final int BATCH_SIZE = 5;

    public static final int TIMEOUT_SECONDS = 30 * 60;

}
