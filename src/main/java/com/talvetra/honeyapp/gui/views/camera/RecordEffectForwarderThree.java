/*
 * Shared listener with no state that passes the effect type and enabled flag to the static
 * RecordEffectSelector.handleEffectTypeSelect and hands its boolean answer back unchanged.
 */
package com.talvetra.honeyapp.gui.views.camera;

final class RecordEffectForwarderThree implements RecordEffectSelector.EffectTypeListener {

    private static final RecordEffectForwarderThree instance = new RecordEffectForwarderThree();

    private RecordEffectForwarderThree() {

    }

    public static RecordEffectSelector.EffectTypeListener getInstance() {

        return instance;
    }

    @Override
    public boolean onEffectTypeSelect(RecordEffectSelector.EffectType type, boolean enabled) {

        return RecordEffectSelector.handleEffectTypeSelect(type, enabled);
    }
}
