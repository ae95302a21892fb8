package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solnevia.android.live.ui.ExpenseRecordActivity;
import com.solnevia.android.live.ui.RechargeActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CoinTest extends BackendTest {

    @After
    public void unpay() {
        WXAPIFactory.paid = false;
        PayTask.paid = false;
    }

    @Test
    public void rechargeCreditsOnlyAPaidOrder() {
        signIn(1002);
        Activity screen = host.open(new Intent(host.app, RechargeActivity.class));
        TextView balance = screen.findViewById(R.id.recharge_m_coin);
        ListView combos = screen.findViewById(R.id.recharge_combo_list);
        assertTrue(host.runUntil(() -> "50".contentEquals(balance.getText()) && combos.getCount() == 3, 20000));
        assertNotNull(withText(combos.getAdapter().getView(0, null, combos), "6元"));

        // Unpaid (the stand-ins' answer): Alipay says so, WeChat only returns; nothing is credited.
        combos.performItemClick(null, 0, 0);
        host.step();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(dialog, "支付 6.0 元"));
        assertNotNull(withText(dialog, "到账 60 M币"));
        clickInDialog("支付宝支付");
        assertTrue(host.runUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
        pay(combos, 0, "微信支付");
        assertTrue(host.runUntil(() -> host.shown.contains("WXPayEntryActivity") && host.front() == screen, 20000));
        assertEquals("50", balance.getText().toString());

        // Paid by WeChat: the pay screen reports it, the success dialog shows and the balance rises.
        WXAPIFactory.paid = true;
        pay(combos, 0, "微信支付");
        assertTrue(host.runUntil(() -> "110.0".contentEquals(balance.getText()), 20000));
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "成功购买 60 M币"));
        PayTask.paid = true;
        pay(combos, 2, "支付宝支付");
        assertTrue(host.runUntil(() -> "1090.0".contentEquals(balance.getText()), 20000));

        // The server credits both paid orders, and only them, and lists them on the recharge tab.
        screen.findViewById(R.id.recharge_to_expense_record).performClick();
        assertTrue(host.runUntil(() -> host.front() instanceof ExpenseRecordActivity, 20000));
        ListView records = host.front().findViewById(R.id.recharge_record_list);
        assertTrue(host.runUntil(() -> records.getCount() == 2, 20000));
        assertEquals(View.VISIBLE, records.getVisibility());
        assertNotNull(withText(records.getAdapter().getView(0, null, records), "充值 98.00 元"));
        assertNotNull(withText(records.getAdapter().getView(1, null, records), "+60 M币"));
        assertEquals(1090, server.state.user(1002).get("mcoin").getAsInt());
    }

    /** Picks the combo on the row and pays it the given way. */
    private void pay(ListView combos, int row, String way) {
        combos.performItemClick(null, row, 0);
        host.step();
        clickInDialog(way);
    }
}
