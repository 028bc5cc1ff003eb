/*
 * Screen contract for the POI presenter: it supplies the media editor the presenter reads clips
 * and models from, and displays poster lists.
 */
package com.talvetra.honeyapp.gui.poi;

import com.talvetra.honeyapp.api.beans.ConfigPosterLists;
import com.talvetra.honeyapp.mvp.BaseView;
import com.talvetra.honeyapp.media.VideoDraft;

import java.util.List;

public interface PoiView extends BaseView {

    VideoDraft getMediaEditor();

    void showPosterLists(List<ConfigPosterLists.DataBean.ListsBean> posterLists);

}
