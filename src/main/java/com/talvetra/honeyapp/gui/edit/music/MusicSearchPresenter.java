/*
 * Presenter for the music search screen, typed to MusicSearchView and holding fields for search
 * keywords and a recommendation index.
 */
package com.talvetra.honeyapp.gui.edit.music;

import com.talvetra.honeyapp.api.beans.MusicRecommendIndex;
import com.talvetra.honeyapp.api.beans.MusicSearchKeyword;
import com.talvetra.honeyapp.base.BasePresenter;

public class MusicSearchPresenter extends BasePresenter<MusicSearchView> {

    MusicSearchKeyword searchKeywords;
    MusicRecommendIndex recommendIndex;

    public void search(String key) {

    }
}
