/*
 * Shows a two-page grid of POI overlay styles in an editor panel and writes the chosen style into
 * the current clip's PoiDisplayInfo. Each time the panel opens, showPushBar calls bindData.
 * bindData fetches the clip's info from PoiPresenter, reads three feature flags, maps the stored
 * poi type to a page and cell, and builds the pages lazily. Item clicks change the shared
 * selection at once and report it to the host activity, which must be a VideoControllerActivity
 * implementing POIDialogFragment.OnPoiDisplayChangedListener. Cancel and back write back the type
 * captured at bind time, while confirm keeps what the clicks set.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.ConfigPosterLists;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;
import com.talvetra.honeyapp.gui.poi.PoiPresenter;
import com.talvetra.honeyapp.gui.poi.PoiPresenter.PoiDisplayInfo;
import com.talvetra.honeyapp.gui.poi.PoiView;
import com.talvetra.honeyapp.gui.views.edit.controller.EditController;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.filter.a.PoiInfo;
import com.talvetra.molive.gui.common.adapter.ViewListPagerAdapter;
import com.talvetra.moment.mediautils.model.EditProject;

import java.util.ArrayList;
import java.util.List;

/**
 * The POI panel of the editor: picks the overlay style (poi type) for the clips and opens the
 * place list; the POI data of each clip comes from its PoiPresenter.
 */
public class PoiTypeFragment extends AbsVideoEditPreviewFragment implements PoiView {

    /**
     * Grid columns per page; with six items, a page fills two rows of three.
     */
    public static final int COLUMN_COUNT = 3;

    /**
     * Offset between a page-1 cell position and its poi type: cell 2 of page 1 is type 8.
     */
    public static final int PAGE_SIZE = 6;
    private static final int ITEMS_PER_PAGE = 6;

    /**
     * Total style cells; bindData derives pageCount from this and ITEMS_PER_PAGE, 12 / 6 = 2 with
     * no remainder.
     */
    public static final int MAX_ITEMS = 12;

    public static final int PAGE_COUNT = 2;
    private TextView btnCancel;
    private TextView btnConfirm;
    private TextView titleView;
    private ViewPager viewPager;
    private LinearLayout roundsLayout;
    /**
     * Set in bindData; the pager's count and the dot row both follow it.
     */
    private int pageCount;
    private PoiTypePagerAdapter pagerAdapter;

    /**
     * Feature flags refreshed in bindData; isItemEnabled greys out page-1 styles whose flag is
     * false.
     */
    private boolean normalEnabled = false;
    private boolean specialEnabled = false;
    private boolean extraEnabled = false;

    /**
     * Pages are created once and reused on later binds; the pager adapter holds this same list.
     */
    private ArrayList<MoliveRecyclerView> pages = new ArrayList<>();
    /**
     * Shared, mutable POI state of the current clip; item clicks edit it directly, so the activity
     * sees changes before confirm.
     */
    private PoiDisplayInfo selection;
    /**
     * Poi type captured when the panel was bound, -1 for none; cancel writes it back into
     * selection.
     */
    private int selectedIndex;
    private EditController blockProvider;
    private final PoiPresenter poiPresenter = new PoiPresenter();
    /** SCALE_SIXTEEN_TO_NINE or SCALE_NINE_TO_SIXTEEN of the activity, by the video's shape. */
    private int scaleType;

    @Override
    protected int getLayoutId() {
        return R.layout.function_poi_type_layout;
    }

    @Override
    protected void setupViews(View mEditor) {
        btnCancel = (TextView) findViewById(R.id.btn_cancel_poi_type);
        btnConfirm = (TextView) findViewById(R.id.btn_confirm_poi_type);
        titleView = (TextView) findViewById(R.id.tv_title_poi_type);
        viewPager = (ViewPager) findViewById(R.id.vp_poi_type);
        roundsLayout = (LinearLayout) findViewById(R.id.rounds_poi_type);
        // Confirm keeps the edits the clicks already applied; cancel passes false so hidePushBar
        // restores the type captured in bindData.
        btnConfirm.setOnClickListener(v -> hidePushBar(true));
        btnCancel.setOnClickListener(v -> hidePushBar(false));
        // The adapter starts with the still empty pages list; bindData adds the pages and hands
        // the list in again.
        pagerAdapter = new PoiTypePagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        poiPresenter.attachView(this);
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

    /** Reads the speed, altitude and weather that the clips of the edit model recorded. */
    public void setEffectModel(EditProject model) {
        poiPresenter.loadGpsWeather(model);
    }

    /** Loads the places near each clip of the draft. */
    public void refresh() {
        poiPresenter.loadPoiInfo();
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    /** The POI shown over the clip, or null while its places are not loaded. */
    public PoiDisplayInfo getDisplayInfo(VideoClip clip) {
        return poiPresenter.rebindPoiInfo(clip);
    }

    @Override
    public void showPushBar(Object prevSelected, boolean shrink, int targetHeight) {
        super.showPushBar(prevSelected, shrink, targetHeight);
        // Rebinds on every opening so the grid reflects the clip that is current at that moment;
        // the host must be a VideoControllerActivity or the cast fails.
        bindData(((VideoControllerActivity) getActivity()).getProvider(), poiPresenter);
    }

    @Override
    public VideoDraft getMediaEditor() {
        // Gives the presenter the draft owned by the host activity.
        return ((VideoControllerActivity) getActivity()).getVideoDraft();
    }

    @Override
    public void showPosterLists(List<ConfigPosterLists.DataBean.ListsBean> posterLists) {
    }

    @Override
    public LifeHolderOwner lifeHolder() {
        return this;
    }

    public void bindData(EditController blockProvider, PoiPresenter poiPresenter) {
        // If either input is null, the bind ends without touching the current state.
        if (blockProvider == null || poiPresenter == null)
            return;

        this.blockProvider = blockProvider;
        VideoClip model = blockProvider.getCurrentModel();
        // With no current clip, selection keeps whatever the previous bind left in it.
        if (model != null) {
            selection = poiPresenter.rebindPoiInfo(model);

        }
        // No places are known for the clip yet, so there is nothing to choose a style for.
        if (selection == null) {
            return;
        }

        extraEnabled = poiPresenter.isAltitudePoiEnabled();
        normalEnabled = poiPresenter.isSpeedPoiEnabled();
        specialEnabled = poiPresenter.isWeatherPoiEnabled();

        // A negative type means no overlay; it stays -1 in selectedIndex but is shown on the none
        // cell, page 0 position 0.
        selectedIndex = selection.getPoiType();
        int shownIndex = selectedIndex;
        if (selectedIndex < 0) {
            shownIndex = 0;
        }

        // Splits the type into page and cell: type 8 gives page 1, position 2; type 3 gives page
        // 0, position 3.
        selectedPosition = shownIndex >= PAGE_SIZE ? shownIndex - PAGE_SIZE : shownIndex;
        selectedPage = shownIndex >= PAGE_SIZE ? 1 : 0;

        pageCount = (MAX_ITEMS / ITEMS_PER_PAGE) + ((MAX_ITEMS % ITEMS_PER_PAGE == 0) ? 0 : 1);
        // Only missing pages are built, so reopening the panel reuses the grids made earlier.
        while (pages.size() < pageCount) {
            pages.add(createPage(pages.size()));
        }

        pagerAdapter.setViews(pages);
        // Jumps without animation to the page holding the stored type.
        viewPager.setCurrentItem(selectedPage, false);
        updateDots();
    }


    private int selectedPage;
    private int selectedPosition;

    /**
     * Rebuilds the dot row from scratch, highlighting selectedPage; with one page or fewer the row
     * is hidden.
     */
    private void updateDots() {
        roundsLayout.removeAllViews();
        if (pageCount > 1) {
            try {
                for (int i = 0; i < pageCount; i++) {
                    ImageView image = (ImageView) AppContext.getInflater().inflate(R.layout.honey_poi_type_dot, null);
                    if (i == selectedPage) {
                        image.setImageResource(R.drawable.honey_poi_type_dot_selected);
                    } else {
                        image.setImageResource(R.drawable.honey_poi_type_dot_normal);
                    }
                    roundsLayout.addView(image);
                }
                roundsLayout.setVisibility(View.VISIBLE);
            } catch (OutOfMemoryError e) {
                // If inflating the dots runs out of memory, the row is hidden rather than left
                // half built.
                roundsLayout.setVisibility(View.GONE);
            }
        } else {
            roundsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hidePushBar(boolean confirm) {
        super.hidePushBar(confirm);
        // Cancel, back and any other hidePushBar(false) call restore; selection stays null if no
        // bind found POI info, and then there is nothing to restore.
        if (!confirm && selection != null)
            confirmSelection();
    }

    private void confirmSelection() {
        // Clearing the place index as well matches what a click on the none cell leaves: index -1
        // and type -1.
        if (selectedIndex == -1) {
            selection.setPoiIndex(-1);
        }
        selection.setPoiType(selectedIndex);
        ((POIDialogFragment.OnPoiDisplayChangedListener) getActivity()).onPoiDisplayChanged(selection);
    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        // Back acts as cancel, and returning true consumes the press.
        hidePushBar(false);
        return true;
    }


    /**
     * Each page is a three-column grid whose adapter knows its page number, which it needs to map
     * cell positions to poi types.
     */
    private MoliveRecyclerView createPage(int page) {
        MoliveRecyclerView result = new MoliveRecyclerView(getContext());
        result.setLayoutManager(new MoliveRecyclerView.MoliveGridLayoutManager(getContext(), COLUMN_COUNT, LinearLayout.VERTICAL, false));
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        result.setAdapter(new PoiTypeAdapter(getPageItems(page), page));
        result.setBackgroundColor(Color.TRANSPARENT);
        result.setOverScrollMode(View.OVER_SCROLL_NEVER);
        result.setPadding(AppContext.dipToPx(1.0f), 0, AppContext.dipToPx(1.0f), 0);
        return result;
    }

    /**
     * 获取该页数据
     *
     * @param page 页号
     */
    private List<Integer> getPageItems(int page) {
        // Drawable ids in cell order. Position 0 of page 0 is the none cell, and the holder hides
        // its image, so that drawable is not seen. Page 1 items map to types 6 to 11.
        List<Integer> result = new ArrayList<Integer>();
        if (page == 0) {
            result.add(R.drawable.honey_poi_1);
            result.add(R.drawable.honey_poi_1);
            result.add(R.drawable.honey_poi_2);
            result.add(R.drawable.honey_poi_3);
            result.add(R.drawable.honey_poi_4);
            result.add(R.drawable.honey_poi_5);
        } else {
            result.add(R.drawable.honey_poi_6);
            result.add(R.drawable.honey_poi_7);
            result.add(R.drawable.honey_poi_8);
            result.add(R.drawable.honey_poi_9);
            result.add(R.drawable.honey_poi_10);
            result.add(R.drawable.honey_poi_11);
        }
        return result;
    }

    public class PoiTypePagerAdapter extends ViewListPagerAdapter {
        public PoiTypePagerAdapter(List<? extends View> page) {
            super(page);
        }

        @Override
        public void bindView(View view, int position) {
            super.bindView(view, position);
            // Pages are reused, so each bind reloads the items for its position into the page's
            // existing adapter.
            PoiTypeAdapter adapter = (PoiTypeAdapter) ((MoliveRecyclerView) view).getAdapter();
            adapter.setData(getPageItems(position), position);
            adapter.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // Never reports more pages than the list holds, for example before bindData has built
            // them.
            return Math.min(pageCount, getViews().size());
        }


    }

    private class PoiTypeAdapter extends RecyclerView.Adapter {

        private List<Integer> items;

        private int page;

        public PoiTypeAdapter(List<Integer> items, int page) {
            setData(items, page);
        }

        public void setData(List<Integer> items, int page) {
            this.items = items;
            this.page = page;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PoiTypeItemViewHolder) holder, position);
        }

        public PoiTypeItemViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.honey_poi_type_item, parent, false);
            PoiTypeItemViewHolder poiTypeItemViewHolder = new PoiTypeItemViewHolder(v);
            // The holder keeps the adapter's page from creation; bind uses it to find the selected
            // cell and the none cell.
            poiTypeItemViewHolder.setPage(page);
            return poiTypeItemViewHolder;
        }

        public void bindHolder(PoiTypeItemViewHolder holder, int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a click on a disabled style. It also ignores a click on the cell
                    // already drawn as selected when selection already holds its type (-1 for the
                    // none cell). && binds tighter than ||, so the disabled test alone is enough
                    // to return.
                    if (!isItemEnabled(toItemIndex(position))
                            || (selectedPosition == position && selectedPage == page && holder.isSelectedView())
                            && ((page == 0 && position == 0 && selection.getPoiType() == -1)
                            || selection.getPoiType() == toItemIndex(position))) {
                        return;
                    }
                    selectedPage = page;
                    selectedPosition = position;
                    // The pager and this page are both refreshed so the highlights are redrawn
                    // from the new selectedPage and selectedPosition.
                    pagerAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                    // The none cell clears both the type and the place index.
                    if (page == 0 && position == 0) {
                        selection.setPoiIndex(-1);
                        selection.setPoiType(-1);
                        notifyDataSetChanged();
                    } else {
                        // toItemIndex turns the cell into a type: position 1 on page 1 gives 7.
                        selection.setPoiType(toItemIndex(position));
                        // 设置别的的时候 ，要把信息也改掉
                        if (selection.getPoiIndex() < 0) {
                            // A style needs a place, so a missing index falls back to the first
                            // place; the activity is then notified here and once more below.
                            selection.setPoiIndex(0);
                            ((POIDialogFragment.OnPoiDisplayChangedListener) getActivity()).onPoiDisplayChanged(selection);
                        }
                    }
                    ((POIDialogFragment.OnPoiDisplayChangedListener) getActivity()).onPoiDisplayChanged(selection);
                    // Every clip's environment in the edited draft gets the new POI type, so they
                    // all match the selection.
                    for (PoiInfo model : processedDraft.environmentInfoMap.values()) {
                        model.setPoiType(selection.getPoiType());
                    }
                }
            });

            holder.tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The none cell has no settings, so its tip only redraws the grid.
                        if (page == 0 && position == 0) {
                            notifyDataSetChanged();
                        } else {
                            // Opens the place list for the shared selection.
                            POIDialogFragment.newInstance().showPoi(getFragmentManager(), selection);
                            // The panel is hidden once the place list opens.
                            hidePushBar(true);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // bind runs before the image is set; for the none cell the image stays hidden.
            holder.bind(position, isItemEnabled(toItemIndex(position)));
            holder.image.setImageResource(items.get(position));
        }

        private int toItemIndex(int position) {
            // Page 0 cells map to types 0–5, page 1 cells to 6–11.
            return page == 0 ? position : position + PAGE_SIZE;
        }

        /**
         * Page 0 styles are always available. On page 1, type 7 follows the flag read from
         * isWeatherPoiEnabled, 8 and 10 the one from isSpeedPoiEnabled, and 9 and 11 the one from
         * isAltitudePoiEnabled; 6 stays enabled.
         */
        private boolean isItemEnabled(int index) {
            if (page == 0) {
                return true;
            }

            boolean result = true;
            switch (index) {
                case 9:
                    result = extraEnabled;
                    break;
                case 7:
                    result = specialEnabled;
                    break;
                case 8:
                case 10:
                    result = normalEnabled;
                    break;
                case 11:
                    result = extraEnabled;
                    break;
            }
            return result;
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty page.
            return items == null ? 0 : items.size();
        }

    }

    /**
     * Keeps the dots in step with swipes; it tracks the settled page itself and leaves
     * selectedPage unchanged.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int currentPage = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // Stored here and applied when scrolling goes idle.
            currentPage = index;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // The dots only move once a swipe has settled on currentPage.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Expects one ImageView dot per page, as updateDots builds them; with the row
                // emptied, no dot changes.
                int childCount = roundsLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ImageView child = (ImageView) roundsLayout.getChildAt(i);
                    if (currentPage == i) {
                        child.setImageResource(R.drawable.honey_poi_type_dot_selected);
                    } else {
                        child.setImageResource(R.drawable.honey_poi_type_dot_normal);
                    }
                }
            }
        }
    }

    private class PoiTypeItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private View tipView;
        private View selectedRoot;
        private View textView;

        private int page;

        private PoiTypeItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.poi_type_image);
            tipView = itemView.findViewById(R.id.text_setting_tip);
            selectedRoot = itemView.findViewById(R.id.selected_root);
            textView = itemView.findViewById(R.id.text_view);
        }

        /**
         * The click handler reads this to tell whether this cell is drawn as selected.
         */
        public boolean isSelectedView() {
            return selectedRoot.getVisibility() == View.VISIBLE;
        }

        /**
         * The none cell shows text instead of an image. The selected cell gets the selection
         * frame, a dimmed image and, except for none, the settings tip. Other cells are dimmed
         * only when disabled.
         */
        public void bind(int position, boolean enable) {
            boolean isNone = page == 0 && position == 0;
            textView.setVisibility(isNone ? View.VISIBLE : View.INVISIBLE);
            image.setVisibility(isNone ? View.INVISIBLE : View.VISIBLE);
            // Compares against the fragment's selectedPage and selectedPosition, so a rebind after
            // a click moves the highlight.
            boolean selectedItem = (page == selectedPage) && (position == selectedPosition);
            if (selectedItem) {
                selectedRoot.setVisibility(View.VISIBLE);
                image.setAlpha(0.4f);
                if (isNone) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.VISIBLE);
                }
            } else {
                if (!enable) {
                    image.setAlpha(0.4f);
                } else {
                    image.setAlpha(1f);
                }

                selectedRoot.setVisibility(View.INVISIBLE);
                tipView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Must be set before bind, as createHolder does, since the none cell is recognised through
         * it.
         */
        public void setPage(int page) {
            this.page = page;
        }
    }

}
