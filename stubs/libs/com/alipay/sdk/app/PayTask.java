// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android): no Alipay payment can be made here and
// nothing is sent anywhere. payV2 answers at once as a payment the user cancelled: resultStatus "6001" with the
// SDK's own memo for it, "用户取消".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {}

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
