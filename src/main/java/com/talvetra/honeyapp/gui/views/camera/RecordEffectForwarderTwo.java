/*
 * Shared listener with no state that passes the effect type and enabled flag to the static
 * RecordEffectSelector.handleEffectTypeSelect and returns its boolean answer unchanged.
 */
package com.talvetra.honeyapp.gui.views.camera;

final class RecordEffectForwarderTwo implements RecordEffectSelector.EffectTypeListener {

    private static final RecordEffectForwarderTwo instance = new RecordEffectForwarderTwo();

    private RecordEffectForwarderTwo() {

    }

    public static RecordEffectSelector.EffectTypeListener getInstance() {

        return instance;
    }

    @Override
    public boolean onEffectTypeSelect(RecordEffectSelector.EffectType type, boolean enabled) {

        return RecordEffectSelector.handleEffectTypeSelect(type, enabled);
    }
}
