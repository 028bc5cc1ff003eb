package com.optimizely.targeting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Names the evaluator a condition needs: a list names its operator in its first element
 * (["or", ...]), a leaf condition names its type ({"type": "custom_dimension", ...}).
 */
public class ConditionOperatorResolver {
    private static final String TYPE_KEY = "type";

    private ConditionOperatorResolver() {
    }

    @NonNull
    public static String getOperator(@Nullable Object condition) {
        Object operator = null;
        if (condition instanceof List) {
            List list = (List) condition;
            operator = list.isEmpty() ? null : list.get(0);
        } else if (condition instanceof Map) {
            operator = ((Map) condition).get(TYPE_KEY);
        } else if (condition instanceof JSONObject) {
            operator = ((JSONObject) condition).opt(TYPE_KEY);
        }
        return operator instanceof String ? ((String) operator).toLowerCase(Locale.US) : "";
    }
}
