/*
 * Tracks the current recording effect type and reports each selection to a listener. A click on
 * the face_chooser view selects FACE. A task posted during setup selects FILTER once, after
 * construction. selectEffectType calls the listener first and then stores the type, whatever
 * boolean the listener returns.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.MoliveImageView;

public class RecordEffectSelector extends LinearLayout implements android.view.View.OnClickListener {
    private MoliveImageView faceChooser;
    /**
     * Null until the posted FILTER selection runs.
     */
    private EffectType currentEffectType;
    private EffectTypeListener effectTypeListener;

    // The default listener accepts every selection until one is set.
    public RecordEffectSelector(@NonNull Context context) {
        super(context);
        this.effectTypeListener = (effectType, initiativeTap) -> true;
        this.setupViews();
    }

    public RecordEffectSelector(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.effectTypeListener = (effectType, initiativeTap) -> true;
        this.setupViews();
    }

    public RecordEffectSelector(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.effectTypeListener = (effectType, initiativeTap) -> true;
        this.setupViews();
    }

    private void setupViews() {
        inflate(this.getContext(), R.layout.record_filter_control_layout, this);
        this.faceChooser = (MoliveImageView) findViewById(R.id.face_chooser);
        this.bindClick();
        // Posted rather than called directly, so a listener set right after construction still
        // receives the initial FILTER selection.
        this.post(new Runnable() {
            @Override
            public void run() {
                RecordEffectSelector.this.selectEffectType(EffectType.FILTER);
            }
        });
    }

    private void bindClick() {
        this.faceChooser.setOnClickListener(this);
    }

    public void setOnEffectTyperSelectListener(EffectTypeListener onEffectTyperSelectListener) {
        this.effectTypeListener = onEffectTyperSelectListener;
    }

    public EffectType getCurrentEffectType() {
        return this.currentEffectType;
    }

    public void selectEffectType(EffectType effectType) {
        // This overload always passes initiativeTap as false.
        this.selectEffectType(effectType, false);
    }

    public void selectEffectType(EffectType effectType, boolean initiativeTap) {
        // The listener's return value is ignored; the type below is stored even when the listener
        // returns false.
        this.effectTypeListener.onEffectTypeSelect(effectType, initiativeTap);
        this.currentEffectType = effectType;
    }

    @Override
    public void onClick(View v) {
        // Clicks also pass initiativeTap as false, through the one-argument overload.
        this.selectEffectType(EffectType.FACE);
    }

    public interface EffectTypeListener {
        boolean onEffectTypeSelect(EffectType effectType, boolean initiativeTap);
    }

    public enum EffectType {
        PR,
        FILTER,
        FACE
    }
}
