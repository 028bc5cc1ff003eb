/*
 * Wraps a FragTextEditView that edits the text of one video segment. loadSegment hands the
 * segment's url, text, position and font type to the view. Each text change is forwarded, with the
 * view's index, to the HoneySubtitlesFragment found in the activity's fragment manager under its
 * simple class name.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.views.FragTextEditView;

public class HoneySegmentEditFragment extends BaseHoneyLifeHoldFragment {
    FragTextEditView editView;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_segment_edit_fragment_layout;
    }

    @Override
    protected void setupViews(View contentView) {
        editView = (FragTextEditView) contentView.findViewById(R.id.edit_frag_view);
    }

    public void loadSegment(String url, String text, int position, int fontType) {
        editView.showText(url, text, position, fontType);
    }

    @Override
    protected void initViews() {
        // The parent is looked up on every change, so it must be registered under that tag by the
        // time the user types.
        editView.setCallBack(new FragTextEditView.Callback() {
            @Override
            public void onTextChanged(String text) {
                int index = editView.getIndex();
                HoneySubtitlesFragment parent = (HoneySubtitlesFragment) getActivity().getSupportFragmentManager().findFragmentByTag(HoneySubtitlesFragment.class.getSimpleName());
                parent.showSegmentText(index, text);
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void doLoadMore() {

    }


}
