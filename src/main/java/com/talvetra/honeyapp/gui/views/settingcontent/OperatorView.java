/*
 * One toggle backed by the FeaturePreferences boolean "KEY_USER_SETTINGS_3G_4G_ENABLE". It is set
 * from the stored value, which defaults to on, and then writes each change back.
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

public class OperatorView extends LinearLayout {
    ToggleButton check;

    public OperatorView(Context context) {
        super(context);
        initView(context, null);
    }

    public OperatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OperatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OperatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        inflate(context, R.layout.honey_view_operator, this);
        check = (ToggleButton)findViewById(R.id.check_one);


        // Defaults to true when nothing has been stored, so the toggle starts checked.
        boolean isOneCheck = FeaturePreferences.getBoolean("KEY_USER_SETTINGS_3G_4G_ENABLE", true);
        check.setChecked(isOneCheck);
        // The listener is attached after setChecked, so restoring the state does not write it
        // back; each later change is saved at once.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FeaturePreferences.putBoolean("KEY_USER_SETTINGS_3G_4G_ENABLE", isChecked);
            }
        });
    }
}
