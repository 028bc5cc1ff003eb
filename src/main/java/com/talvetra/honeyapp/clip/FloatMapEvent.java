/*
 * Carries a map from int keys to float values, kept by reference, so later changes to the map show
 * through getValues.
 */
package com.talvetra.honeyapp.clip;

import java.util.Map;

public class FloatMapEvent extends CancelEvent {

    Map<Integer, Float> values;

    public FloatMapEvent(Map<Integer, Float> values) {
        this.values = values;
    }

    public Map<Integer, Float> getValues() {
        return values;
    }

    public void setValues(Map<Integer, Float> values) {
        this.values = values;
    }

}
