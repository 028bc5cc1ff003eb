/*
 * Builds an empty-state panel for lists. The view inflates a layout holding an icon, a content
 * line and a description line into itself, and keeps handles to those three children for the
 * setters to change. The two static factories create an instance and pick its icon from the mode
 * that AppManager reports. They fill in both texts, size the panel to full parent width and
 * wrapped height, and leave it GONE, so the caller must make it visible when the list is empty.
 */
package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.R;

public class HaniListEmptyView extends LinearLayout {
    private TextView contentView;
    private TextView descView;
    private ImageView iconView;

    /**
     * Both constructors run initViews, so the three child fields are set once construction
     * returns.
     */
    public HaniListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HaniListEmptyView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hani_list_emptyview, this, true);
        iconView = ((ImageView) findViewById(R.id.emptyview_icon));
        contentView = ((TextView) findViewById(R.id.emptyview_content));
        descView = ((TextView) findViewById(R.id.emptyview_desc));
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIconVisibility(int whichView) {
        iconView.setVisibility(whichView);
    }

    /**
     * The int overload takes a string resource id, which TextView resolves to text; it does not
     * print the number.
     */
    public void setContentStr(int contentstr) {
        contentView.setText(contentstr);
    }

    public void setContentStr(String contentstr) {
        contentView.setText(contentstr);
    }

    public void setDescStr(int desc) {
        descView.setText(desc);
    }

    public void setDescStr(String desc) {
        descView.setText(desc);
    }

    /**
     * Takes a color resource id and resolves it through the context's resources. An already
     * resolved ARGB color passed here would be looked up as a resource id.
     */
    public void setDescTextView(int color) {
        descView.setTextColor(getContext().getResources().getColor(color));
    }

    public void setContentTextView(int color) {
        contentView.setTextColor(getContext().getResources().getColor(color));
    }

    public static HaniListEmptyView create(Context context) {
        HaniListEmptyView listEmptyView = new HaniListEmptyView(context);
        // When none of the three modes is active, no icon is set here and the layout's own icon
        // stays. createWithText instead uses the second icon for every mode other than Talvetra.
        if (AppManager.getInstance().isTalvetraMode()) {
            listEmptyView.setIcon(R.drawable.hani_icon_loading_failure);
        } else if (AppManager.getInstance().isHaniMode()) {
            listEmptyView.setIcon(R.drawable.hani_xianrenzhang);
        } else if (AppManager.getInstance().isHoneyMode()) {
            listEmptyView.setIcon(R.drawable.hani_xianrenzhang);
        }
        listEmptyView.setContentStr("暂无数据");
        listEmptyView.setDescStr("下拉刷新查看");
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        listEmptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        listEmptyView.setVisibility(GONE);
        return listEmptyView;
    }

    public static HaniListEmptyView createWithText(Context context, String cotentStr, String descStr) {
        HaniListEmptyView listEmptyView = new HaniListEmptyView(context);
        if (AppManager.getInstance().isTalvetraMode()) {
            listEmptyView.setIcon(R.drawable.hani_icon_loading_failure);
        } else {
            listEmptyView.setIcon(R.drawable.hani_xianrenzhang);
        }
        listEmptyView.setContentStr(cotentStr);
        listEmptyView.setDescStr(descStr);
        listEmptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        listEmptyView.setVisibility(GONE);
        return listEmptyView;
    }
}
