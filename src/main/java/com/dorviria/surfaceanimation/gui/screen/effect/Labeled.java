package com.dorviria.surfaceanimation.gui.screen.effect;

/**
 * Supplies a string label.
 */
public interface Labeled {

    /**
     * Returns the label string that each implementation supplies.
     */
    String getLabel();
}
