// Stand-in for Umeng share (com.umeng.socialize), which no registry here serves; the share service is not
// rebuilt here, so nothing is shared. open() shows no share board: it reports
// to the callback that sharing is not available.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public void open() {
        if (callback != null) {
            callback.onError(null, new UnsupportedOperationException("Umeng share is not available here"));
        }
    }
}
