// Stand-in for Umeng share (com.umeng.socialize), which no registry here serves; the share service is not
// rebuilt here, so nothing is shared. No share is ever started, so no result is
// waited for.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
