// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry here), not the library: always answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * No payment app exists here: the order stays unpaid, answered as a user cancel.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消 (unpaid stand-in)");
        result.put("result", "");
        return result;
    }
}
