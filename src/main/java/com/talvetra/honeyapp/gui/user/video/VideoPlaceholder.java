/*
 * Declares an empty class with no fields or methods.
 */
package com.talvetra.honeyapp.gui.user.video;

public class VideoPlaceholder {
}
