/*
 * Drives the recharge, expense-record and earnings screens against the backend and checks both
 * what they display and what the server stores. Each test signs in as one of the server's users
 * and opens a screen through `host`. It then waits on `host.runUntil` for the asynchronous
 * replies, and compares the views with `server.state`. Payment outcomes come from the static
 * `paid` flags on `WXAPIFactory` and `PayTask`, which `unpay` clears after every test. Some tests
 * swap a server handler for one gated by a `CountDownLatch` so that replies arrive late, and they
 * put the original back in a `finally` block.
 */
package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.ui.AnchorEarningsActivity;
import com.solnevia.android.live.ui.ExpenseRecordActivity;
import com.solnevia.android.live.ui.ProfileActivity;
import com.solnevia.android.live.ui.RechargeActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.BackendServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CoinTest extends BackendTest {

    /**
     * The `paid` flags are static, so a test that sets them would leave later tests paying
     * successfully unless they are cleared here after each test.
     */
    @After
    public void unpay() {
        WXAPIFactory.paid = false;
        PayTask.paid = false;
    }

    @Test
    public void rechargeCreditsOnlyAPaidOrder() {
        signIn(1002);
        // The starting balance is read from the server, so the later checks work whatever balance
        // the fixture gives this user.
        int start = server.state.user(1002).get("mcoin").getAsInt();
        Activity screen = host.open(new Intent(host.app, RechargeActivity.class));
        TextView balance = screen.findViewById(R.id.recharge_m_coin);
        ListView combos = screen.findViewById(R.id.recharge_combo_list);
        // Both conditions are needed before anything is clicked: the screen must show the server's
        // balance and all three combos must have loaded.
        assertTrue(host.runUntil(() -> ("" + start).contentEquals(balance.getText()) && combos.getCount() == 3, 20000));
        assertNotNull(withText(combos.getAdapter().getView(0, null, combos), "6元"));

        // Unpaid (the stand-ins' answer): both say so and nothing is credited.
        combos.performItemClick(null, 0, 0);
        // One step lets the click open the payment dialog, so `getLatestDialog` returns that
        // dialog rather than an older one.
        host.step();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(dialog, "支付 6.0 元"));
        assertNotNull(withText(dialog, "到账 60 M币"));
        clickInDialog("支付宝支付");
        // With `PayTask.paid` still false, the Alipay path must end in the failure toast.
        assertTrue(host.runUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The toast shadow is cleared so that the `toastShown` check below can only match a toast
        // raised by the WeChat attempt.
        ShadowToast.reset();
        pay(combos, 0, "微信支付");
        // The WeChat path passes through `WXPayEntryActivity` and must come back to this same
        // recharge screen before the toast and balance are checked.
        assertTrue(host.runUntil(() -> host.shown.contains("WXPayEntryActivity") && host.front() == screen, 20000));
        assertTrue(toastShown("支付失败"));
        assertEquals("" + start, balance.getText().toString());

        // Paid by WeChat: the pay screen reports it, the success dialog shows and the balance rises.
        WXAPIFactory.paid = true;
        pay(combos, 0, "微信支付");
        // After a successful payment the balance is shown with a ".0" suffix, for example start
        // 100 gives "160.0". The dialog on the next line is checked only after this wait, so it is
        // the success dialog.
        assertTrue(host.runUntil(() -> (start + 60 + ".0").contentEquals(balance.getText()), 20000));
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "成功购买 60 M币"));
        PayTask.paid = true;
        pay(combos, 2, "支付宝支付");
        // Row 2 adds 980 coins on top of the earlier 60, which makes 60 + 980 = 1040 above the
        // start.
        assertTrue(host.runUntil(() -> (start + 1040 + ".0").contentEquals(balance.getText()), 20000));

        // The server credits both paid orders, and only them, and lists them on the recharge tab.
        screen.findViewById(R.id.recharge_to_expense_record).performClick();
        assertTrue(host.runUntil(() -> host.front() instanceof ExpenseRecordActivity, 20000));
        ListView records = host.front().findViewById(R.id.recharge_record_list);
        // Exactly two records are expected: the two unpaid attempts (one by Alipay, one by WeChat)
        // must not appear.
        assertTrue(host.runUntil(() -> records.getCount() == 2, 20000));
        assertEquals(View.VISIBLE, records.getVisibility());
        // Row 0 is the later order (the 98.00 yuan Alipay one) and row 1 is the earlier 60-coin
        // order, so the list is newest first.
        assertNotNull(withText(records.getAdapter().getView(0, null, records), "充值 98.00 元"));
        assertNotNull(withText(records.getAdapter().getView(1, null, records), "+60 M币"));
        assertEquals(start + 1040, server.state.user(1002).get("mcoin").getAsInt());
    }

    @Test
    public void aPaymentMadeWhileTheBalanceIsMissingShowsTheBalanceFetchedAgain() {
        signIn(1001);
        int start = server.state.user(1001).get("mcoin").getAsInt();
        // The first balance request fails, so the screen opens with an empty balance.
        refuseOnce("User.Get.Mcoin", "服务器繁忙");
        Activity screen = host.open(new Intent(host.app, RechargeActivity.class));
        ListView combos = screen.findViewById(R.id.recharge_combo_list);
        assertTrue(host.runUntil(() -> combos.getCount() == 3, 20000));
        // An extra second passes so that any pending reply would have landed before the balance is
        // checked to be still empty.
        host.run(1000);
        TextView balance = screen.findViewById(R.id.recharge_m_coin);
        assertEquals("", balance.getText().toString());
        WXAPIFactory.paid = true;
        pay(screen.findViewById(R.id.recharge_combo_list), 0, "微信支付");
        // Without ".0" this is the text of a balance fetched again from the server, not the
        // locally raised figure seen in the first test.
        assertTrue(host.runUntil(() -> ("" + (start + 60)).contentEquals(balance.getText()), 20000));
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "成功购买 60 M币"));
    }

    @Test
    public void aTabOpenedBeforeItsRecordsCameShowsThemWhenTheyCome() {
        signIn(1001);
        BackendServer.Method gifts = handler("User.Get.Gift");
        BackendServer.Method orders = handler("User.Get.Order");
        // One latch holds both the gift and the order replies until it is counted down.
        CountDownLatch gate = new CountDownLatch(1);
        server.on("User.Get.Gift", held(gifts, gate));
        server.on("User.Get.Order", held(orders, gate));
        try {
            // The extra makes the screen start on its recharge tab, and the test then switches to
            // the sent tab while neither list has data yet.
            Activity screen = host.open(new Intent(host.app, ExpenseRecordActivity.class).putExtra(ExpenseRecordActivity.extraFromRecharge, true));
            host.step();
            ((RadioButton) screen.findViewById(R.id.send_gift)).setChecked(true);
            host.step();
            // The recharge list's load-more row stays in it while the sent list shows its own.
            ListView recharge = screen.findViewById(R.id.recharge_record_list);
            // The first child of the recharge list must still be attached to that list after the
            // tab switch.
            assertSame(recharge, recharge.getChildAt(0).getParent());
            View empty = screen.findViewById(R.id.recharge_no_gift);
            // While the replies are held, the empty-state view shows.
            assertEquals(View.VISIBLE, empty.getVisibility());
            gate.countDown();
            ListView sent = screen.findViewById(R.id.send_gift_list);
            // A count above the footer count means real rows have arrived and are not only the
            // load-more row.
            assertTrue(host.runUntil(() -> sent.getCount() > sent.getFooterViewsCount(), 20000));
            assertEquals(View.GONE, empty.getVisibility());
        } finally {
            // Counting down again in `finally` releases any reply still waiting if an assertion
            // failed. Restoring the handlers keeps later calls in this test class from being
            // gated.
            gate.countDown();
            server.on("User.Get.Gift", gifts);
            server.on("User.Get.Order", orders);
        }
    }

    @Test
    public void giftsAndRewardsShowInBothUsersRecords() {
        signIn(1001);
        // Ten gifts of one kind, one of another and one reward make twelve sent records, which is
        // one full page of ten plus two more.
        for (int i = 0; i < 10; i++) {
            gift("7002", "1");
        }
        gift("7002", "2");
        reward("302", "20", "7002");
        // A page holds ten records; the next comes when the list is swiped to its end.
        ListView sent = records(R.id.send_gift_list, 10);
        assertEquals(10, sent.getAdapter().getCount() - sent.getFooterViewsCount());
        // Swiped to the end twice before the page comes, it is added once.
        BackendServer.Method gifts = handler("User.Get.Gift");
        AtomicInteger asked = new AtomicInteger();
        CountDownLatch gate = new CountDownLatch(1);
        // The wrapper counts each call and then delegates to the original handler, and its reply
        // is still held by `gate`.
        server.on("User.Get.Gift", held((client, v) -> {
            asked.incrementAndGet();
            return gifts.call(client, v);
        }, gate));
        try {
            swipeToEnd(sent);
            swipeToEnd(sent);
            gate.countDown();
            // The test waits until the handler has answered two calls, then allows one more second
            // for the replies to be applied to the list.
            assertTrue(host.runUntil(() -> asked.get() == 2, 20000));
            host.run(1000);
        } finally {
            gate.countDown();
            server.on("User.Get.Gift", gifts);
        }
        // Fourteen items means the two remaining records were added once, not once for each swipe.
        assertEquals(14, sent.getCount());
        assertNotNull(withText(sent.getAdapter().getView(0, null, sent), "山风 - 打赏陈野"));
        assertNotNull(withText(sent.getAdapter().getView(1, null, sent), "吉他 - 送给陈野"));

        // The musician has the received tab first; the recharge tab has no records and says so.
        switchTo(2002);
        ListView received = records(R.id.get_gift_list, 2);
        assertNotNull(withText(received.getAdapter().getView(0, null, received), "山风 - 小夏打赏"));
        assertNotNull(withText(received.getAdapter().getView(1, null, received), "吉他 - 小夏赠"));
        ((RadioButton) host.front().findViewById(R.id.recharge_record)).setChecked(true);
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.recharge_no_recharge).getVisibility());
        // After switching to the recharge tab, the received list is hidden and the tab's empty
        // view is shown instead.
        assertEquals(View.GONE, received.getVisibility());
    }

    @Test
    public void earningsAddUpTheGiftsAndRewardsReceived() {
        signIn(1002);
        // The reward is sent with room "0" (from the album page) and the gift is sent in room
        // 7001, so both feed the earnings of user 2001.
        reward("301", "20", "0");
        gift("7001", "2");
        switchTo(2001);
        Activity screen = fromProfile(R.id.profile_earnings_layout, AnchorEarningsActivity.class);
        TextView total = screen.findViewById(R.id.earnings_total);
        assertTrue(host.runUntil(() -> total.getText().length() > 0, 20000));
        // The total, the remaining amount and today's amount are compared as exact formatted
        // strings.
        assertEquals("累计收益：6.00 元", total.getText().toString());
        assertEquals("60", ((TextView) screen.findViewById(R.id.earnings_remain)).getText().toString());
        assertEquals("3.00 元", ((TextView) screen.findViewById(R.id.earnings_today)).getText().toString());
    }

    /** The screen the profile's entry opens. */
    private Activity fromProfile(int entryId, Class<? extends Activity> type) {
        // A fresh profile screen is opened. The test waits for the entry view to exist because the
        // profile may inflate it late, then the click and one step bring the target screen to the
        // front.
        Activity profile = host.open(new Intent(host.app, ProfileActivity.class));
        assertTrue(host.runUntil(() -> profile.findViewById(entryId) != null, 20000));
        profile.findViewById(entryId).performClick();
        host.step();
        return host.front(type);
    }

    /** The expense records screen, opened from the profile, once the list shows the given number of records. */
    private ListView records(int listId, int count) {
        Activity screen = fromProfile(R.id.profile_expense_layout, ExpenseRecordActivity.class);
        ListView list = screen.findViewById(listId);
        // Besides the item count, the test waits for more than one child view, so that rows have
        // really been laid out before the caller inspects them.
        assertTrue(host.runUntil(() -> list.getCount() >= count && list.getChildCount() > 1, 20000));
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    /** Drags the list up slowly (no fling), as a finger does, at least once and until its last row shows. */
    private void swipeToEnd(ListView list) {
        // The drag is repeated because one drag may not reach the end. The loop stops once the
        // last position is visible.
        do {
            long t = SystemClock.uptimeMillis();
            // The drag runs from y = height (at i = 0) down to height × (1 − 10/12), which is one
            // sixth of the height, in steps of height/12.
            float x = list.getWidth() / 2f;
            for (int i = 0; i <= 10; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                // The event times are 1000 ms apart, so the gesture is slow enough not to fling.
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, action, x, list.getHeight() * (1 - i / 12f), 0));
            }
            // Half a second lets the list settle and start loading the next page before the loop
            // checks its position again.
            host.run(500);
        } while (list.getLastVisiblePosition() < list.getCount() - 1);
    }

    /** Signs out on the screen shown and in as another user on the same connection. */
    private void switchTo(int uid) {
        if (host.front() != null) {
            // The front screen is finished first, so that screens of the old user do not keep
            // loading after the logout.
            host.front().finish();
            host.step();
        }
        UserSession.getInstance().logout();
        signIn(uid);
    }

    /** Sends one of the gift in the room, as the room's gift panel does. */
    private void gift(String roomID, String giftID) {
        Reply reply = new Reply();
        LiveApi.sendGift(roomID, giftID, "1", reply);
        // The assertion passes only if the reply both arrived in time and carried no error.
        assertTrue(host.runUntil(reply::done, 20000) && reply.error == null);
    }

    /** Rewards the album (roomID "0": from its page), as the reward screens do. */
    private void reward(String albumID, String mcoin, String roomID) {
        Reply reply = new Reply();
        LiveApi.rewardAlbum(albumID, mcoin, roomID, reply);
        assertTrue(host.runUntil(reply::done, 20000) && reply.error == null);
    }

    /** Picks the combo on the row and pays it the given way. */
    private void pay(ListView combos, int row, String way) {
        // One step lets the payment dialog appear before the button in it is clicked.
        combos.performItemClick(null, row, 0);
        host.step();
        clickInDialog(way);
    }
}
