/*
 * An advanced camera settings panel with a face recognition toggle, a beauty level bar, a camera
 * shake defence toggle and three shake mode toggles. Each constructor runs initView, restoreState
 * and bindListeners in that order. Because listeners are attached only after the restored values
 * are set, restoring does not write those values back. FeaturePreferences is the shared store:
 * restoreState reads four keys, and the listeners write them back as the user changes controls.
 * BeautyDeviceConfig capability flags decide which sections become visible.
 */
package com.talvetra.honeyapp.gui.views.settingcontent;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.talvetra.framework.view.progressbar.BeautyLevelProgressBar;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.media.device.BeautyDeviceConfig;
import com.talvetra.honeyapp.preferences.FeaturePreferences;

public class HighGradeView extends LinearLayout {

    /**
     * View references from the inflated layout, assigned once in initView and used by both
     * restoreState and the listeners.
     */
    ToggleButton faceCheck;
    BeautyLevelProgressBar beautyProgress;
    ToggleButton shakeCheck;
    ToggleButton shakeDefaultCheck;
    ToggleButton shakeStrengthenCheck;
    ToggleButton shakeAutoCheck;
    FrameLayout faceDetectLayout;
    LinearLayout skinBeautyLayout;
    LinearLayout shakeLayout;

    public HighGradeView(Context context) {
        super(context);
        initView(context, null);
        restoreState();
        bindListeners();
    }

    public HighGradeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        restoreState();
        bindListeners();
    }

    public HighGradeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        restoreState();
        bindListeners();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HighGradeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
        restoreState();
        bindListeners();
    }

    private void initView(Context context, AttributeSet attributeSet) {
        inflate(context, R.layout.honey_view_hight_grade, this);
        faceCheck = (ToggleButton)findViewById(R.id.face_check);
        beautyProgress = (BeautyLevelProgressBar)findViewById(R.id.beauty_progress);

        shakeCheck = (ToggleButton)findViewById(R.id.shake_check);
        shakeDefaultCheck = (ToggleButton)findViewById(R.id.shake_default_check);
        shakeStrengthenCheck = (ToggleButton)findViewById(R.id.shake_strengthen_check);
        shakeAutoCheck = (ToggleButton)findViewById(R.id.shake_auto_check);

        faceDetectLayout = (FrameLayout)findViewById(R.id.face_detect_layout);
        skinBeautyLayout = (LinearLayout)findViewById(R.id.skin_beauty_layout);
        shakeLayout = (LinearLayout)findViewById(R.id.shake_lauyout);

        // Each flag can only make its section visible; when a flag is false the section keeps
        // whatever visibility the layout gives it.
        if (BeautyDeviceConfig.getInstance().supportsCameraShakeDefend) {
            skinBeautyLayout.setVisibility(VISIBLE);
        }

        if (BeautyDeviceConfig.getInstance().supportsFaceDetect) {
            faceDetectLayout.setVisibility(VISIBLE);
        }

        // The shake section is set GONE in every case, after the flag checks. restoreState and the
        // shake listener still set the mode toggles' own visibility inside it.
        shakeLayout.setVisibility(GONE);
    }

    private void restoreState() {
        boolean isRecongize = FeaturePreferences.getBoolean("key_face_recongize", false);
        boolean isShake = FeaturePreferences.getBoolean("key_defand_camera_shake", false);
        // The beauty level is stored as an int from 0 to 100, defaulting to 50.
        int beauty = FeaturePreferences.getInt("key_beauty_level", 50);

        faceCheck.setChecked(isRecongize);
        shakeCheck.setChecked(isShake);
        // Converts the stored int to the bar's fraction, for example 50 becomes 0.5.
        beautyProgress.setCurrentProgress(beauty / (float)100);
        // While shake defence is on, the mode toggles are INVISIBLE, which keeps their space in
        // the layout. In either case the stored mode is checked: 0, 1 or 2. Any other value
        // leaves all three unchecked.
        int check = FeaturePreferences.getInt("key_defand_camera_shake_item", 0);
        if (isShake) {
            shakeDefaultCheck.setVisibility(INVISIBLE);
            shakeStrengthenCheck.setVisibility(INVISIBLE);
            shakeAutoCheck.setVisibility(INVISIBLE);
        } else {
            shakeDefaultCheck.setVisibility(VISIBLE);
            shakeStrengthenCheck.setVisibility(VISIBLE);
            shakeAutoCheck.setVisibility(VISIBLE);
        }

        if (check == 0) {
            shakeDefaultCheck.setChecked(true);

        } else if (check == 1) {
            shakeStrengthenCheck.setChecked(true);
        } else if (check == 2) {
            shakeAutoCheck.setChecked(true);
        }
    }

    private void bindListeners() {
        // Each change of the face toggle is written at once.
        faceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FeaturePreferences.putBoolean("key_face_recongize", isChecked);
            }
        });

        // The fraction is scaled back to an int and truncated. For example 0.337 is stored as 33,
        // so a saved value can differ slightly from the bar position that produced it.
        beautyProgress.setmUpdateProgess(new BeautyLevelProgressBar.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                FeaturePreferences.putInt("key_beauty_level", (int)(progress * 100));
            }
        });

        // Saves the toggle and then applies the same visibility rule restoreState uses, hiding the
        // mode toggles while the defence is on.
        shakeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FeaturePreferences.putBoolean("key_defand_camera_shake", isChecked);
                shakeDefaultCheck.setVisibility(isChecked ? INVISIBLE : VISIBLE);
                shakeStrengthenCheck.setVisibility(isChecked ? INVISIBLE : VISIBLE);
                shakeAutoCheck.setVisibility(isChecked ? INVISIBLE : VISIBLE);
            }
        });

        // The three shake mode toggles behave like a radio group.
        shakeDefaultCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This index is written only when the toggle becomes checked. Unchecking the last
                // checked toggle checks it again. setChecked on a sibling fires that sibling's
                // listener only if its state actually changes, so these handlers can also run
                // from one another.
                if (isChecked) {
                    FeaturePreferences.putInt("key_defand_camera_shake_item", 0);
                    shakeStrengthenCheck.setChecked(false);
                    shakeAutoCheck.setChecked(false);
                } else if (!shakeStrengthenCheck.isChecked() && !shakeAutoCheck.isChecked()) {
                    buttonView.setChecked(true);
                }
            }
        });

        // Example: with default checked, tapping strengthen stores 1 and unchecks default.
        // Default's listener then runs with false, sees strengthen checked and leaves default off.
        // Unchecking auto, already off, fires nothing.
        shakeStrengthenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FeaturePreferences.putInt("key_defand_camera_shake_item", 1);
                    shakeDefaultCheck.setChecked(false);
                    shakeAutoCheck.setChecked(false);
                } else if (!shakeDefaultCheck.isChecked() && !shakeAutoCheck.isChecked()) {
                    buttonView.setChecked(true);
                }
            }
        });

        shakeAutoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FeaturePreferences.putInt("key_defand_camera_shake_item", 2);
                    shakeDefaultCheck.setChecked(false);
                    shakeStrengthenCheck.setChecked(false);
                } else if (!shakeDefaultCheck.isChecked() && !shakeStrengthenCheck.isChecked()) {
                    // Tapping the only checked toggle first unchecks it. This branch then checks
                    // it again, which runs the true branch and rewrites the same index.
                    buttonView.setChecked(true);
                }
            }
        });
    }
}
