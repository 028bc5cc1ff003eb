/*
 * Inflates a layout holding an icon and a label into this frame and keeps references to both, so
 * an owner such as AngleMenu can fill them through bind.
 */
package com.talvetra.honeyapp.gui.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

public class AngleItemView extends FrameLayout {

    private ImageView icon;
    private TextView text;

    public AngleItemView(Context context) {
        super(context);
        initView();
    }

    public AngleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AngleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.hani_view_angle_item, this);
        icon = (ImageView) findViewById(R.id.angle_item_iv);
        text = (TextView) findViewById(R.id.angle_item_tv);
    }


    /**
     * Sets the label and loads the image from the given drawable resource id. Both children exist
     * because every constructor runs initView first.
     */
    public void bind(String text, int id) {
        this.text.setText(text);
        icon.setImageResource(id);
    }
}
