package com.talvetra.honeyapp.gui.fragments;

/**
 * Captures two coordinates at creation. Both are final, so every run passes the same pair:
 * create(f, 1.5, 2.0) always forwards 1.5 and 2.0.
 */
final class HoneyMusicControlSeekTask implements Runnable {

    private final HoneyMusicControlFragment$2 fragment;

    private final double offsetX;

    private final double offsetY;

    private HoneyMusicControlSeekTask(HoneyMusicControlFragment$2 fragment, double x, double y) {
        this.fragment = fragment;
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * Create a Runnable.
     *
     * @param fragment  the object to call back
     * @param x         the first value to pass on
     * @param y         the second value to pass on
     * @return Runnable
     */
    public static Runnable create(HoneyMusicControlFragment$2 fragment, double x, double y) {
        return new HoneyMusicControlSeekTask(fragment, x, y);
    }

    @Override
    public void run() {
        HoneyMusicControlFragment$2.access$6500(fragment, offsetX, offsetY);
    }

}
