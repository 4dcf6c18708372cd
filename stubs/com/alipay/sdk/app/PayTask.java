// Stand-in for Alipay's PayTask: there is no Alipay here, so every payment answers not paid (6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return cancelled();
    }

    /** The result shape both tasks return: resultStatus "6001" (cancelled), empty result, a memo. */
    static Map<String, String> cancelled() {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", "6001");
        map.put("result", "");
        map.put("memo", "支付宝不可用");
        return map;
    }
}
