/*
 * Shows the video's segments as a list, where each row holds one segment's url, text and font type
 * as a LabelInfo. setSegments builds the rows from the clips and fills text and font type from the
 * cached per-segment pairs, matched by index. Tapping a row asks the parent HoneySubtitlesFragment
 * to open the segment editor. refreshSegmentText writes edited text back into one row and redraws
 * it, and getSegments returns the adapter's list.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.invite.list.ContactListAdapter;
import com.talvetra.honeyapp.gui.invite.list.ItemListener;
import com.talvetra.honeyapp.gui.views.edit.model.LabelInfo;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

import java.util.ArrayList;
import java.util.List;

public class HoneySegmentSubtitlesFragment extends BaseHoneyLifeHoldFragment implements ItemListener {
    private MoliveRecyclerView recyclerView;
    private ContactListAdapter adapter;
    @Override
    protected int getLayoutId() {
        return R.layout.honey_segment_subtitles_fragment_layout;
    }

    @Override
    protected void setupViews(View contentView) {
        recyclerView = (MoliveRecyclerView) contentView.findViewById(R.id.segment_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContactListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    public void onItemAction(int position, String tag) {
        // The tag is parsed as the new font type, so a non-numeric tag throws
        // NumberFormatException; a position outside the list is ignored.
        if (adapter != null) {
            if (position >= 0 && position < adapter.getItems().size()) {
                adapter.getItemAt(position).setFontType(Integer.parseInt(tag));
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The row view is expected to be a TextView whose tag holds the row's font type as an
        // Integer. Its shown text and that type are passed to the parent along with the position.
        String content = ((TextView) view).getText().toString();
        int fontType = (Integer) view.getTag();
        HoneySubtitlesFragment parent = (HoneySubtitlesFragment) getActivity().getSupportFragmentManager().findFragmentByTag(HoneySubtitlesFragment.class.getSimpleName());
        parent.showSegmentEditor(position, content, fontType);
    }

    public void setSegments(List<VideoClip> clips, HoneySubtitlesFragment.SubtitleState cache) {
        List<LabelInfo> data = new ArrayList<>();
        for (int index = 0; index < clips.size(); index++) {
            LabelInfo info = new LabelInfo();
            info.setUrl(clips.get(index).getVideoPath());
            // Cached pairs are matched to clips by position. With 3 clips and 2 cached pairs, rows
            // 0 and 1 get the cached text and type, while row 2 keeps only its url. A null pair
            // also leaves its row without text.
            if (cache.getSegmentData() != null && cache.getSegmentData().size() > 0 && index < cache.getSegmentData().size()) {
                Pair<Integer, String> pair = cache.getSegmentData().get(index);
                if (pair != null) {
                    info.setText(pair.second);
                    info.setFontType(pair.first);
                }
            }
            data.add(info);
        }
        if (adapter != null) {
            adapter.setData(data);
        }
    }

    public void refreshSegmentText(int index, String text) {
        if (adapter != null) {
            // Only the changed row is redrawn, and indices outside the list are ignored.
            if (index >= 0 && index < adapter.getItems().size()) {
                adapter.getItemAt(index).setText(text);
                adapter.notifyItemChanged(index);
            }
        }
    }

    public List<LabelInfo> getSegments() {
        if (adapter != null) {
            return adapter.getDataList();
        } else {
            return null;
        }
    }

}
