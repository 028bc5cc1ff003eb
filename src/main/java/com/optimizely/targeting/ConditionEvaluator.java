package com.optimizely.targeting;

/**
 * Decides whether one targeting condition holds for this user.
 */
public interface ConditionEvaluator<T> {
    boolean evaluate(T condition);
}
