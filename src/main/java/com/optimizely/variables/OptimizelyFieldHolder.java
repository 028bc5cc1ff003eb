package com.optimizely.variables;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A live variable: its default, and the value the user's variations give it.
 */
public class OptimizelyFieldHolder<T> {

    /**
     * Told when the variable's value changes.
     */
    public interface VariableCallback<T> {
        void onOptimizelyVariableChanged(@NonNull String variableKey, @Nullable T newValue);
    }

    @NonNull private final String variableKey;
    @Nullable private final T defaultValue;
    @Nullable private final VariableCallback<T> callback;
    @Nullable private volatile T value;

    OptimizelyFieldHolder(@NonNull String variableKey, @Nullable T defaultValue, @Nullable VariableCallback<T> callback) {
        this.variableKey = variableKey;
        this.defaultValue = defaultValue;
        this.callback = callback;
        this.value = defaultValue;
    }

    @NonNull
    public String getVariableKey() {
        return variableKey;
    }

    @Nullable
    public T getDefaultValue() {
        return defaultValue;
    }

    @Nullable
    public T get() {
        return value;
    }

    /**
     * Sets the value; the callback hears of a change.
     */
    void set(@Nullable T newValue) {
        T old = value;
        value = newValue;
        if (callback != null && (old == null ? newValue != null : !old.equals(newValue))) {
            callback.onOptimizelyVariableChanged(variableKey, newValue);
        }
    }
}
