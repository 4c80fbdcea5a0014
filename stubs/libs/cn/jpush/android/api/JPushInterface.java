// Stand-in for JPush (cn.jpush.android), which no registry here serves; the push service is not rebuilt
// here, so nothing registers and no message arrives from it. Starting it does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * JPush's version toggles its logging; ignored here.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
