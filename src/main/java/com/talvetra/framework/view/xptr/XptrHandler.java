package com.talvetra.framework.view.xptr;

/**
 * Told of an XptrFrameLayout's state changes and of each move of its content.
 */
public interface XptrHandler {

    void onStateChanged(XptrFrameLayout frame, XptrFrameLayout.XptrState oldState, XptrFrameLayout.XptrState newState);

    /** deltaPos: how far the content moved, positive downwards. */
    void onPositionChanged(XptrFrameLayout frame, int deltaPos);
}
