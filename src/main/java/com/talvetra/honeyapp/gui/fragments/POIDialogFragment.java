/*
 * Full-screen dialog where the user picks a place for a shared PoiDisplayInfo. Tapping a list row,
 * or typing a name and pressing the keyboard's Next action, updates that info, reports it to the
 * hosting activity through OnPoiDisplayChangedListener and closes the dialog, and also its parent
 * dialog when one was given. A showPoi method must be used to open it, because building the view
 * reads displayInfo. When the place list is empty, the list is hidden and an edit box is shown
 * with the keyboard.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetra.framework.view.toast.Toaster;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.PoiIndexFetch;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.poi.PoiPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Poi编辑的Fragment
 */
public class POIDialogFragment extends BaseDialogLifeHoldFragment {


    /**
     * The tag under which both showPoi methods add the dialog.
     */
    private final String tag = "POIDialogFragment";

    public POIDialogFragment() {
        super();
    }

    public static POIDialogFragment newInstance() {
        Bundle args = new Bundle();
        POIDialogFragment fragment = new POIDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView poiExitButton;
    private ListView poiListView;
    private PoiAdapter poiAdapter;

    /**
     * Set only by the showPoi overload that takes a dialog; it is dismissed together with this one
     * after a pick.
     */
    DialogFragment parentDialog;
    PoiPresenter.PoiDisplayInfo displayInfo;

    EditText poiEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check only shows a toast and does not stop the dialog, but the row and editor
        // handlers cast the activity to this listener.
        if (!(getActivity() instanceof OnPoiDisplayChangedListener)) {
            Toaster.show("activity must be instance of OnPoiDialogItemClickListener");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyFullDialogStyle);

        // The window animation is set on the window's attributes before the content view is
        // attached.
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;

        View contentView = createView();
        dialog.setContentView(contentView);

        return dialog;
    }

    private View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.honey_fragment_poi, null);
        // Order matters: refreshList uses poiAdapter, which setupAdapter creates, and setupAdapter
        // needs displayInfo already set by showPoi.
        bindViews(view);
        setupListeners();
        setupAdapter();
        refreshList();
        return view;
    }


    private void bindViews(View view) {

        poiExitButton = (ImageView) view.findViewById(R.id.iv_poi_exit);
        poiListView = (ListView) view.findViewById(R.id.lv_poi);
        poiEditText = (EditText) view.findViewById(R.id.poi_edit_view);
    }

    private void setupListeners() {

        poiExitButton.setOnClickListener(v -> dismiss());

        poiListView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The row position is used directly as the place index, because the adapter holds
            // getPoiList in the same order.
            displayInfo.setPoiIndex(position);
            ((OnPoiDisplayChangedListener) getActivity()).onPoiDisplayChanged(displayInfo);
            // This dialog closes first, then the dialog that opened it, if any.
            dismiss();
            if (parentDialog != null) {
                parentDialog.dismiss();
            }
        });

        // The edit box is pre-filled with the name of the currently selected place.
        if (displayInfo != null && displayInfo.getSelectedPoi() != null) {
            poiEditText.setText(displayInfo.getSelectedPoi().getName());
        }
        // 输入完成后以输入的文字作为Poi
        poiEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Only the Next action is handled; any other action returns false, so the default
            // behaviour runs.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                String poiText = getInputText();
                // Empty input keeps the dialog open and returns false.
                if (!TextUtils.isEmpty(poiText)) {
                    displayInfo.selectCustomPoi(poiText);
                    ((OnPoiDisplayChangedListener) getActivity()).onPoiDisplayChanged(displayInfo);
                    dismiss();
                    if (parentDialog != null) {
                        parentDialog.dismiss();
                    }
                    handled = true;
                }
            }
            return handled;
        });

    }


    final String getInputText() {
        String output = poiEditText.getText().toString();
        // Longer input is cut and marked with "...": if MAX_DISPLAY_LENGTH were 10, 14 typed
        // characters would become the first 9 plus "...", which is 12 characters in all.
        if (output.length() > PoiPresenter.PoiDisplayInfo.MAX_DISPLAY_LENGTH) {
            output = output.substring(0, PoiPresenter.PoiDisplayInfo.MAX_DISPLAY_LENGTH - 1) + "...";
        }
        return output;
    }

    private void refreshList() {

        poiAdapter.notifyDataSetChanged();
        // An empty place list switches the dialog to free-text entry.
        if (poiAdapter.getCount() == 0) { // 显示编辑框
            poiListView.setVisibility(View.GONE);
            // The keyboard request is posted so that it runs after the edit box has been attached
            // and laid out.
            poiEditText.setVisibility(View.VISIBLE);

            //自动获取焦点
            poiEditText.post(() -> AppContext.showSoftInput(getContext(), poiEditText));

        } else {
            poiListView.setVisibility(View.VISIBLE);
            poiEditText.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the list from another dialog fragment and uses that fragment's manager; a pick then
     * closes both dialogs.
     */
    public void showPoi(DialogFragment dialogFragment, PoiPresenter.PoiDisplayInfo displayInfo) {
        this.parentDialog = dialogFragment;
        this.displayInfo = displayInfo;
        super.show(dialogFragment.getFragmentManager(), tag);
    }

    /**
     * Opens the place list from a panel that is not a dialog; a pick then closes only this list.
     */
    public void showPoi(FragmentManager manager, PoiPresenter.PoiDisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
        super.show(manager, tag);
    }

    private void setupAdapter() {
        // The adapter is created and stored in the same statement, so poiAdapter is set before
        // setPois and refreshList.
        poiListView.setAdapter(poiAdapter = new PoiAdapter());
        poiAdapter.setPois(displayInfo.getPoiList());
    }

    class PoiAdapter extends BaseAdapter {

        private List<PoiIndexFetch.DataEntity.PoiEntity> poiList = new ArrayList<>();

        @Override
        public int getCount() {
            return poiList == null ? 0 : poiList.size();
        }

        public PoiIndexFetch.DataEntity.PoiEntity getPoi(int position) {
            return poiList.get(position);
        }


        @Override
        public Object getItem(int i) {
            return getPoi(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        public void setPois(List<PoiIndexFetch.DataEntity.PoiEntity> pois) {

            // The adapter's list is refilled from a copy of pois, which must not be null because
            // addAll reads it.
            poiList.clear();
            poiList.addAll(pois);
        }


        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            PoiViewHolder viewHolder;

            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // kept in its tag is reused.
            if (convertView == null) {

                convertView = View.inflate(getActivity(), R.layout.honey_listitem_poi, null);

                viewHolder = new PoiViewHolder();

                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (PoiViewHolder) convertView.getTag();

            }

            PoiIndexFetch.DataEntity.PoiEntity poi = getPoi(position);

            // Each row shows the place's display text in white.
            viewHolder.nameText.setText(poi.getDisplay());
            viewHolder.nameText.setTextColor(Color.WHITE);

            return convertView;
        }

        class PoiViewHolder {
            TextView nameText;
        }
    }


    /**
     * Must be implemented by the hosting activity; both place dialogs report the changed info
     * through it.
     */
    public interface OnPoiDisplayChangedListener {
        public void onPoiDisplayChanged(PoiPresenter.PoiDisplayInfo displayInfo);
    }
}
