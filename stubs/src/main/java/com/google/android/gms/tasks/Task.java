// Stand-in for the outside Google Play services library (com.google.android.gms): tasks, an already completed task; listeners added to it are called at once.
package com.google.android.gms.tasks;

/**
 * 已完成的任务：成功（带结果）或失败（带异常）。添加监听器时立即按结果回调。
 * 由 Tasks.forResult / Tasks.forException 创建。
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * 成功时返回结果；失败且异常是 exceptionType 时抛出该异常，否则抛出 RuntimeException。
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    /**
     * 这里的任务不会被取消，所以取消监听器不会回调。
     */
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }
}
