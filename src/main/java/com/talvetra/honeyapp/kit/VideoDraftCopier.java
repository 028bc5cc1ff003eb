package com.talvetra.honeyapp.kit;

import com.talvetra.honeyapp.foundation.util.GsonHelper;
import com.talvetra.honeyapp.media.VideoDraft;

/**
 * A deep copy of a draft, made through its JSON form.
 */
public class VideoDraftCopier {

    public static VideoDraft copy(VideoDraft draft) {
        return GsonHelper.getInstance().fromJson(GsonHelper.getInstance().toJson(draft), VideoDraft.class);
    }
}
