/*
 * Full-screen dialog with a two-column grid of 12 place-type tiles: tile 0 is a text-only cancel
 * tile and tiles 1 to 11 show icons. showPoiTypes stores the shared PoiDisplayInfo and copies
 * three feature flags from PoiPresenter before showing; these flags decide whether tiles 7 to 11
 * are enabled. Cancel sets the index and type to -1, reports the change to the activity and closes
 * the dialog. Any other enabled tile sets the type to its position and opens POIDialogFragment
 * with this fragment as its parent, so a pick there closes both.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.toast.Toaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.poi.PoiPresenter;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;

/**
 * Poi搜索的TypeSelect
 */
public class POITypeSelectDialogFragment extends BaseDialogLifeHoldFragment {
    /**
     * The tag under which showPoiTypes adds the dialog.
     */
    private final String tag = "POITypeSelectDialogFragment";

    public POITypeSelectDialogFragment() {
        super();

    }

    public static POITypeSelectDialogFragment newInstance() {
        Bundle args = new Bundle();
        POITypeSelectDialogFragment fragment = new POITypeSelectDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView closeButton;
    private MoliveRecyclerView typeRecyclerView;
    private TypeAdapter typeAdapter;
    private PoiPresenter.PoiDisplayInfo displayInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike POIDialogFragment, this check also calls dismiss when the activity lacks the
        // listener.
        if (!(getActivity() instanceof POIDialogFragment.OnPoiDisplayChangedListener)) {
            Toaster.show("Activity未实现OnPoiDialogItemClickListener");
            dismiss();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }


    private Dialog createDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyFullDialogStyle);

        // The window animation is set before the content view is attached.
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;

        View contentView = createView();
        dialog.setContentView(contentView);

        return dialog;
    }

    private View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.honey_fragment_poi_type_select, null);
        bindViews(view);
        setupListeners();
        setupAdapter();
        onPostShow();
        return view;
    }


    private void bindViews(View view) {

        closeButton = (ImageView) view.findViewById(R.id.iv_poi_exit);
        typeRecyclerView = (MoliveRecyclerView) view.findViewById(R.id.poi_type_recycler);
        // Two columns; bindItem sizes each tile's height to half the screen width.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        typeRecyclerView.setLayoutManager(layoutManager);

    }

    private void setupListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                POITypeSelectDialogFragment.this.dismiss();
            }
        });

    }


    private void onPostShow() {
    }

    private void setupAdapter() {
        typeAdapter = new TypeAdapter();
        typeRecyclerView.setAdapter(typeAdapter);
    }


    public void showPoiTypes(FragmentManager manager, PoiPresenter.PoiDisplayInfo displayInfo, PoiPresenter presenter) {

        this.displayInfo = displayInfo;
        // The flags are read once, at show time: altitude sets allowThird, speed sets
        // allowSecondary and weather sets allowFirst. They must be set before show, because
        // binding reads them.
        allowThird = presenter.isAltitudePoiEnabled();
        allowSecondary = presenter.isSpeedPoiEnabled();
        allowFirst = presenter.isWeatherPoiEnabled();

        super.show(manager, tag);
    }

    /**
     * All three default to false, so if the dialog is shown without showPoiTypes, tiles 7 to 11
     * are disabled.
     */
    private boolean allowSecondary = false;
    private boolean allowFirst = false;
    private boolean allowThird = false;

    private static class TypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView labelText;

        private TypeViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.poi_type_image);
            labelText = (TextView) itemView.findViewById(R.id.text_view);

        }

        public void bindItem(int position, boolean enable, View.OnClickListener onClickListener) {

            // 调整高度
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Height is half of the screen width minus 15dp: a 1080px-wide screen at density 3
            // loses 45px and gives (1080 - 45) / 2 = 517px after integer division.
            int wantHeight = (ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(itemView.getContext(), 15.0F)) / 2;
            // Layout params are applied only when the height differs, so a recycled tile that is
            // already sized is not laid out again.
            if (layoutParams.height != wantHeight) {
                layoutParams.height = wantHeight;
                itemView.setLayoutParams(layoutParams);
            }

            // 设置取消显示
            if (position == 0) {
                // Tile 0 shows only its label; every other tile shows only its icon.
                iconImage.setVisibility(View.INVISIBLE);
                labelText.setVisibility(View.VISIBLE);
            } else {
                iconImage.setVisibility(View.VISIBLE);
                labelText.setVisibility(View.INVISIBLE);
            }

            // alpha
            if (enable) {
                // Disabled tiles are drawn at 40% opacity.
                iconImage.setAlpha(1.f);
            } else {
                iconImage.setAlpha(0.4f);
            }

            // There is no case for 0, since the cancel tile's icon is hidden; positions never
            // exceed 11, because ITEM_COUNT is 12.
            switch (position) {
                case 1:
                    iconImage.setImageResource(R.drawable.honey_poi_1);
                    break;
                case 2:
                    iconImage.setImageResource(R.drawable.honey_poi_2);
                    break;
                case 3:
                    iconImage.setImageResource(R.drawable.honey_poi_3);
                    break;
                case 4:
                    iconImage.setImageResource(R.drawable.honey_poi_4);
                    break;
                case 5:
                    iconImage.setImageResource(R.drawable.honey_poi_5);
                    break;
                case 6:
                    iconImage.setImageResource(R.drawable.honey_poi_6);
                    break;
                case 7:
                    iconImage.setImageResource(R.drawable.honey_poi_7);
                    break;
                case 8:
                    iconImage.setImageResource(R.drawable.honey_poi_8);
                    break;
                case 9:
                    iconImage.setImageResource(R.drawable.honey_poi_9);
                    break;
                case 10:
                    iconImage.setImageResource(R.drawable.honey_poi_10);
                    break;
                case 11:
                    iconImage.setImageResource(R.drawable.honey_poi_11);
                    break;
            }
            // Disabled tiles get a null listener, so a recycled holder drops the listener from its
            // previous binding.
            if (enable) {
                itemView.setOnClickListener(onClickListener);
            } else {
                itemView.setOnClickListener(null);
            }
        }

        public static TypeViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_poi_type_item, parent, false);
            return new TypeViewHolder(v);
        }
    }

    private class TypeAdapter extends RecyclerView.Adapter {


        /**
         * One cancel tile plus eleven type tiles.
         */
        private static final int ITEM_COUNT = 12;

        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is a single view type, so viewType is not used.
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TypeViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }

        public TypeViewHolder createHolder(ViewGroup parent, int viewType) {
            return TypeViewHolder.create(parent);
        }

        public void bindHolder(TypeViewHolder holder, final int position) {
            // A new listener is made on every bind and captures this position.
            holder.bindItem(position, isItemEnabled(position), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) { // 取消类型选择. 相当于取消搜索. 将type信息设置为空
                        // -1 in both fields clears the place and type selection.
                        displayInfo.setPoiIndex(-1);
                        displayInfo.setPoiType(-1);
                        ((POIDialogFragment.OnPoiDisplayChangedListener) getActivity()).onPoiDisplayChanged(displayInfo);
                        POITypeSelectDialogFragment.this.dismiss();
                    } else {
                        // The type is the tile position: tile 4 sets type 4.
                        displayInfo.setPoiType(position);
                        // This fragment is passed as the parent, so the place dialog opens through
                        // this fragment's manager and closes this dialog after a pick.
                        POIDialogFragment.newInstance().showPoi(POITypeSelectDialogFragment.this, displayInfo);
                    }

                }
            });
        }

        /**
         * Tile 7 follows allowFirst, tiles 8 and 10 follow allowSecondary, tiles 9 and 11 follow
         * allowThird, and tiles 0 to 6 are always enabled; with weather off, tile 7 is dimmed and
         * unclickable.
         */
        private boolean isItemEnabled(int position) {
            boolean enable;
            switch (position) {
                case 7:
                    enable = allowFirst;
                    break;

                case 8:
                case 10:
                    enable = allowSecondary;
                    break;

                case 9:
                case 11:
                    enable = allowThird;
                    break;

                default:
                    enable = true;
                    break;
            }

            return enable;
        }
    }


}
