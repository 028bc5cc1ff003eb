/*
 * Null-tolerant helper: copy returns null for null and otherwise hands the draft to
 * VideoDraftCopier.copy. cleanUp does nothing.
 */
package com.talvetra.honeyapp.kit;

import com.talvetra.honeyapp.media.VideoDraft;

import org.jetbrains.annotations.Nullable;

public class VideoDraftHelper {
    public static VideoDraft copy(@Nullable VideoDraft draft) {
        if (draft != null) {
            return VideoDraftCopier.copy(draft);
        }
        return draft;
    }

    public static void cleanUp(@Nullable VideoDraft draft) {
    }
}
