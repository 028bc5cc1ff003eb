/*
 * Declares two no-argument callbacks that mark a start and an end.
 */
package com.talvetra.molive.gui.common.view.sticker;

public interface StickerListener {
    void onStart();

    void onEnd();
}
