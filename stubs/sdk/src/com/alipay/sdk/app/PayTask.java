// Stand-in for Alipay's pay call. No Alipay app is asked: pay answers at once with a result string
// "resultStatus={...};memo={...};result={...}", unpaid (6001, cancelled) unless a test sets
// PayTask.paid (then 9000, paid, with the order as result).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Set by tests only: orders then come back paid (9000). */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
