/*
 * Shows a bottom-anchored dialog holding a grid of playback effects and hands the tapped effect
 * back to the hosting activity. The hosting activity must implement FxItemClickListener; onCreate
 * dismisses the dialog with a toast when it does not. The dialog builds its content view once, in
 * onCreateDialog, and then wires the grid to an inner adapter built on parallel label, icon and
 * code arrays. A tap reports the position and that position's effect code to the activity, then
 * closes the dialog.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.view.feedback.LayoutToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;

public class FxDialogFragment extends BaseDialogLifeHoldFragment {

    /**
     * Passed as the fragment tag in showDialog, so each show call registers under this fixed name.
     */
    private final String tag = "FxDialogFragment";
    /**
     * Assigned in setupAdapter while the content view is built, so it is set before any grid tap
     * can read it.
     */
    private FxEffectAdapter adapter;
    private GridView effectGrid;

    public static FxDialogFragment newInstance(){
        Bundle args = new Bundle();
        FxDialogFragment fragment = new FxDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the hosting activity must receive the selected effect
        if (!(getActivity() instanceof FxItemClickListener)){
            LayoutToaster.show("Activity未实现OnFxDialogItemClickListener");
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    private Dialog createDialog(){
        // Cancels on outside touches, drops the title bar, and fills the screen width at the
        // bottom, so it opens as a full-width sheet.
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyBottomDialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

    private View createContentView(){
        // Steps run in this order because the listener and adapter setup both use effectGrid,
        // which bindViews assigns first.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.honey_fragment_fx,null);
        bindViews(view);
        setItemClickListener();
        setupAdapter();
        initPlaceholder();
        return view;
    }

    private void bindViews(View view) {
        effectGrid = ((GridView) view.findViewById(R.id.gv_fx));
    }

    private void setItemClickListener() {
        effectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                ((FxItemClickListener) getActivity()).onFxItemClick(position,adapter.getSpeed(position));
                dismiss();
            }
        });
    }

    private void initPlaceholder() {

    }

    public void showDialog(FragmentManager manager){
        super.show(manager,tag);
    }

    private void setupAdapter() {
        effectGrid.setAdapter(adapter = new FxEffectAdapter());
    }

    public interface FxItemClickListener{
        void onFxItemClick(int pos,int speed);
    }

    /**
     * Reads labels, iconIds and speedValues at the same index, and getCount uses only
     * labels.length, so the three arrays must keep equal length and order or a getIcon or getSpeed
     * lookup will go out of bounds.
     */
    class FxEffectAdapter extends BaseAdapter{

        private String[] labels = {"连拍","定格","2倍慢放","4倍慢放","2倍快放","4倍快放"};
        private int[] iconIds = {R.drawable.hani_ic_edit_effect_continuity,R.drawable.hani_ic_edit_effect_freeze,R.drawable.hani_ic_edit_effect_slow,R.drawable.hani_ic_edit_effect_slow,R.drawable.hani_ic_edit_effect_fast2,R.drawable.hani_ic_edit_effect_fast4};
        // effect code passed to the listener, one per label
        private int[] speedValues = {7,6,1,2,3,4};
        @Override
        public int getCount() {
            return labels == null? 0 :labels.length;
        }

        @Override
        public Object getItem(int position) {
            return getLabel(position);
        }

        public String getLabel(int position){
            return labels[position];
        }

        public int getIcon(int position){
            return iconIds[position];
        }

        public int getSpeed(int position){
            return speedValues[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            // Inflates a row and caches its two child views in a holder only when the grid has no
            // recycled row to pass in; recycled rows reuse the holder stored in their tag.
            if (convertView == null){
                convertView = View.inflate(getActivity(), R.layout.honey_griditem_fx, null);
                holder = new GridItemHolder();
                holder.label = ((TextView) convertView.findViewById(R.id.tv_name));
                holder.icon = ((ImageView) convertView.findViewById(R.id.iv_ic));
                convertView.setTag(holder);
            }else {
                holder = ((GridItemHolder) convertView.getTag());
            }
            // Label and icon are reset on every call, including for recycled rows, so a reused row
            // never keeps another position's content.
            holder.label.setText(getLabel(position));
            holder.icon.setImageResource(getIcon(position));

            return convertView;
        }

        class GridItemHolder{
            TextView label;
            ImageView icon;
        }
    }
}
