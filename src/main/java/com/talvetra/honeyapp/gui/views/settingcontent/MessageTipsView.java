/*
 * Two toggles for message tips, each backed by a FeaturePreferences boolean. initView reads
 * "msg_check_one", which defaults to off, and "msg_check_two", which defaults to on, and sets the
 * toggles from them. It then attaches listeners that write each change back.
 */
package com.talvetra.honeyapp.gui.views.settingcontent;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.preferences.FeaturePreferences;

public class MessageTipsView extends LinearLayout {
    ToggleButton oneCheck;
    ToggleButton twoCheck;

    public MessageTipsView(Context context) {
        super(context);
        initView(context, null);
    }

    public MessageTipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MessageTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MessageTipsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        inflate(context, R.layout.honey_view_message_tip, this);
        oneCheck = (ToggleButton)findViewById(R.id.check_one);
        twoCheck = (ToggleButton)findViewById(R.id.check_two);

        // The two defaults differ: the first toggle starts off and the second starts on when no
        // value has been stored yet.
        boolean isOneCheck = FeaturePreferences.getBoolean("msg_check_one", false);
        boolean isTwoCheck = FeaturePreferences.getBoolean("msg_check_two", true);

        // The states are set before the listeners exist, so restoring them writes nothing back.
        oneCheck.setChecked(isOneCheck);
        twoCheck.setChecked(isTwoCheck);

        // Each toggle writes only its own key at each change; nothing else in the view reacts.
        oneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FeaturePreferences.putBoolean("msg_check_one", isChecked);
            }
        });

        twoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FeaturePreferences.putBoolean("msg_check_two", isChecked);
            }
        });
    }
}
