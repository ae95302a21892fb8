// Stand-in for WeChat's API factory. No WeChat app is asked: sendReq answers a pay request at once
// by starting the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent then gets a
// PayResp. The answer is unpaid (ERR_USER_CANCEL) unless a test sets WXAPIFactory.paid. Paid
// prepay ids are kept in paidOrders, where the backend stand-in looks them up as a backend asks
// WeChat about its orders.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WXAPIFactory {
    /** Set by tests only: pay requests then come back paid (ERR_OK). */
    public static boolean paid = false;
    /** The prepay ids of the orders paid here. */
    public static final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

    private static final String EXTRA_ERR_CODE = "wx_pay_err_code";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (paid) {
                    paidOrders.add(req.prepayId);
                }
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, paid ? PayResp.ERR_OK : PayResp.ERR_USER_CANCEL);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, PayResp.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
