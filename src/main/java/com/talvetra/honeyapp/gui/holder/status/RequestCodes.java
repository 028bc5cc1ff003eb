/*
 * Groups two integer constants, CROP_TOP and COMMENT_REMAINING, under a nested Limits interface.
 */
package com.talvetra.honeyapp.gui.holder.status;

public class RequestCodes {
    public interface Limits {

        int CROP_TOP = 1;
        int COMMENT_REMAINING = 100;
    }
}
