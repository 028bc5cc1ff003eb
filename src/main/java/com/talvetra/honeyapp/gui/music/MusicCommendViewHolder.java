/*
 * Binds a row of the recommended music list. The row holds either a recommended track or a
 * placeholder item that stands for using no music. For a track, the status view shows selected,
 * loaded or nothing, based on the entity's flags and then on whether the local music table already
 * has the track id. A tap on an available track reports a selection through the adapter's
 * ItemActionListener. A tap on a missing track starts a MusicManager download, whose callbacks
 * drive the status view and report onItemLoad on success. boundBean remembers the item currently
 * bound, so callbacks that arrive after the holder has been reused for another item leave the row
 * untouched. The placeholder row shows a string resource and reports a selection on every tap.
 */
package com.talvetra.honeyapp.gui.music;

import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.ICommonBean;
import com.talvetra.honeyapp.api.beans.MusicCommendParcelabeEntity;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.bean.MusicBean;
import com.talvetra.honeyapp.gui.clipstyle.MusicAdapter;
import com.talvetra.honeyapp.gui.fragments.MusicDialogFragment;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.views.HoneyMusicItemStatusView;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.honeyapp.task.MusicManager;
import com.talvetra.molive.gui.common.view.EmoteTextView;

import java.io.File;

public class MusicCommendViewHolder extends BaseViewHolder<ICommonBean> {

    FrameLayout itemLayout;
    HoneyMusicItemStatusView statusView;
    EmoteTextView nameText;
    MusicAdapter.ItemActionListener notifyItem;
    /**
     * The bean from the latest bind. Download callbacks compare it by identity with the entity
     * they were started for.
     */
    private ICommonBean boundBean;

    public MusicCommendViewHolder(View itemView, MusicAdapter.ItemActionListener notifyItem) {
        super(itemView);
        itemLayout = (FrameLayout) itemView.findViewById(R.id.item_layout);
        statusView = (HoneyMusicItemStatusView) itemView.findViewById(R.id.item_status);
        nameText = (EmoteTextView) itemView.findViewById(R.id.item_name);
        this.notifyItem = notifyItem;
    }

    @Override
    public void bind(final ICommonBean musicEntity, final int position) {
        // Recorded first, so that rebinding a reused holder makes callbacks from the previous
        // item's download return early.
        boundBean = musicEntity;
        final MusicCommendParcelabeEntity entity;
        final MusicDialogFragment.MusicSelectItem disableEntity;
        // Every bean that is not a MusicCommendParcelabeEntity is treated as the placeholder item.
        if(musicEntity instanceof MusicCommendParcelabeEntity){
            entity = (MusicCommendParcelabeEntity)musicEntity;
            disableEntity = null;
        }else{
            disableEntity =  (MusicDialogFragment.MusicSelectItem)musicEntity;
            entity = null;
        }

        if(entity!=null){
            nameText.setText(entity.getTrack_name());
            // The selected state wins over the loaded flag. The database lookup is used only when
            // neither flag is set, so a track that was downloaded earlier still shows as loaded.
            if (entity.getSelectd() > 0) {
                statusView.showSelected();
            } else if (entity.getLoaded() > 0) {
                statusView.showLoaded();
            } else {
                MusicBean bean = DBHelperFactory.getMusicTable().getMusicBeanById(entity.getTrack_id());
                if (bean != null) {
                    statusView.showLoaded();
                } else {
                    statusView.hideAll();
                }
            }
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loaded flag allows an immediate selection. Without the flag, the
                    // database is checked at the tap, before anything is downloaded.
                    if (entity.getLoaded() > 0) {
                        notifyItem.onItemSelect(position);
                    } else if (statusView.status == MusicAdapter.LoadState.LOADING || statusView.status == MusicAdapter.LoadState.WAIT) {
                        return;
                    } else {
                        MusicBean musicBean = DBHelperFactory.getMusicTable().getMusicBeanById(entity.getTrack_id());
                        if (musicBean != null) {
                            notifyItem.onItemSelect(position);
                        } else {
                            // The waiting state is shown at once, before MusicManager calls
                            // onStart.
                            statusView.showWaiting();
                            MusicManager.getInstance().downloadRecommend(entity, new MusicManager.MusicDownloadCallback() {
                                @Override
                                public void onStart() {
                                    // The holder now shows a different item, so this callback must
                                    // not touch the row.
                                    if (boundBean != entity) {
                                        return;
                                    }
                                    // Exceptions thrown by the status view are dropped, so they do
                                    // not reach the download code.
                                    try {
                                        statusView.showWaiting();
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onProgress(float progress) {
                                    if (boundBean != entity) {
                                        return;
                                    }
                                    try {
                                        statusView.setLoading(progress);
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onSuccess(File file) {
                                    if (boundBean != entity) {
                                        return;
                                    }
                                    try {
                                        // Success does not change the status view here. It hands
                                        // the position captured at bind time to the listener, and
                                        // any exception is sent to EventReporter.
                                        notifyItem.onItemLoad(position);
                                    } catch (Exception e) {
                                        EventReporter.getInstance().reportError(e);
                                    }
                                }

                                // Error, cancel and fail all end the same way, with the failed
                                // state on the row.
                                @Override
                                public void onError() {
                                    if (boundBean != entity) {
                                        return;
                                    }
                                    try {
                                        statusView.showFailed();
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (boundBean != entity) {
                                        return;
                                    }
                                    try {
                                        statusView.showFailed();
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onFail() {
                                    if (boundBean != entity) {
                                        return;
                                    }
                                    try {
                                        statusView.showFailed();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }else{
            // The placeholder has no title of its own, so a fixed string resource names it.
            nameText.setText(DeviceInfoUtil.getStringRes(R.string.honey_music_not_use));
            if (disableEntity.getSelectd() > 0) {
                statusView.showSelected();
            } else {
                statusView.hideAll();
            }
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The placeholder needs no download, so every tap is reported as a selection.
                    notifyItem.onItemSelect(position);
                }
            });
        }
    }
}
