/*
 * Connects SuggestAdapter item clicks to HoneySuggestCoverListFragment. Each clicked position
 * goes, with the fragment stored at creation, to the static access$7600.
 */
package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.honeyapp.gui.adapters.suggest.SuggestAdapter;

final class HoneySuggestCoverSelectListener implements SuggestAdapter.OnItemClickListener {

    private final HoneySuggestCoverListFragment fragment;

    /**
     * Private, so create is the only way to get one, and each call to create returns a new
     * listener.
     */
    private HoneySuggestCoverSelectListener(HoneySuggestCoverListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create an OnItemClickListener.
     *
     * @param fragment  the target fragment
     * @return OnItemClickListener
     */
    public static SuggestAdapter.OnItemClickListener create(HoneySuggestCoverListFragment fragment) {
        return new HoneySuggestCoverSelectListener(fragment);
    }

    @Override
    public void onItemClick(int position) {
        // The position is forwarded without any range check, so a stale or negative index reaches
        // access$7600 as is.
        HoneySuggestCoverListFragment.access$7600(fragment, position);
    }
}
