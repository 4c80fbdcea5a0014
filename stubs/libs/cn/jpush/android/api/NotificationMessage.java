// Stand-in for JPush (cn.jpush.android), which no registry here serves; the push service is not rebuilt
// here, so nothing registers and no message arrives from it. A notification; notificationExtras holds its
// extra fields as JSON.
package cn.jpush.android.api;

public class NotificationMessage {

    /**
     * Of JPush's many fields, only this one exists here.
     */
    public String notificationExtras;
}
