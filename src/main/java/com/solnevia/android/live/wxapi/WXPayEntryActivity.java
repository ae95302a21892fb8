/*
 * The first launch and any later intent delivered to the live activity both go through
 * handleResult, using the same IWXAPI instance created once in onCreate.
 */
package com.solnevia.android.live.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.event.EmptyNetworkEvent;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat hands its pay result to this activity. A paid result is posted as EmptyNetworkEvent for
 * RechargeActivity; any other result shows "支付失败". Either way this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WECHAT_APP_ID);
        handleResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent just handled.
        setIntent(intent);
        handleResult(intent);
    }

    private void handleResult(Intent intent) {
        // False means the SDK could not handle the intent, so there is no result to wait for and
        // the screen closes at once. Otherwise the SDK calls back into this activity's onResp.
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onResp(PayResp resp) {
        if (resp.errCode == PayResp.ERR_OK) {
            EventBus.getDefault().post(new EmptyNetworkEvent());
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
