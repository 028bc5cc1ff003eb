package com.optimizely.targeting;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Evaluates a list of conditions, matching if any of the conditions after the first element matches.
 */
public class ConditionListEvaluator implements ConditionEvaluator<List> {

    private DataStore dimensionsEvaluatorFactory;

    public ConditionListEvaluator(@NonNull DataStore dimensionsEvaluatorFactory) {
        this.dimensionsEvaluatorFactory = dimensionsEvaluatorFactory;
    }

    /**
     * Index 0 is skipped, so a list with fewer than two elements never matches. Each later element
     * picks its evaluator by its own operator, and the first match returns true, which makes the
     * list an OR.
     */
    @Override
    public boolean evaluate(@NonNull List conditions) {
        // The first element is skipped; the conditions start at index 1.
        for (int i = 1; i < conditions.size(); i++) {
            Object condition = conditions.get(i);
            String conditionOperator = ConditionOperatorResolver.getOperator(condition);
            ConditionEvaluator conditionEvaluator = dimensionsEvaluatorFactory.getEvaluator(conditionOperator);
            boolean matches = conditionEvaluator.evaluate(condition);
            if (matches) {
                return true;
            }
        }
        return false;
    }
}
