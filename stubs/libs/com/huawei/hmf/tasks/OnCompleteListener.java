// Stand-in for Huawei push (HMS), which no registry here serves; the push service is not rebuilt here, so
// no token or message arrives from it. Called when a Task completes.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
