/*
 * Lists music entries of mixed kinds (recommended tracks, search results and other selectable
 * items) and turns taps into selection and load callbacks. getItemViewType picks the kind by the
 * item's class. onCreateViewHolder and onBindViewHolder use that type to choose layout and holder,
 * and every holder shares itemListener. On a pick, itemListener clears the old selected flag, sets
 * the new one, refreshes both rows and passes the item's id to MusicCallback. detach drops the
 * callback, so later taps only update the list.
 */
package com.talvetra.honeyapp.gui.clipstyle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.ICommonBean;
import com.talvetra.honeyapp.api.beans.MusicCommendParcelabeEntity;
import com.talvetra.honeyapp.api.beans.MusicSearchKeyword;
import com.talvetra.honeyapp.gui.fragments.MusicDialogFragment;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.music.MusicCommendViewHolder;
import com.talvetra.honeyapp.gui.music.MusicSearchViewHolder;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

public class MusicAdapter extends BaseRecyclerAdapter<ICommonBean> {

    public enum LoadState {
        NONE, WAIT, LOADING, LOADED, FAIL;
    }

    /**
     * Null after detach or if the constructor got null; every use checks for null first.
     */
    MusicCallback callback;

    public MusicAdapter(MusicCallback callback) {
        this.callback = callback;
    }

    public interface MusicCallback {
        void onMusicClick(String id);

        void onMusicSelected(String id, boolean isCommend);
    }

    /**
     * Implemented by itemListener: holders call onItemSelect when a row is picked and onItemLoad
     * when a track is requested.
     */
    public interface ItemActionListener {
        void onItemSelect(int position);

        void onItemLoad(int position);
    }

    private ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemSelect(int position) {

            // Defaults to 0, so when no item was flagged, row 0 is also refreshed. When several
            // were flagged, only the last one found is refreshed, though all are cleared.
            int selected = 0;
            if (getItemViewType(position) == 1) {
                // The scan starts at index 1 and casts each item to MusicCommendParcelabeEntity,
                // so every item after the first must be of that class or a ClassCastException is
                // thrown. Example: with item 3 flagged and item 5 tapped, item 3 is cleared, item
                // 5 is set, and rows 3 and 5 are refreshed.
                for (int i = 1; i < getItemCount(); i++) {
                    if (((MusicCommendParcelabeEntity) getItemAt(i)).getSelectd() == 1) {
                        selected = i;
                        ((MusicCommendParcelabeEntity) getItemAt(selected)).setSelectd(0);
                    }
                }
                ((MusicCommendParcelabeEntity) getItemAt(position)).setSelectd(1);
                notifyItemChanged(selected);
                notifyItemChanged(position);
                if (callback != null) {
                    callback.onMusicSelected(((MusicCommendParcelabeEntity) getItemAt(position)).getTrack_id(), true);
                }
            } else if (getItemViewType(position) == 2) {
                // Search results are scanned from index 0, so every item in the list must be a
                // search entry for these casts to hold.
                for (int i = 0; i < getItemCount(); i++) {
                    if (((MusicSearchKeyword.DataEntity.ListsEntity) getItemAt(i)).getSelectd() == 1) {
                        selected = i;
                        ((MusicSearchKeyword.DataEntity.ListsEntity) getItemAt(selected)).setSelectd(0);
                    }
                }
                ((MusicSearchKeyword.DataEntity.ListsEntity) getItemAt(position)).setSelectd(1);
                // Here the callback runs before the rows are refreshed, unlike the other two
                // branches.
                if (callback != null) {
                    callback.onMusicSelected(((MusicSearchKeyword.DataEntity.ListsEntity) getItemAt(position)).getId(), false);
                }
                notifyItemChanged(selected);
                notifyItemChanged(position);
            } else {
                // For type 100 items, any flag among the recommended tracks after index 0 is
                // cleared. The tapped item is cast to MusicDialogFragment.MusicSelectItem and
                // flagged, and the callback receives a null id.
                for (int i = 1; i < getItemCount(); i++) {
                    if (((MusicCommendParcelabeEntity) getItemAt(i)).getSelectd() == 1) {
                        selected = i;
                        ((MusicCommendParcelabeEntity) getItemAt(selected)).setSelectd(0);
                    }
                }
                ((MusicDialogFragment.MusicSelectItem) getItemAt(position)).setSelectd(1);
                notifyItemChanged(selected);
                notifyItemChanged(position);
                if (callback != null) {
                    callback.onMusicSelected(null, false);
                }

            }
        }

        @Override
        public void onItemLoad(int position) {

            // Marks the entry as loaded and asks the callback to fetch it by id; type 100 items
            // are only refreshed.
            if (getItemViewType(position) == 1) {
                ((MusicCommendParcelabeEntity) getItems().get(position)).setLoaded(1);
                if (callback != null) callback.onMusicClick(((MusicCommendParcelabeEntity) getItems().get(position)).getTrack_id());
            } else if (getItemViewType(position) == 2) {
                ((MusicSearchKeyword.DataEntity.ListsEntity) getItems().get(position)).setLoaded(1);
                if (callback != null) callback.onMusicClick(((MusicSearchKeyword.DataEntity.ListsEntity) getItems().get(position)).getId());
            }

            notifyItemChanged(position);
        }
    };


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh = null;
        View view;
        // Type 100 falls to the default case and reuses the recommended-track layout and holder,
        // which is why onBindViewHolder binds case 100 to MusicCommendViewHolder.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_listitem_music_commend, parent, false);
                vh = new MusicCommendViewHolder(view, itemListener);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_listitem_music_search, parent, false);
                vh = new MusicSearchViewHolder(view, itemListener);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_listitem_music_commend, parent, false);
                vh = new MusicCommendViewHolder(view, itemListener);
                break;

        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {

            case 1:
                ((MusicCommendViewHolder) holder).bind(getItemAt(position), position);
                break;
            case 2:
                ((MusicSearchViewHolder) holder).bind((MusicSearchKeyword.DataEntity.ListsEntity) getItemAt(position), position);
                break;
            case 100:
                ((MusicCommendViewHolder) holder).bind(getItemAt(position), position);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order; any item that is neither class maps to 100.
        if (getItemAt(position) instanceof MusicCommendParcelabeEntity) return 1;
        if (getItemAt(position) instanceof MusicSearchKeyword.DataEntity.ListsEntity) return 2;
        return 100;
    }

    public void detach() {
        // Later taps still move the selection on screen but reach no callback.
        this.callback = null;
    }
}
