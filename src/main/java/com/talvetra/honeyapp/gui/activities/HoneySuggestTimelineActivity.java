/*
 * Builds the suggest timeline's fragment from the launching intent. The array under
 * SUGGEST_VIDEO_INFO_LIST is copied, entry by entry, into a list of ListsEntity. That list goes to
 * a new NewTimelineSuggestFragment, together with position and canLoadMore. The other overrides
 * give the container and layout ids and leave events, data loading and load-more empty.
 */
package com.talvetra.honeyapp.gui.activities;

import com.talvetra.framework.base.FieldAnnotation;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.HomeDiscoverIndex;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.fragments.NewTimelineSuggestFragment;
import com.talvetra.honeyapp.router.UrlRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the suggested videos one after another, from the one tapped in the suggest grid.
 */
public class HoneySuggestTimelineActivity extends BaseTimelineActivity {

    /**
     * This class never assigns position or canLoadMore. They are read only when the fragment is
     * created, so they must be set before onCreateTimeLineFragment runs.
     */
    @FieldAnnotation(name = "KEY_SUGGEST_VIDEO_POSITION")
    int position;
    @FieldAnnotation(name = "KEY_SUGGEST_CAN_LOAD_MORE")
    boolean canLoadMore;

    @Override
    protected BaseHoneyLifeHoldFragment onCreateTimeLineFragment() {
        List<HomeDiscoverIndex.DataEntity.ListsEntity> list = new ArrayList<>();
        // An absent extra gives null, which ends up as an empty list. A present extra must be an
        // Object[] of ListsEntity, or one of the casts throws ClassCastException.
        Object[] items = (Object[]) getIntent().getSerializableExtra(UrlRouter.RouterParams.SUGGEST_VIDEO_INFO_LIST);
        if (items != null) {
            for (Object item : items) {
                list.add((HomeDiscoverIndex.DataEntity.ListsEntity) item);
            }
        }
        NewTimelineSuggestFragment fragment = new NewTimelineSuggestFragment();
        fragment.setSuggestData(list, position, canLoadMore);
        return fragment;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.timeline_fragment_container;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_suggest_timeline;
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void doLoadMore() {
    }
}
