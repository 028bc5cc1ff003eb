/*
 * Carries one preset flag; the true initializer is overwritten by the constructor argument.
 */
package com.talvetra.honeyapp.clip;

public class PresetEvent extends BaseEvent {

    private boolean preset = true;

    public PresetEvent(boolean preset) {
        this.preset = preset;
    }


    public boolean getPreset() {
        return preset;
    }
}
