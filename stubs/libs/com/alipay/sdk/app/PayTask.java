// Stand-in for the Alipay SDK's PayTask. The served SDK (com.alipay.sdk:alipaysdk-android) pays through
// Alipay's servers and its own payment screen, waiting until that screen closes: here it can reach
// neither, so it is left off the class path. This one answers unpaid; only a test's own call to
// setNextResult may make the next payment answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class PayTask {

    private static final NotAvailableAnswer answer = new NotAvailableAnswer("Alipay is not available here: not paid");

    public PayTask(Activity activity) {
    }

    /** For tests: the answer of the next payV2 call, once. */
    public static void setNextResult(Map<String, String> result) {
        answer.setNext(result);
    }

    /**
     * Answers as Alipay does for a payment that was not made: resultStatus 6002 (network error),
     * with no result.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // orderInfo and isShowPayLoading are ignored and no screen opens; it answers at once.
        return answer.take();
    }
}
