// Stand-in for Alipay's pay call. No Alipay app is asked: pay answers at once with a result string
// "resultStatus={...};memo={...};result={...}", unpaid (6001, cancelled) unless a test sets
// PayTask.paid (then 9000, paid, with the order as result). Paid orders are kept in paidOrders,
// where the backend stand-in looks them up as a backend asks Alipay about its orders.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PayTask {
    /** Set by tests only: orders then come back paid (9000). */
    public static boolean paid = false;
    /** The order strings paid here. */
    public static final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            paidOrders.add(orderInfo);
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
