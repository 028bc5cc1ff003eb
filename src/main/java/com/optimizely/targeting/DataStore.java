/*
 * Builds the evaluator tree for audiences. The conditions evaluator reads an audience's condition
 * list, resolves its operator and delegates to getEvaluator, which returns a new evaluator for
 * each operator or leaf type. The and and not evaluators call back into getEvaluator for each
 * nested element, so the recursion follows the nesting of the condition lists. The or case is
 * handed to ConditionListEvaluator with this store. Leaf custom dimensions go to the attribute
 * manager as a string map, and third-party ones go to a plugin evaluator. No evaluator is cached.
 */
package com.optimizely.targeting;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.optimizely.Optimizely;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the evaluator for each kind of targeting condition. Audience conditions are nested
 * lists: ["and", ["or", {"type": "custom_dimension", "id": "12", "value": "pro"}]]. "and" needs
 * every element after the operator, "or" any of them, "not" negates its one element. A leaf
 * condition is checked against the user's attributes or asked of a plugin.
 */
public class DataStore {
    public static final String OPERATOR_AND = "and";
    public static final String OPERATOR_OR = "or";
    public static final String OPERATOR_NOT = "not";
    public static final String TYPE_CUSTOM_DIMENSION = "custom_dimension";
    public static final String TYPE_THIRD_PARTY_DIMENSION = "third_party_dimension";
    private static final String CONDITIONS_KEY = "conditions";
    /**
     * One shared Gson instance parses conditions that arrive as JSON text.
     */
    private static final Gson GSON = new Gson();

    @NonNull private final Optimizely optimizely;

    public DataStore(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /**
     * The evaluator of the audience map given to AudienceEvaluator: its "conditions" (a list, or
     * the list as JSON text). An audience without conditions matches nobody.
     */
    @NonNull
    public ConditionEvaluator<Map<String, Object>> getConditionsEvaluator() {
        return new ConditionEvaluator<Map<String, Object>>() {
            @Override
            public boolean evaluate(Map<String, Object> audience) {
                Object conditions = audience.get(CONDITIONS_KEY);
                // Gson turns JSON text into a List of Strings and Maps, so the rest of the walk
                // handles text and list forms alike. Unparseable text is logged and matches
                // nobody.
                if (conditions instanceof String) {
                    try {
                        conditions = GSON.fromJson((String) conditions, List.class);
                    } catch (JsonParseException e) {
                        optimizely.log(true, "AUDIENCES", "Unreadable audience conditions %s", conditions);
                        return false;
                    }
                }
                // Null, a map or any other non-list top level matches nobody.
                if (!(conditions instanceof List)) {
                    return false;
                }
                // The first element names the operator, e.g. "and" for ["and", [...]]. A list
                // whose first element is not a string resolves to "" and lands in the default
                // evaluator, which returns false.
                ConditionEvaluator evaluator = getEvaluator(ConditionOperatorResolver.getOperator(conditions));
                //noinspection unchecked
                return evaluator.evaluate(conditions);
            }
        };
    }

    /**
     * The evaluator of an operator or leaf type; an unknown one never matches.
     */
    @NonNull
    public ConditionEvaluator getEvaluator(@NonNull String operator) {
        switch (operator) {
            case OPERATOR_AND:
                return new ConditionEvaluator<List>() {
                    @Override
                    public boolean evaluate(List conditions) {
                        // An "and" with only its operator has nothing to require, so it is false
                        // rather than vacuously true.
                        if (conditions.size() < 2) {
                            return false;
                        }
                        // Index 0 is the operator itself, so checking starts at 1 and stops at the
                        // first false element. For ["and", A, B] with A false, B is never
                        // evaluated.
                        for (int i = 1; i < conditions.size(); i++) {
                            Object condition = conditions.get(i);
                            ConditionEvaluator evaluator = getEvaluator(ConditionOperatorResolver.getOperator(condition));
                            //noinspection unchecked
                            if (!evaluator.evaluate(condition)) {
                                return false;
                            }
                        }
                        return true;
                    }
                };
            case OPERATOR_OR:
                // The or case is handled by ConditionListEvaluator, which is constructed with this
                // store.
                return new ConditionListEvaluator(this);
            case OPERATOR_NOT:
                return new ConditionEvaluator<List>() {
                    @Override
                    public boolean evaluate(List conditions) {
                        if (conditions.size() < 2) {
                            return false;
                        }
                        // Only the element at index 1 is negated, and any further elements are
                        // ignored. For ["not", A] with A true, the result is false.
                        Object condition = conditions.get(1);
                        ConditionEvaluator evaluator = getEvaluator(ConditionOperatorResolver.getOperator(condition));
                        //noinspection unchecked
                        return !evaluator.evaluate(condition);
                    }
                };
            case TYPE_CUSTOM_DIMENSION:
                return new ConditionEvaluator<Map>() {
                    @Override
                    public boolean evaluate(Map condition) {
                        // Every key and non-null value is turned into its String form before the
                        // attribute manager sees it. Null values stay null.
                        Map<String, String> values = new HashMap<>();
                        for (Object key : condition.keySet()) {
                            Object value = condition.get(key);
                            values.put(String.valueOf(key), value != null ? String.valueOf(value) : null);
                        }
                        // The attribute manager is looked up again on every evaluation, through
                        // the SDK's current context.
                        return optimizely.getAttributeManager(optimizely.getContext()).evaluate(values);
                    }
                };
            case TYPE_THIRD_PARTY_DIMENSION:
                return new ConditionEvaluator<Map>() {
                    @Override
                    public boolean evaluate(Map condition) {
                        // A new plugin evaluator is built for each condition, and the condition
                        // map is wrapped in a JSONObject for it.
                        return new ThirdPartyPluginEvaluator(optimizely).evaluate(new JSONObject(condition));
                    }
                };
            default:
                // Unknown operators and types log the condition and never match. This includes the
                // empty string the resolver returns for unreadable conditions.
                return new ConditionEvaluator<Object>() {
                    @Override
                    public boolean evaluate(Object condition) {
                        optimizely.log(true, "AUDIENCES", "Unknown condition %s", String.valueOf(condition));
                        return false;
                    }
                };
        }
    }
}
