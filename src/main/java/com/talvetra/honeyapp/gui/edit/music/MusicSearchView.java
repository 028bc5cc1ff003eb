/*
 * View contract for music search: in addition to BaseView2, it shows the list of search keyword
 * entries.
 */
package com.talvetra.honeyapp.gui.edit.music;

import com.talvetra.honeyapp.api.beans.MusicSearchKeyword;
import com.talvetra.honeyapp.base.BaseView2;

import java.util.List;

public interface MusicSearchView extends BaseView2 {

    void showSearchKeywords(List<MusicSearchKeyword.DataEntity.ListsEntity> searchKeywords);
}
