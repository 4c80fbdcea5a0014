// Stand-in for Umeng's common SDK (UMConfigure): the served jar's classes carry no valid stack map
// frames and don't load on a JVM, and its statistics service can't be reached here. It only keeps
// what it is given.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean initialized;
    private static boolean logEnabled;

    /**
     * Drops every argument; Umeng's init configures its SDK with them.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
