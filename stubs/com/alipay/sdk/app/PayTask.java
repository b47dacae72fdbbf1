// Stand-in for the Alipay SDK's PayTask (a billing service): answers "not paid" unless a test sets a result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    // 6001: the user cancelled, Alipay's plain not-paid status; 9000 is paid.
    private static String resultStatus = "6001";
    private static String memo = "用户取消支付";

    public PayTask(Activity activity) {
    }

    /**
     * Sets the answer of every following payV2 call, e.g. ("9000", "") for paid.
     */
    public static void setResult(String status, String message) {
        resultStatus = status;
        memo = message;
    }

    /**
     * Ignores both arguments; Alipay's payV2 pays the given order and also returns a "result"
     * entry.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", memo);
        return result;
    }
}
