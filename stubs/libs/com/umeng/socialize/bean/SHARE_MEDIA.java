// Stand-in for Umeng share (com.umeng.socialize), which no registry here serves; the share service is not
// rebuilt here, so nothing is shared. The platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    QQ
}
