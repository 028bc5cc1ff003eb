/*
 * Declares the screen callbacks ContactsPresenter uses to deliver upload, match, search and
 * recommendation outcomes, plus getLiftHolder, whose result every request is bound to.
 */
package com.talvetra.honeyapp.gui.contacts;

import com.talvetra.honeyapp.api.beans.UserSearchIndex;
import com.talvetra.honeyapp.base.BaseView2;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.holder.contact.ContactItem;

import java.util.List;

public interface ContactsView extends BaseView2 {

    void uploadContactsFail();

    void matchContactsSuccess(List<ContactItem> list);

    void matchContactsFail();

    /**
     * Receives a first search page, after the offset has been reset; later pages of the same
     * search arrive through onLoadMoreSuccess.
     */
    void onSearchSuccess(List<UserSearchIndex.DataEntity.ListsEntity> list);

    void onLoadMoreSuccess(List<UserSearchIndex.DataEntity.ListsEntity> list);

    void onLoadRecommendListSuccess(List<UserSearchIndex.DataEntity.ListsEntity> list);

    void onLoadRecommendListFailed();

    LifeHolderOwner getLiftHolder();
}
