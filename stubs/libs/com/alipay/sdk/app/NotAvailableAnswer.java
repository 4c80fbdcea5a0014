// Part of the Alipay stand-ins (AuthTask, PayTask), not of the SDK: the answer that both give while
// Alipay cannot be reached here, unless a test's own call has set the next one.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

final class NotAvailableAnswer {

    private final String memo;
    private Map<String, String> next;

    NotAvailableAnswer(String memo) {
        this.memo = memo;
    }

    synchronized void setNext(Map<String, String> result) {
        next = result;
    }

    /**
     * The result that a test set, once; else resultStatus 6002 (network error), with no result.
     */
    synchronized Map<String, String> take() {
        if (next != null) {
            Map<String, String> result = new HashMap<>(next);
            next = null;
            return result;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6002");
        result.put("memo", memo);
        result.put("result", "");
        return result;
    }
}
