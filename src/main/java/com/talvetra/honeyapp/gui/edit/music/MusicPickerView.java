/*
 * Contract for the music picker screen. It shows the recommended list and the chosen music path,
 * exposes the player the presenter adjusts, and receives signals for download start, download end
 * and request errors.
 */
package com.talvetra.honeyapp.gui.edit.music;

import com.talvetra.honeyapp.api.beans.MusicRecommendIndex;
import com.talvetra.honeyapp.base.BaseView;
import com.talvetra.honeyapp.media.VideoDraft;

import java.util.List;

public interface MusicPickerView extends BaseView {

    void showRecommendList(List<MusicRecommendIndex.DataEntity.ListsEntity> recommendList);

    void showMusicName(String absolutePath);

    VideoDraft getPlayer();

    void onDownloadStart();

    void onDownloadEnd();

    void onRequestError();
}
