/*
 * Runs one network request as a chain task. execute builds the request through the subclass's
 * createRequest, posts it with a callback that forwards success and error to this task, and
 * returns the result holder. A successful response is wrapped in ApiResult and marks the task
 * SUCCEED, and bindPreviousResult lets the next ApiTask read that result as previousResult.
 */
package com.talvetra.honeyapp.task.chain;

import android.support.annotation.Nullable;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiRequest;

public abstract class ApiTask<T extends ApiBean> extends BaseLoadTask {
    protected ApiTask.ApiResult result;
    protected ApiTask.ApiResult previousResult;
    protected ApiRequest request;

    public ApiTask() {
    }

    @Override
    @Nullable
    public TaskResult getResult() {
        return this.getResultHolder();
    }

    @Override
    public TaskResult execute() throws Exception {
        return this.startRequest();
    }

    public ApiTask.ApiResult startRequest() throws Exception {
        super.execute();
        this.request = this.createRequest();
        this.request.post(new ApiCallback<T>() {
            @Override
            public void onSuccess(T bean) {
                super.onSuccess(bean);
                ApiTask.this.onSuccess(bean);
            }

            @Override
            public void onStart() {
                super.onStart();
                ApiTask.this.onCancel();
            }

            @Override
            public void onError(int what, String msg) {
                super.onError(what, msg);
                ApiTask.this.onError(what, msg);
            }
        });
        this.onRequestStarted();
        // Returns result as it stands right after posting, which is null until onSuccess has
        // stored a bean.
        return this.getResultHolder();
    }

    @Override
    protected void bindPreviousResult(BaseLoadTask honeyTask) {
        // A predecessor that is null or is not an ApiTask leaves previousResult as it was.
        if (honeyTask != null && honeyTask instanceof ApiTask) {
            this.previousResult = ((ApiTask) honeyTask).getResultHolder();
        }

    }

    protected abstract ApiRequest<T> createRequest() throws Exception;

    protected void onSuccess(T bean) {
        this.result = new ApiTask.ApiResult(bean);
        this.state.set(BaseLoadTask.TaskState.SUCCEED);
    }

    protected void onCancel() {
        this.state.set(BaseLoadTask.TaskState.CANCEL);
    }

    protected void onError(int code, String msg) {
        this.showError(msg);
    }

    @Override
    public void release() {
        this.request = null;
    }

    @Override
    public boolean cancel() {
        // After release the request is null, so cancel only sets the state.
        if (this.request != null) {
            this.request.cancel();
        }
        this.state.set(BaseLoadTask.TaskState.CANCEL);
        return true;
    }

    @Nullable
    public ApiTask.ApiResult getResultHolder() {
        return this.result;
    }

    @Override
    public float getProgress() {
        // No partial progress is reported: 0 until SUCCEED, then 1.
        return this.state.get() == BaseLoadTask.TaskState.SUCCEED ? 1.0F : 0.0F;
    }

    public static class ApiResult<E extends ApiBean> implements TaskResult {
        private E bean;

        public ApiResult(E e) {
            this.bean = e;
        }

        public E getBean() {
            return this.bean;
        }
    }
}
