/*
 * Callback that receives the list of album buckets once they are loaded.
 */
package com.talvetra.molive.gui.common.view.mulimagepicker;

import java.util.List;

public interface OnBucketsLoadedListener {
    public void onBucketsLoaded(List<ImageBucketInfo> infos);
}
