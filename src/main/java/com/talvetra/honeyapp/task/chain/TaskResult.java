/*
 * Marks task results; it has no methods, and ApiTask.ApiResult implements it to carry a response
 * bean.
 */
package com.talvetra.honeyapp.task.chain;

public interface TaskResult {
}
