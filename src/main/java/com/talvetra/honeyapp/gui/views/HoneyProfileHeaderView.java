/*
 * Profile header with a track button label and an optional track intro. setAllData fills both from
 * a user bean and shows the intro only when its text is non-empty. setTrackLayoutVisibility later
 * shows or hides the pair and keeps that rule, reading the intro's current text to decide whether
 * it may be shown.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.IUserCommonBean;
import com.talvetra.molive.gui.common.view.EmoteTextView;

public class HoneyProfileHeaderView extends FrameLayout {
    EmoteTextView trackTv;
    EmoteTextView trackIntroTv;

    public HoneyProfileHeaderView(Context context) {
        super(context);
        initView(context, null);
    }

    public HoneyProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HoneyProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HoneyProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.honey_view_my_profile_header, this);
        trackTv = (EmoteTextView) findViewById(R.id.track_tv);
        trackIntroTv = (EmoteTextView) findViewById(R.id.track_intro_tv);
    }

    /**
     * A null user clears the button text and hides the intro. Otherwise the button always gets
     * getIUserTrackButton, and the intro shows only when getIUserTrack is non-empty. trackTv's own
     * visibility is left unchanged here.
     */
    public void setAllData(IUserCommonBean user) {
        if (user == null) {
            trackTv.setText("");
            trackIntroTv.setVisibility(GONE);
        } else {
            trackTv.setText(user.getIUserTrackButton());
            if (TextUtils.isEmpty(user.getIUserTrack())) {
                trackIntroTv.setVisibility(GONE);
            } else {
                trackIntroTv.setVisibility(VISIBLE);
                trackIntroTv.setText(user.getIUserTrack());
            }
        }
    }

    /**
     * Example: with true and an empty intro, trackTv becomes visible and the intro stays gone;
     * with false, both are gone. An empty intro stays gone, so the early return never matches true
     * in that case and the views are set again on each call.
     */
    public void setTrackLayoutVisibility(boolean visibility) {
        // nothing to do when both views are already in the requested state
        if ((visibility && trackIntroTv.getVisibility() == VISIBLE && trackTv.getVisibility() == VISIBLE) ||
                (!visibility && trackIntroTv.getVisibility() != VISIBLE && trackTv.getVisibility() != VISIBLE))
            return;
        trackTv.setVisibility(visibility ? VISIBLE : GONE);
        if (!TextUtils.isEmpty(trackIntroTv.getText()) && visibility)
            trackIntroTv.setVisibility(VISIBLE);
        else
            trackIntroTv.setVisibility(GONE);
    }
}
