/*
 * Effect-type listener tied to one VideoEffectControlView, unlike the shared static forwarders.
 * Each effect-type selection and its toggle flag go to that control's setEffectType, and its
 * boolean result is returned.
 */
package com.talvetra.honeyapp.gui.views.camera;

final class VideoEffectRecordEffectForwarder implements RecordEffectSelector.EffectTypeListener {

    private final VideoEffectControlView view;

    private VideoEffectRecordEffectForwarder(VideoEffectControlView view) {
        this.view = view;
    }

    public static RecordEffectSelector.EffectTypeListener create(VideoEffectControlView videoEffectControlView) {

        return new VideoEffectRecordEffectForwarder(videoEffectControlView);
    }

    @Override
    public boolean onEffectTypeSelect(RecordEffectSelector.EffectType type, boolean toggle) {

        return view.setEffectType(type, toggle);
    }
}
