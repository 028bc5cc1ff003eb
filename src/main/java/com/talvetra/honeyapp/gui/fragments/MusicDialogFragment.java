/*
 * Shows a full-screen picker where the user chooses background music from a recommended list or
 * from keyword search results, and reports the choice through MusicChangeCallBack. refreshList
 * rebuilds the one list the adapter shows. In normal mode that list is a leading "no music"
 * MusicSelectItem followed by the shared recommendList. In search mode it is the results of the
 * last successful MusicSearchKeywordRequest. Picking a row sets selectionMade, dismisses the
 * dialog and reports the pick. Dismissing without a pick reports originalMusic back, and each show
 * call resets selectionMade. setSelectedMusic calls the presenter when recommendList is empty, so
 * setMusicPresenter must come first.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.emptylistview.EmptySearchView;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.MusicSearchKeywordRequest;
import com.talvetra.honeyapp.api.beans.ICommonBean;
import com.talvetra.honeyapp.api.beans.MusicCommendParcelabeEntity;
import com.talvetra.honeyapp.api.beans.MusicSearchKeyword;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.bean.MusicBean;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.clipstyle.MusicAdapter;
import com.talvetra.honeyapp.gui.edit.music.MusicPickerPresenter;
import com.talvetra.honeyapp.task.MusicManager;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;
import com.talvetra.molive.gui.common.view.edittext.ClearableEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicDialogFragment extends BaseDialogLifeHoldFragment {

    EditText searchEditText;
    ImageView closeButton;
    MoliveRecyclerView musicList;
    private MusicPickerPresenter presenter;
    MusicAdapter musicAdapter;

    private final String fragmentName = "MusicDialogFragment";

    /**
     * Holds a copy of the last search's entries; setSearchResults replaces its whole content.
     */
    List<MusicSearchKeyword.DataEntity.ListsEntity> searchResults = new ArrayList<>();
    /**
     * The adapter always receives this same list object; refreshList clears and refills it in
     * place rather than creating a new list.
     */
    List<ICommonBean> listItems = new ArrayList<>();

    /**
     * Static, so every instance shares it. A non-empty list makes setSelectedMusic skip asking the
     * presenter for recommendations.
     */
    static final ArrayList<MusicCommendParcelabeEntity> recommendList = new ArrayList<>();
    boolean searchMode = false;
    String keyword = null;

    /**
     * selectedMusic is the current choice; originalMusic is the choice the caller passed in, and
     * it is what gets reported back when the dialog is closed without a pick.
     */
    MusicBean selectedMusic = null;
    MusicBean originalMusic = null;
    private MusicChangeCallBack changeCallBack;
    /**
     * Tells onDismiss whether the dialog closed through a pick or a cancel; both show overloads
     * reset it.
     */
    private boolean selectionMade = false;

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, for the theme to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.HoneyFullDialogFragmentStyle);
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.honey_fragment_music, null);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // initViews must run before dispatchResume, because dispatchResume attaches listeners to
        // the views that initViews looks up.
        initViews(view);
        dispatchResume();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This is the cancel path: it reports originalMusic with isUserSelected false and source
        // 2, so the caller can restore what it had.
        if (!selectionMade && changeCallBack != null) {
            // 没有歌曲手动取消
            changeCallBack.onMusicChanged(originalMusic, false, 2, false);
        }
        if (musicAdapter != null) {
            musicAdapter.detach();
        }
        MusicManager.warmUp();
    }

    private void initViews(View view) {
        searchEditText = (ClearableEditText) view.findViewById(R.id.search_edittext);
        searchEditText.setHint(getResources().getString(R.string.honey_music_search_hint));
        searchEditText.setVisibility(View.VISIBLE);
        closeButton = (ImageView) view.findViewById(R.id.close_music_btn);

        musicList = (MoliveRecyclerView) view.findViewById(R.id.music_list);
        musicList.setLayoutManager(new LinearLayoutManager(getContext()));
        musicList.setEmptyView(new EmptySearchView(getActivity()));
        musicList.setAutoShowEmptyView(true);

        musicAdapter = new MusicAdapter(new MusicAdapter.MusicCallback() {
            @Override
            public void onMusicClick(String trackId) {
            }

            @Override
            public void onMusicSelected(String trackId, boolean isRecommend) {
                // An empty or null trackId stands for the "no music" row, which gives a null
                // selection. If the database lookup throws, selectedMusic keeps its previous
                // value.
                if (trackId != null && !trackId.isEmpty()) {
                    try {
                        selectedMusic = DBHelperFactory.getMusicTable().getMusicBeanById(trackId);
                    } catch (Exception e) {
                    }
                } else {
                    selectedMusic = null;
                }
                // The flag is set before dismiss() so that onDismiss, which reads it, does not
                // also report a cancellation.
                selectionMade = true;
                dismiss();
                if (changeCallBack != null) {
                    // The isRecommend flag from the adapter is passed into the isDefault
                    // parameter.
                    changeCallBack.onMusicChanged(selectedMusic, true, 2, isRecommend);
                }
            }
        });
        musicList.setAdapter(musicAdapter);
        refreshList(false);
        musicAdapter.setData(listItems);
    }

    /**
     * Rebuilds listItems for the requested mode. For example, with selectedMusic null and three
     * recommendations, the list holds four entries and the first has selectd 1, which marks "no
     * music" as chosen.
     */
    private void refreshList(boolean isSearch) {
        searchMode = isSearch;
        MusicManager.warmUp();
        if (!searchMode) {
            // Leaving search mode hides the keyboard that the search field opened.
            DeviceInfoUtil.hideKeyboardOfFragment(this);
            listItems.clear();
            MusicSelectItem disableMusicBean = new MusicSelectItem();
            if (selectedMusic == null) {
                disableMusicBean.setSelectd(1);
            } else {
                disableMusicBean.setSelectd(0);
            }
            listItems.add(disableMusicBean);
            listItems.addAll(recommendList);
        } else {
            listItems.clear();
            // An empty searchResults leaves the list empty, and the recycler view then shows its
            // empty search view automatically.
            listItems.addAll(searchResults);
        }
        musicAdapter.setData(listItems);
    }

    /**
     * A list row with only a selection flag; refreshList sets it to 1 when nothing is selected and
     * to 0 otherwise.
     */
    public static class MusicSelectItem implements ICommonBean {
        private int selectd;

        public int getSelectd() {
            return selectd;
        }

        public void setSelectd(int selectd) {
            this.selectd = selectd;
        }

    }

    //==============================================================================================
    //
    //    UI EVENTS
    //
    //==============================================================================================

    private void dispatchResume() {
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });
        // A search runs on the editor action rather than on every keystroke. Clearing the text and
        // pressing the action returns to the recommend list. Returning false leaves the event
        // unconsumed.
        searchEditText.setOnEditorActionListener((v, actionId, keyEvent) -> {
            keyword = searchEditText.getText().toString();
            searchMode = !keyword.isEmpty();
            if (keyword.isEmpty()) {
                refreshList(false);
            } else {
                searchMusic(keyword);
            }
            return false;
        });
        closeButton.setOnClickListener(v -> dismiss());
    }

    //==============================================================================================
    //
    //    BUSINESS METHODS
    //
    //==============================================================================================

    public void searchMusic(String keyword) {
        // An empty keyword sends no request.
        if (!TextUtils.isEmpty(keyword)) {
            new MusicSearchKeywordRequest(keyword).holdBy(this).postTailSafe(new ApiCallback<MusicSearchKeyword>() {
                @Override
                public void onSuccess(MusicSearchKeyword bean) {
                    super.onSuccess(bean);
                    // A response with no data leaves both the stored results and the visible list
                    // as they were.
                    if (bean == null || bean.getData() == null) {
                        return;
                    }
                    // A null or empty result list is stored as an empty list, so the empty view
                    // appears instead of stale results.
                    if (bean.getData().getLists() == null || bean.getData().getLists().size() == 0) {
                        List<MusicSearchKeyword.DataEntity.ListsEntity> results = new ArrayList<>();
                        setSearchResults(results);
                    } else {
                        setSearchResults(bean.getData().getLists());
                    }
                    // If the user cleared the field while the request was running, the results are
                    // stored but the recommend list stays on screen.
                    if (searchEditText.getText().length() > 0) {
                        refreshList(true);
                    }
                }
            });
        }
    }

    public void setMusicPresenter(MusicPickerPresenter musicPresenter) {
        this.presenter = musicPresenter;
    }

    /**
     * Replaces the shared recommend list. The first entry with selectd above zero sets both
     * selectedMusic and originalMusic through a database lookup; if no entry is marked, both keep
     * their earlier values.
     */
    public void setRecommendList(ArrayList<MusicCommendParcelabeEntity> list) {
        recommendList.clear();
        recommendList.addAll(list);
        for (MusicCommendParcelabeEntity musicBean : list) {
            if (musicBean.getSelectd() > 0) {
                String trackId = musicBean.getTrack_id();
                selectedMusic = DBHelperFactory.getMusicTable().getMusicBeanById(trackId);
                originalMusic = selectedMusic;
                break;
            }
        }
    }

    /**
     * Records the caller's music as both current and original. If no recommendations are cached,
     * it fetches them through the presenter, which must already be set.
     */
    public void setSelectedMusic(MusicBean music) {
        selectedMusic = music;
        originalMusic = music;
        if (recommendList.isEmpty()) {
            presenter.recommendMusic("3,4", "5,4", new MusicPickerPresenter.MusicListener() {

                @Override
                public void onDownloaded(File zipFile) {
                }

                @Override
                public void onRequestStart(MusicPickerPresenter.RequestHolder musicRequest, RequestType requestType) {
                    // Only the start of a MUSIC_DOWNLOAD request is used here: it copies the
                    // presenter's list and cancels the request. The visible list is rebuilt only
                    // outside search mode, so search results stay on screen.
                    if (requestType == RequestType.MUSIC_DOWNLOAD) {
                        recommendList.clear();
                        recommendList.addAll(presenter.getMusicList());
                        musicRequest.cancel();
                        if(!searchMode){
                            refreshList(false);
                            musicAdapter.setData(listItems);
                        }
                    }
                }

                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onRequestFailed(RequestType requestType) {
                }

                @Override
                public void onRequestFinished(RequestType requestType) {
                }
            });
        }
    }

    public void setMusicChangeCallBack(MusicChangeCallBack musicChangeCallBack) {
        changeCallBack = musicChangeCallBack;
    }


    /**
     * In this class actionSource is always 2, and isDefault carries isRecommend on a pick and
     * false on a cancel.
     */
    public interface MusicChangeCallBack {
        void onMusicChanged(MusicBean musicBean, boolean isUserSelected, int actionSource, boolean isDefault);
    }

    //==============================================================================================
    //
    //    CLASS METHODS
    //
    //==============================================================================================

    private void setSearchResults(List<MusicSearchKeyword.DataEntity.ListsEntity> searchResults) {
        // Copies the entries into the field's own list, so the field stays the single list that
        // refreshList reads.
        this.searchResults.clear();
        this.searchResults.addAll(searchResults);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the dialog closes, whatever the reason for closing.
        DeviceInfoUtil.hideKeyboardOfFragment(this);
        super.dismiss();
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is reset only after super.show returns; if show throws, the exception is caught
        // and the flag keeps its old value.
        try {
            super.show(manager, tag);
            selectionMade = false;
        } catch (Exception e) {
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Unlike the other overload, this resets the flag before showing, and it returns -1 in
        // place of a back stack id when show throws.
        try {
            selectionMade = false;
            return super.show(transaction, tag);
        } catch (Exception e) {
            return -1;
        }

    }

}
