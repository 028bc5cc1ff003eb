/*
 * Binds one music search result to a row: cover image from its URL, title, artist and a download
 * status. The status is selected, loaded, or loaded because the local music table has the track
 * id, and nothing otherwise. A tap selects an available track through the adapter's
 * ItemActionListener, is ignored while the status view is waiting or loading, or starts a
 * MusicManager.downloadTrack whose callbacks update the status view and report onItemLoad on
 * success. boundBean holds the item from the latest bind, so callbacks for an item the holder no
 * longer shows return early.
 */
package com.talvetra.honeyapp.gui.music;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.MusicSearchKeyword;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.bean.MusicBean;
import com.talvetra.honeyapp.gui.clipstyle.MusicAdapter;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.views.HoneyMusicItemStatusView;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.honeyapp.task.MusicManager;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;

import java.io.File;

public class MusicSearchViewHolder extends BaseViewHolder<MusicSearchKeyword.DataEntity.ListsEntity> {

    FrameLayout itemLayout;
    HoneyMusicItemStatusView statusView;
    MoliveImageView coverImage;
    EmoteTextView titleText;
    EmoteTextView artistText;
    MusicAdapter.ItemActionListener notifyItem;
    /**
     * Compared by identity in every download callback to detect that the holder was rebound.
     */
    private MusicSearchKeyword.DataEntity.ListsEntity boundBean;

    public MusicSearchViewHolder(View itemView, MusicAdapter.ItemActionListener notifyItem) {
        super(itemView);
        itemLayout = (FrameLayout) itemView.findViewById(R.id.item_layout);
        statusView = (HoneyMusicItemStatusView) itemView.findViewById(R.id.item_status);
        coverImage = (MoliveImageView) itemView.findViewById(R.id.item_image);
        titleText = (EmoteTextView) itemView.findViewById(R.id.item_name);
        artistText = (EmoteTextView) itemView.findViewById(R.id.item_name_s);
        this.notifyItem = notifyItem;
    }

    @Override
    public void bind(final MusicSearchKeyword.DataEntity.ListsEntity entity, final int position) {
        // Set before the click handler exists, so a rebind always replaces the item that callbacks
        // check against.
        boundBean = entity;
        coverImage.setImageURI(Uri.parse(entity.getCover()));
        titleText.setText(entity.getTitle());
        artistText.setText(entity.getArtist());
        // The selected flag wins over the loaded flag, and the database lookup is made only when
        // both are unset.
        if (entity.getSelectd() > 0) {
            statusView.showSelected();
        } else if (entity.getLoaded() > 0) {
            statusView.showLoaded();
        } else {
            MusicBean bean = DBHelperFactory.getMusicTable().getMusicBeanById(entity.getId());
            if (bean != null) {
                statusView.showLoaded();
            } else {
                statusView.hideAll();
            }
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loaded flag gives an immediate selection; otherwise the database is checked
                // at the tap.
                if (entity.getLoaded() > 0) {
                    notifyItem.onItemSelect(position);
                } else if (statusView.status == MusicAdapter.LoadState.LOADING || statusView.status == MusicAdapter.LoadState.WAIT) {
                    return;
                } else {
                    MusicBean musicBean = DBHelperFactory.getMusicTable().getMusicBeanById(entity.getId());
                    if (musicBean != null) {
                        notifyItem.onItemSelect(position);
                    } else {
                        // The status changes to waiting only in onStart, to loading in onProgress,
                        // and to failed on error, cancel or fail, while the row still shows entity.
                        MusicManager.getInstance().downloadTrack(entity, new MusicManager.MusicDownloadCallback() {
                            @Override
                            public void onStart() {
                                // The holder shows a different result now, so the row is left
                                // alone.
                                if (boundBean != entity) {
                                    return;
                                }
                                // The status calls in these callbacks are not wrapped in try
                                // blocks, so their exceptions reach whatever invokes the callback.
                                statusView.showWaiting();
                            }

                            @Override
                            public void onProgress(float progress) {
                                if (boundBean != entity) {
                                    return;
                                }
                                statusView.setLoading(progress);
                            }

                            @Override
                            public void onSuccess(File file) {
                                if (boundBean != entity) {
                                    return;
                                }
                                try {
                                    // The position captured at bind time is passed on, and any
                                    // exception is sent to EventReporter.
                                    notifyItem.onItemLoad(position);
                                } catch (Exception e) {
                                    EventReporter.getInstance().reportError(e);
                                }
                            }

                            @Override
                            public void onError() {
                                if (boundBean != entity) {
                                    return;
                                }
                                statusView.showFailed();
                            }

                            @Override
                            public void onCancel() {
                                if (boundBean != entity) {
                                    return;
                                }
                                statusView.showFailed();
                            }

                            @Override
                            public void onFail() {
                                if (boundBean != entity) {
                                    return;
                                }
                                statusView.showFailed();
                            }
                        });
                    }
                }
            }
        });
    }
}
