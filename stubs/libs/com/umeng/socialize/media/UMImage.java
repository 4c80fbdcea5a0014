// Stand-in for Umeng share (com.umeng.socialize), which no registry here serves; the share service is not
// rebuilt here, so nothing is shared. An image to share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public enum CompressStyle {
        QUALITY
    }

    public CompressStyle compressStyle;

    /**
     * Drops the bitmap, which Umeng's UMImage keeps to share.
     */
    public UMImage(Context context, Bitmap bitmap) {
    }
}
