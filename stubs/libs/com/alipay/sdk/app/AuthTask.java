// Stand-in for the Alipay SDK's AuthTask. The served SDK (com.alipay.sdk:alipaysdk-android) authorises
// through Alipay's servers and its own screen, waiting until that screen closes: here it can reach
// neither, so it is left off the class path. This one answers not authorised; only a test's own call
// to setNextResult may make the next authorisation answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {

    private static final NotAvailableAnswer answer = new NotAvailableAnswer("Alipay is not available here: not authorised");

    public AuthTask(Activity activity) {
    }

    /** For tests: the answer of the next authV2 call, once. */
    public static void setNextResult(Map<String, String> result) {
        answer.setNext(result);
    }

    /**
     * Answers as Alipay does for an authorisation that was not given: resultStatus 6002 (network
     * error), with no result and so no auth_code.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        // authInfo and isShowLoading are ignored and no screen opens; it answers at once.
        return answer.take();
    }
}
