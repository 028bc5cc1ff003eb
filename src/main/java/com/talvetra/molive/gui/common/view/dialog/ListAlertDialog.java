/*
 * Shows a list of options inside HalfAlertDialog's content area, with the inherited button row
 * hidden and an optional title and subtitle above the list. Every constructor ends in the
 * Context-only one, which inflates the list layout into the content area; the option-taking ones
 * then attach an adapter that shows each item's toString(). Tapping a row passes its position to
 * the registered listener and then dismisses the dialog.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.adapter.BaseArrayAdapter;

import java.util.Arrays;
import java.util.List;

public class ListAlertDialog extends HalfAlertDialog implements AdapterView.OnItemClickListener {

    private OnValueChangedListener itemSelectedListener;
    /**
     * Defaults to -1 so no row matches; only read inside the adapter's getView.
     */
    int                            selectedIndex = -1;
    private ListView               listView;
    private TextView               smallTitleView;
    private View               titleRoot;
    private TextView               subtitleView;
    private View topLine;
    /**
     * Position of the row drawn in the highlight color; -1 leaves every row in its default color.
     * Read during getView, so a change affects rows drawn after it.
     */
    private int                    highlightIndex = -1;
    private boolean                centered       = false;

    public ListAlertDialog(Context context, Object[] items) {
        this(context, Arrays.asList(items));
    }

    public void setCentered(boolean iscenter) {
        this.centered = iscenter;
    }

    public void setHighlightIndex(int colorTextIndex) {
        this.highlightIndex = colorTextIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;

    }

    public ListAlertDialog(Context context, CharSequence[] items, int index) {
        // A CharSequence[] is an Object[], so this goes through the array constructor and then
        // overwrites the index.
        this(context, items);
        selectedIndex = index;
    }

    public ListAlertDialog(Context context, List<?> optionList) {
        this(context);
        setAdapter(new OptionAdapter(getContext(), optionList));
    }

    public ListAlertDialog(Context context, List<?> optionList, int index) {
        this(context, optionList);
        selectedIndex = index;
    }

    public ListAlertDialog(Context context, int arrayId) {
        this(context, context.getResources().getStringArray(arrayId));
    }

    public void hideDivider() {
        listView.setDividerHeight(0);
    }

    public ListAlertDialog(Context context) {
        super(context);
        View view = DeviceInfoUtil.getLayoutInflater().inflate(R.layout.hani_dialog_list_halert, null);
        // Goes to HalfAlertDialog's override, so the list layout replaces whatever the content
        // area held.
        setContentView(view);
        // Zero left and right padding lets the list span the dialog; negative top and bottom keep
        // the existing padding.
        setContentPadding(0, 0, -1, -1);
        listView = (ListView) view.findViewById(R.id.lv_list_halert);
        // Looked up on the dialog after setContentView, when the list layout is already part of
        // the window's view tree.
        smallTitleView = (TextView) findViewById(R.id.title_tv);
        subtitleView = (TextView) findViewById(R.id.subtitle_tv);
        titleRoot = findViewById(R.id.title_root);
        topLine = findViewById(R.id.line_top);
        listView.setOnItemClickListener(this);
        // A list dialog starts without buttons; calling a base-class text setter would show the
        // row again.
        setButtonsVisible(false);
    }

    public void setOptions(List<?> optionList) {
        setAdapter(new OptionAdapter(getContext(), optionList));
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener sees the position before the dialog is dismissed.
        if (itemSelectedListener != null) {
            itemSelectedListener.onValueChanged(position);
        }
        dismiss();
    }

    public void setTitleText(String smallTitle) {
        // Empty text leaves the title area as it was; it never hides a title shown earlier.
        if (!TextUtils.isEmpty(smallTitle)) {
            smallTitleView.setVisibility(View.VISIBLE);
            smallTitleView.setText(smallTitle);
            topLine.setVisibility(View.VISIBLE);
            titleRoot.setVisibility(View.VISIBLE);
        }
    }

    public void setSubtitleText(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subTitle);
            topLine.setVisibility(View.VISIBLE);
            titleRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 侦听item选中事件
     */
    public void setItemSelectedListener(OnValueChangedListener onItemSelectedListener) {
        this.itemSelectedListener = onItemSelectedListener;
    }

    private class OptionAdapter extends BaseArrayAdapter {
        TextView itemText;
        ColorStateList defaultTextColors;

        public OptionAdapter(Context context, List<?> items) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.hani_item_list_halert, parent, false);
            }
            itemText = (TextView) convertView.findViewById(R.id.etv_msg_item_list_halert);
            // Captured from the first row's TextView so a recycled row can be set back to normal
            // after it was the highlighted one.
            if (defaultTextColors == null) {
                defaultTextColors = itemText.getTextColors();
            }
            itemText.setText(getItem(position).toString());
            // Gravity is only changed when centered is true.
            if (centered) {
                itemText.setGravity(Gravity.CENTER);
            }
            if (highlightIndex == position) {
                itemText.setTextColor(DeviceInfoUtil.getColorRes(com.drarelio.location.R.color.text_highlight));
            } else {
                itemText.setTextColor(defaultTextColors);
            }
            if (selectedIndex == position) {
            }

            return convertView;
        }

    }

}
