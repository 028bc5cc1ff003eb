/*
 * Registers live variables by key and fills each one from the experiment data the SDK object
 * holds. The first running experiment whose active variation defines the key wins. The raw value
 * is converted to the runtime type of the variable's default, and the holder falls back to that
 * default when nothing matches or conversion fails. Each field load refreshes every registered
 * variable and, in edit mode, sends the keys and defaults to the editor bridge. The editor can
 * also push test values back in.
 */
package com.optimizely.variables;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.EditorBridge;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyVariation;
import com.optimizely.Optimizely;
import com.optimizely.core.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the app's live variables and gives each the value that the user's running variations
 * set, converted to the type of its default.
 */
public class VariableManager {
    private static final String TAG = "OptimizelyVariables";

    @NonNull private final Optimizely optimizely;
    @Nullable private EditorBridge editorModule;
    /**
     * Holds the latest holder per key. Registering a key again replaces the earlier holder, which
     * then no longer gets refreshed.
     */
    @NonNull private final Map<String, OptimizelyFieldHolder<?>> fields = new HashMap<>();
    /**
     * Records per key whether text values are parsed with Integer.decode (alt) or with
     * Integer.valueOf.
     */
    @NonNull private final Map<String, Boolean> altFields = new HashMap<>();

    public VariableManager(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public void setEditorModule(@Nullable EditorBridge editorModule) {
        this.editorModule = editorModule;
    }

    @NonNull
    public <T> OptimizelyFieldHolder<T> getField(@NonNull String variableKey, @Nullable T defaultValue,
                                                 @Nullable OptimizelyFieldHolder.VariableCallback<T> callback) {
        return register(variableKey, defaultValue, callback, false);
    }

    /**
     * An integer variable whose values may come as text in any base Integer.decode reads
     * ("0x1F", "#1F", "-12").
     */
    @NonNull
    public OptimizelyFieldHolder<Integer> getAltField(@NonNull String variableKey, int defaultValue,
                                                      @Nullable OptimizelyFieldHolder.VariableCallback<Integer> callback) {
        return register(variableKey, defaultValue, callback, true);
    }

    @NonNull
    private synchronized <T> OptimizelyFieldHolder<T> register(@NonNull String variableKey, @Nullable T defaultValue,
                                                               @Nullable OptimizelyFieldHolder.VariableCallback<T> callback, boolean alt) {
        // The new holder is refreshed at once, so it already carries the current experiment value
        // when returned.
        OptimizelyFieldHolder<T> holder = new OptimizelyFieldHolder<>(variableKey, defaultValue, callback);
        fields.put(variableKey, holder);
        altFields.put(variableKey, alt);
        refresh(holder, alt);
        return holder;
    }

    /**
     * The app's variable fields were read: every variable takes its current value and, in edit
     * mode, the editor learns them.
     */
    public void onFieldsLoaded() {
        List<Map<String, Object>> variables = new ArrayList<>();
        synchronized (this) {
            for (OptimizelyFieldHolder<?> holder : fields.values()) {
                // A missing flag counts as false through Boolean.TRUE.equals.
                refresh(holder, Boolean.TRUE.equals(altFields.get(holder.getVariableKey())));
                Map<String, Object> variable = new HashMap<>();
                variable.put("key", holder.getVariableKey());
                // The default goes out as text, so a null default is sent as "null".
                variable.put("defaultValue", String.valueOf(holder.getDefaultValue()));
                variables.add(variable);
            }
        }
        optimizely.logVerbose(TAG, "%d variables registered", variables.size());
        if (editorModule != null && optimizely.isEditMode()) {
            Map<String, Object> message = new HashMap<>();
            message.put("action", "registerVariables");
            message.put("variables", variables);
            editorModule.sendMap(message);
        }
    }

    /**
     * The editor tries a value of a variable until the variations set it again.
     */
    public synchronized void setTestValue(@NonNull String variableKey, @Nullable Object value) {
        // Unknown keys are ignored. The next refresh overwrites a test value with the variation
        // value or the default.
        OptimizelyFieldHolder<?> holder = fields.get(variableKey);
        if (holder != null) {
            setConverted(holder, value, Boolean.TRUE.equals(altFields.get(variableKey)));
        }
    }

    private <T> void setConverted(@NonNull OptimizelyFieldHolder<T> holder, @Nullable Object raw, boolean alt) {
        // A null raw value and a failed conversion both end in the default. For example, raw "abc"
        // for an Integer default makes convert return null, so the holder keeps its default.
        T converted = raw != null ? convert(raw, holder.getDefaultValue(), alt) : null;
        holder.set(converted != null ? converted : holder.getDefaultValue());
    }

    private <T> void refresh(@NonNull OptimizelyFieldHolder<T> holder, boolean alt) {
        setConverted(holder, findValue(holder.getVariableKey()), alt);
    }

    @Nullable
    private Object findValue(@NonNull String variableKey) {
        ConnectionManager data = optimizely.getExperimentData();
        if (data == null) {
            return null;
        }
        // The iteration order of the experiment map decides the winner when several running
        // variations set the same key. Experiments without an active variation, or not running,
        // are skipped.
        for (OptimizelyExperiment experiment : data.getExperimentsById().values()) {
            OptimizelyVariation variation = experiment.getActiveVariation();
            if (variation != null && data.isRunning(experiment) && variation.getVariables().containsKey(variableKey)) {
                return variation.getVariables().get(variableKey);
            }
        }
        return null;
    }

    /**
     * The value in the default's type, or null when it doesn't convert.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    static <T> T convert(@NonNull Object raw, @Nullable T defaultValue, boolean alt) {
        try {
            // The branch is chosen by the default's runtime type. A null default or an unlisted
            // type matches no branch and yields null, which leaves the holder at its default.
            if (defaultValue instanceof String) {
                return (T) String.valueOf(raw);
            } else if (defaultValue instanceof Boolean) {
                // Any text other than "true" (in any case) becomes false, so "yes" gives false.
                return (T) (raw instanceof Boolean ? (Boolean) raw : Boolean.valueOf(String.valueOf(raw)));
            } else if (defaultValue instanceof Integer) {
                if (raw instanceof Number) {
                    // Non-integral numbers are truncated toward zero, so 3.9 gives 3.
                    return (T) Integer.valueOf(((Number) raw).intValue());
                }
                String text = String.valueOf(raw).trim();
                // With alt, "0x1F" and "#1F" both give 31. Without alt they throw
                // NumberFormatException, and the result is null.
                return (T) (alt ? Integer.decode(text) : Integer.valueOf(text));
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(raw instanceof Number ? ((Number) raw).floatValue() : Float.parseFloat(String.valueOf(raw)));
            } else if (defaultValue instanceof Point && raw instanceof List && ((List) raw).size() == 2) {
                List<?> xy = (List<?>) raw;
                return (T) new Point(((Number) xy.get(0)).intValue(), ((Number) xy.get(1)).intValue());
            } else if (defaultValue instanceof Rect && raw instanceof List && ((List) raw).size() == 4) {
                List<?> ltrb = (List<?>) raw;
                return (T) new Rect(((Number) ltrb.get(0)).intValue(), ((Number) ltrb.get(1)).intValue(),
                        ((Number) ltrb.get(2)).intValue(), ((Number) ltrb.get(3)).intValue());
            }
        } catch (NumberFormatException | ClassCastException e) {
            return null;
        }
        return null;
    }
}
