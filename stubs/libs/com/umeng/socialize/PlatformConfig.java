// Stand-in for Umeng share (com.umeng.socialize), which no registry here serves; the share service is not
// rebuilt here, so nothing is shared. The platforms' keys are taken and not
// used.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
