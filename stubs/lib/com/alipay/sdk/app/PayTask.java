/*
 * Stand-in for the Alipay SDK, which no registry serves here: only the members this app calls,
 * written from its callers. Billing is not rebuilt: a payment answers unpaid (user cancelled)
 * unless a test has set the next answer with answerNextWith.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** 下一次 payV2 的 resultStatus，只由测试设置，用一次就清空 */
    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** 仅供测试：让下一次支付以这个 resultStatus 结束 */
    public static synchronized void answerNextWith(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus == null ? "6001" : nextResultStatus;
        nextResultStatus = null;
        return status;
    }

    /** 返回 resultStatus、result（成功时为订单信息）和 memo */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Returns at once, ignoring showLoading; the Alipay SDK's payV2 opens Alipay and blocks
        // until the user finishes.
        String status = takeResultStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", memo(status));
        return result;
    }

    private static String memo(String status) {
        switch (status) {
            case "9000":
                return "支付成功";
            case "8000":
                return "正在处理中";
            case "4000":
                return "订单支付失败";
            case "5000":
                return "重复请求";
            case "6001":
                return "用户取消";
            case "6002":
                return "网络连接出错";
            default:
                return "支付结果未知";
        }
    }
}
