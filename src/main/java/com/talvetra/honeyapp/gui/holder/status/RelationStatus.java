/*
 * Names three relation states as integer constants: NONE 0, FOLLOWED 1 and FOLLOWED_EACH_OTHER 2.
 */
package com.talvetra.honeyapp.gui.holder.status;

public class RelationStatus {

    public interface Status {
        int FOLLOWED = 1;
        int FOLLOWED_EACH_OTHER = 2;
        int NONE = 0;
    }
}
