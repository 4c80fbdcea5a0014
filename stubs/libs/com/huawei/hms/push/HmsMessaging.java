// Stand-in for Huawei push (HMS), which no registry here serves; the push service is not rebuilt here, so
// no token or message arrives from it. Turning push on fails, as HMS cannot be
// reached.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    private static HmsMessaging instance;

    private boolean autoInitEnabled;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public Task<Void> turnOnPush() {
        return Task.failed(new IllegalStateException("HMS push is not available here"));
    }
}
