// Stand-in for Huawei push (HMS), which no registry here serves; the push service is not rebuilt here, so
// no token or message arrives from it. A pushed message.
package com.huawei.hms.push;

/**
 * No payload accessors here, unlike HMS's RemoteMessage.
 */
public class RemoteMessage {
}
