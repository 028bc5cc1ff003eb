/*
 * Passes a finished EditProject back to the caller.
 */
package com.talvetra.honeyapp.media.filter;

import com.talvetra.moment.mediautils.model.EditProject;

public interface MediaResultCallback {

    void onMediaResult(EditProject editProject);

}
