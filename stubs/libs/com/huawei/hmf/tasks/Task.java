// Stand-in for Huawei push (HMS), which no registry here serves; the push service is not rebuilt here, so
// no token or message arrives from it. The result of an HMS call; the stand-ins'
// tasks are complete when returned.
package com.huawei.hmf.tasks;

public class Task<TResult> {

    private final Exception exception;

    private Task(Exception exception) {
        this.exception = exception;
    }

    /** A task that has already failed with exception. */
    public static <TResult> Task<TResult> failed(Exception exception) {
        return new Task<>(exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** The task is complete, so the listener is called at once. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
