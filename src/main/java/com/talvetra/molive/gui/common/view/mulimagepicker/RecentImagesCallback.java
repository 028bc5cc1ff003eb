/*
 * Receives the recent-image list, or null, on the loader's background thread.
 */
package com.talvetra.molive.gui.common.view.mulimagepicker;

import java.util.List;

public interface RecentImagesCallback {
	
	public void onRecentImages(List<PhotoItem> list);
	
}
