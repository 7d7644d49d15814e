// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (com.alipay.sdk:alipaysdk-android): there is no Alipay
// here, so every payment answers resultStatus 6001 (cancelled, unpaid), unless a test sets nextResultStatus first
// (e.g. "9000", paid; used once).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Set by a test only: the resultStatus of the next payment. */
    public static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = nextResultStatus != null ? nextResultStatus : "6001";
        nextResultStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "");
        result.put("result", "");
        return result;
    }
}
