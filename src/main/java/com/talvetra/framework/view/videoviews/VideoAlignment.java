/*
 * Nine anchor placements, pairing a horizontal and a vertical position.
 */
package com.talvetra.framework.view.videoviews;

public enum VideoAlignment {
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    CENTER_TOP,
    CENTER,
    CENTER_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM,
}
