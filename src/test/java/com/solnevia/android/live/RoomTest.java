/*
 * Tests for the live room screen against the stub backend, run through the UI and through a second
 * websocket client. Most tests enter through `enter`, which launches to home, opens the room,
 * accepts the mobile-data prompt and waits until the server lists the user in the room. The
 * `Viewer` class joins the same room on its own socket. It can send requests as the app does and
 * record the pushes the server sends, so each test can check both directions of the live feed.
 * `room` and `viewer` are fields shared by the helpers; `viewer` is closed after every test.
 */
package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.solnevia.android.live.account.ZegoAvKitManager;
import com.solnevia.android.live.app.runtime.AnimationManager;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.ui.AnchorProfileActivity;
import com.solnevia.android.live.ui.RoomActivity;
import com.solnevia.android.live.ui.login.LoginActivity;
import com.solnevia.android.live.ui.login.LoginOrRegisterActivity;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RoomTest extends BackendTest {

    /**
     * `room` is set by each test, and the `view`, `text` and `chatCount` helpers all read from it.
     */
    private RoomActivity room;
    /**
     * `viewer` stays null unless a test creates one; when set, it is closed after the test.
     */
    private Viewer viewer;

    @Before
    public void newProcess() {
        // each test's app has its own storage, as a fresh install has: the gift files are fetched again
        ReflectionHelpers.setStaticField(AnimationManager.class, "instance", null);
    }

    @After
    public void leaveViewer() throws InterruptedException {
        if (viewer != null) {
            // `closeBlocking` waits for the close handshake, so the server drops this viewer
            // before the next test starts.
            viewer.closeBlocking();
        }
    }

    /** Starts the app with the user's stored session (the gift list and animations load), then opens the room. */
    private RoomActivity enter(int uid, int roomId) {
        launchToHome(uid);
        // The room is started from the current front activity, the way the home screen would start
        // it.
        room = (RoomActivity) host.open(new Intent(host.front(), RoomActivity.class).putExtra(RoomActivity.EXTRA_ROOM_ID, roomId));
        // the device is on mobile data: the app asks before playing
        assertTrue(host.runUntil(() -> shownDialogWith("继续播放") != null, 20000));
        shownDialogWith("继续播放").performClick();
        // The wait covers both the server seeing the user join and the loading layout going away,
        // so tests start with a joined, playing room.
        assertTrue(host.runUntil(() -> server.usersIn(roomId).contains(uid)
                && room.findViewById(R.id.loading_layout).getVisibility() == View.GONE, 20000));
        return room;
    }

    private static View shownDialogWith(String text) {
        // Robolectric's list of shown dialogs also keeps dialogs that were closed, so only dialogs
        // still showing are searched.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private View view(int id) {
        return room.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /** How many lines of the chat show the text, each bound as the chat binds it. */
    private int chatCount(String line) {
        // `chatCount` creates and binds a holder for every adapter item instead of reading
        // on-screen children. That way lines scrolled out of view still count, and a line bound
        // twice shows as a count of 2.
        RecyclerView chat = room.findViewById(R.id.barrage_recyclerview);
        RecyclerView.Adapter adapter = chat.getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(chat, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            n += withText(holder.itemView, line) != null ? 1 : 0;
        }
        return n;
    }

    private boolean chatShows(String line) {
        return chatCount(line) > 0;
    }

    @Test
    public void enterShowsHostNoticeFansAndStreamThenBackLeaves() {
        enter(1001, 7002);
        assertEquals("陈野", text(R.id.host_nickname_textview));
        // Only the signed-in user is in the room, so the count reads 1.
        assertEquals("当前人数：1", text(R.id.viewer_textview));
        assertEquals(1, ((GridView) view(R.id.room_fans_grid)).getAdapter().getCount());
        assertTrue(chatShows("小夏 进入了直播间"));
        assertNotNull(shownDialogWith("今晚唱新歌《溪水》"));
        // The player's first remote view plays a stream whose id is the room id as text; after
        // leaving, that id is null.
        assertEquals("7002", ZegoAvKitManager.getInstance().getKit().getPlayStreamId(ZegoAVKitCommon.ZegoRemoteViewIndex.First));

        host.back();
        assertTrue(host.runUntil(room::isDestroyed, 20000));
        assertTrue(server.usersIn(7002).isEmpty());
        assertNull(ZegoAvKitManager.getInstance().getKit().getPlayStreamId(ZegoAVKitCommon.ZegoRemoteViewIndex.First));
    }

    @Test
    public void endedRoomShowsItsHostAndGuestIsSentToSignIn() {
        signIn(1001);
        room = (RoomActivity) host.open(new Intent(host.app, RoomActivity.class).putExtra(RoomActivity.EXTRA_ROOM_ID, 7001));
        // Room 7001 has ended, so the result layout shows its host instead of a stream.
        assertTrue(host.runUntil(() -> view(R.id.result_layout).getVisibility() == View.VISIBLE, 20000));
        assertEquals("林听", text(R.id.result_nickname_textview));
        view(R.id.result_close_button).performClick();
        assertTrue(host.runUntil(room::isDestroyed, 10000));

        UserSession.getInstance().logout();
        // After logging out, opening a room sends the user to sign in first. When sign-in
        // finishes, the same room loads for the new user.
        room = (RoomActivity) host.open(new Intent(host.app, RoomActivity.class).putExtra(RoomActivity.EXTRA_ROOM_ID, 7002));
        assertTrue(host.runUntil(() -> host.front() instanceof LoginOrRegisterActivity, 10000));
        host.front().findViewById(R.id.btn_login).performClick();
        assertTrue(host.runUntil(() -> host.front() instanceof LoginActivity, 10000));
        type(R.id.et_phone, "13800000001");
        type(R.id.et_pwd, "123456");
        host.front().findViewById(R.id.btn_login).performClick();
        // back from signing in, the room loads for the new user
        assertTrue(host.runUntil(() -> "陈野".equals(text(R.id.host_nickname_textview)), 20000));
    }

    @Test
    public void guestWhoBacksOutOfSignInStaysInTheRoom() {
        signIn(1001);
        // In the guest state the room asks for sign-in. After two backs the room still loads, and
        // 500 ms later it is still the front activity.
        UserSession.getInstance().setLoginState(UserSession.LoginState.Guest);
        room = (RoomActivity) host.open(new Intent(host.app, RoomActivity.class).putExtra(RoomActivity.EXTRA_ROOM_ID, 7002));
        assertTrue(host.runUntil(() -> host.front() instanceof LoginOrRegisterActivity, 10000));
        host.back();
        host.back();
        assertTrue(host.runUntil(() -> "陈野".equals(text(R.id.host_nickname_textview)), 20000));
        host.run(500);
        assertEquals(room, host.front());
    }

    @Test
    public void commentShowsInTheChatAndReachesTheOtherViewer() throws Exception {
        enter(1001, 7002);
        viewer = new Viewer(1002, 7002);
        view(R.id.barrage_imageview).performClick();
        host.step();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText edit = input.findViewById(R.id.comment_edittext);
        edit.setText("   ");
        clickInDialog("发送");
        // Text of only spaces is refused by showing the error in the hint, and the input dialog
        // stays open.
        assertEquals("内容不能为空", edit.getHint().toString());
        assertTrue(input.isShowing());

        edit.setText("好听");
        clickInDialog("发送");
        assertTrue(host.runUntil(() -> chatShows("小夏:好听"), 20000));
        // The other viewer must get a type-2 push whose `content` is the comment.
        assertTrue(viewer.waitFor(2, "content", "好听"));
        host.run(500);
        // After a further 500 ms the comment still shows exactly once, so the sender's own line is
        // not added a second time.
        assertEquals(1, chatCount("小夏:好听"));

        // Once the state is switched to guest, sending is refused with a toast.
        UserSession.getInstance().setLoginState(UserSession.LoginState.Guest);
        view(R.id.barrage_imageview).performClick();
        host.step();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.comment_edittext)).setText("再来");
        clickInDialog("发送");
        assertTrue(toastShown("游客不能发弹幕，请先登录"));
    }

    @Test
    public void followAndUnfollowTheHost() throws Exception {
        enter(1001, 7002);
        viewer = new Viewer(1002, 7002);
        view(R.id.follow_togglebutton).performClick();
        assertTrue(toastShown("关注成功"));
        // Following adds 2002 to the user's `follows` array on the server; unfollowing removes it.
        assertTrue(server.state.user(1001).getAsJsonArray("follows").contains(new JsonPrimitive(2002)));
        assertTrue(chatShows("小夏 关注了主播"));
        assertTrue(viewer.waitFor(8, "nick", "小夏"));

        view(R.id.follow_togglebutton).performClick();
        assertTrue(toastShown("已取消关注"));
        assertFalse(server.state.user(1001).getAsJsonArray("follows").contains(new JsonPrimitive(2002)));
    }

    @Test
    public void shareTheRoom() throws Exception {
        enter(1001, 7002);
        viewer = new Viewer(1002, 7002);
        view(R.id.room_share_imageview).performClick();
        host.step();
        clickInDialog("微信");
        assertTrue(host.runUntil(() -> chatShows("小夏 分享了直播"), 20000));
        assertTrue(viewer.waitFor(3, "nick", "小夏"));
    }

    @Test
    public void sendGiftsTakesCoinsShowsThemAndRefusesBeyondTheBalance() throws Exception {
        enter(1001, 7002);
        viewer = new Viewer(1002, 7002);
        // The balance is read from server state before the gift dialog opens, and the dialog must
        // show the same figure.
        int balance = server.state.user(1001).get("mcoin").getAsInt();
        Dialog dialog = openGifts();
        assertTrue(host.runUntil(() -> String.valueOf(balance).contentEquals(((TextView) dialog.findViewById(R.id.gift_remain_coin)).getText()), 20000));
        // Gift position 2 costs 50 coins and reaches the other viewer as `giftID` "3". Its
        // animation has 3 frames.
        pickGift(dialog, 2);
        clickInDialog("发送");
        assertTrue(host.runUntil(() -> view(R.id.dynamic_gift_layout).getVisibility() == View.VISIBLE, 20000));
        assertEquals("小夏", text(R.id.dynamic_gift_user_nick));
        assertEquals(3, ((AnimationDrawable) ((ImageView) view(R.id.gift_dynamic_anim)).getDrawable()).getNumberOfFrames());
        assertTrue(chatShows("小夏唱出来"));
        assertEquals(balance - 50, server.state.user(1001).get("mcoin").getAsInt());
        assertTrue(viewer.waitFor(4, "giftID", "3"));

        Dialog second = openGifts();
        pickGift(second, 1);
        second.findViewById(R.id.choose_gift_count).performClick();
        ListView counts = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.count_list);
        // Row 0 of the count popup is picked for the gift at position 1; the send is refused with
        // the balance toast, and no coins are taken.
        counts.performItemClick(null, 0, 0);
        clickInDialog("发送");
        assertTrue(toastShown("余额不足，请先充值"));
        assertEquals(balance - 50, server.state.user(1001).get("mcoin").getAsInt());
    }

    private Dialog openGifts() {
        view(R.id.room_send_gift).performClick();
        host.step();
        return ShadowDialog.getLatestDialog();
    }

    private void pickGift(Dialog dialog, int position) {
        GridView grid = dialog.findViewById(R.id.gift_grid);
        grid.performItemClick(null, position, 0);
    }

    @Test
    public void rewardTheAlbum() throws Exception {
        enter(1001, 7002);
        int balance = server.state.user(1001).get("mcoin").getAsInt();
        // The reward count is read before rewarding; after one album reward it must read one more,
        // and 5 coins are taken.
        int rewards = Integer.parseInt(text(R.id.room_album_reward_count));
        view(R.id.album_front_layout).performClick();
        host.step();
        clickInDialog("打赏");
        assertTrue(host.runUntil(() -> chatShows("小夏 打赏了专辑"), 20000));
        assertTrue(host.runUntil(() -> view(R.id.dynamic_gift_layout).getVisibility() == View.VISIBLE, 20000));
        assertEquals(3, ((AnimationDrawable) ((ImageView) view(R.id.gift_dynamic_anim)).getDrawable()).getNumberOfFrames());
        assertTrue(host.runUntil(() -> String.valueOf(rewards + 1).equals(text(R.id.room_album_reward_count)), 20000));
        // Exactly one reward line is shown, so the reward is not added to the chat twice.
        assertEquals(1, chatCount("小夏 打赏了专辑"));
        assertEquals(balance - 5, server.state.user(1001).get("mcoin").getAsInt());
    }

    @Test
    public void reportTheHostOrOpenTheHostsPage() {
        enter(1001, 7002);
        view(R.id.host_icon_imageview).performClick();
        host.step();
        clickInDialog("举报");
        assertTrue(toastShown("举报成功"));
        // The report sends text that names the host id 2002, and the test reads it from entry 0 of
        // `reports`.
        assertEquals("举报主播，id=2002", server.state.list("reports").get(0).getAsJsonObject().get("content").getAsString());

        view(R.id.host_icon_imageview).performClick();
        host.step();
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_layout).performClick();
        assertTrue(host.runUntil(() -> host.front() instanceof AnchorProfileActivity, 10000));
        assertEquals(2002, host.front().getIntent().getIntExtra(AnchorProfileActivity.EXTRA_ANCHOR_ID, 0));
    }

    @Test
    public void fiveTapsOnTheHostCardUploadTheLog() {
        enter(1001, 7002);
        int logs = server.state.list("logs").size();
        // Five taps on the host card trigger the upload. A room log naming room 7002 is stored at
        // once, and one general log follows.
        for (int i = 0; i < 5; i++) {
            view(R.id.host_layout).performClick();
        }
        assertTrue(toastShown("上报日志成功"));
        assertTrue(server.state.list("roomLogs").get(0).getAsJsonObject().get("content").getAsString().contains("roomID：7002"));
        assertTrue(host.runUntil(() -> server.state.list("logs").size() == logs + 1, 20000));
    }

    @Test
    public void theLiveFeedShowsWhatOthersDo() throws Exception {
        enter(1001, 7002);
        int rewards = Integer.parseInt(text(R.id.room_album_reward_count));
        viewer = new Viewer(1002, 7002);
        // The second viewer's entry shows in the chat and raises the count to 2.
        assertTrue(host.runUntil(() -> chatShows("阿木 进入了直播间") && "当前人数：2".equals(text(R.id.viewer_textview)), 20000));
        viewer.call("Live.Room.Post.Comment", "roomID", 7002, "content", "你好");
        viewer.call("Live.Room.Post.Share", "roomID", 7002);
        viewer.call("User.Post.Follow", "uID", 2002, "type", 1, "roomID", 7002);
        // Gson turns each value as given into JSON, so "7002" goes as a string and 7002 as a
        // number.
        viewer.call("User.Gift.Post.Back", "roomID", "7002", "giftID", "2", "giftNum", "1", "platform", 2);
        viewer.call("User.Album.Post.Back", "albumID", "302", "mcoin", "5", "roomID", "7002", "platform", 2);
        assertTrue(host.runUntil(() -> chatShows("阿木:你好") && chatShows("阿木 分享了直播") && chatShows("阿木 关注了主播")
                && chatShows("阿木弹一曲") && chatShows("阿木 打赏了专辑"), 20000));
        assertTrue(host.runUntil(() -> "阿木".contentEquals(((TextView) view(R.id.static_gift_user_nick1)).getText()), 20000));
        // the gift's icon, fetched at start, shows beside the sender
        assertTrue(host.runUntil(() -> ((ImageView) view(R.id.static_gift_icon1)).getDrawable() != null, 20000));
        // The viewer's album reward raises the count shown here by one.
        assertEquals(String.valueOf(rewards + 1), text(R.id.room_album_reward_count));

        JsonObject album = new JsonObject();
        album.addProperty("id", 301);
        album.addProperty("title", "夜航");
        album.addProperty("backTotal", "7");
        // The album push carries a `backTotal` of "7", which replaces the shown reward count. The
        // later close push brings up the result layout.
        server.pushMessage(7002, 6, album, null);
        server.pushMessage(7002, 7, new JsonObject(), null);
        JsonObject closed = new JsonObject();
        closed.addProperty("roomID", 7002);
        server.push(7002, "Rooms.Push.Close", closed, null);
        assertTrue(host.runUntil(() -> "7".equals(text(R.id.room_album_reward_count)) && chatShows("主播暂时离开，马上回来")
                && view(R.id.result_layout).getVisibility() == View.VISIBLE, 20000));
    }

    /** A second user in the room on its own connection: sends requests as the app does and keeps the pushes it gets. */
    static class Viewer extends WebSocketClient {
        /**
         * `pushes` is a copy-on-write list because `onMessage` adds to it on the socket thread
         * while `waitFor` iterates it on the test thread.
         */
        final List<JsonObject> pushes = new CopyOnWriteArrayList<>();
        /**
         * `call` blocks on `replies`; a reply is matched by arrival order, not by its `s` value,
         * so one call is outstanding at a time.
         */
        final BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();

        Viewer(int uid, int roomId) throws Exception {
            super(new URI(server.wsUrl()));
            // The constructor connects and waits, opens a session with a token issued from server
            // state, then enters the room. Each `call` fails unless `ret` is 0.
            connectBlocking();
            call("User.Post.Session", "uID", uid, "token", server.state.issueToken(uid), "guid", "viewer");
            call("Live.Room.Post.Enter", "roomID", roomId);
        }

        /**
         * `params` alternate key and value, so "roomID", 7002 becomes `{"roomID":7002}`. If no
         * reply comes within 10 s, `poll` returns null and the call throws.
         */
        JsonObject call(String method, Object... params) throws InterruptedException {
            JsonObject v = new JsonObject();
            for (int i = 0; i < params.length; i += 2) {
                v.add((String) params[i], new Gson().toJsonTree(params[i + 1]));
            }
            JsonObject request = new JsonObject();
            request.addProperty("c", method);
            request.addProperty("s", String.valueOf(System.nanoTime()));
            request.add("v", v);
            send(request.toString());
            JsonObject reply = replies.poll(10, TimeUnit.SECONDS).getAsJsonObject("v");
            assertEquals(reply.toString(), 0, reply.get("ret").getAsInt());
            return reply;
        }

        /** Waits for a pushed room message of the type whose field has the value. */
        boolean waitFor(int type, String field, String value) throws InterruptedException {
            // `waitFor` scans all pushes 100 times with 100 ms sleeps, about 10 s in all. Each
            // push holds a `v.data` array whose entries have a `type` and a nested `data` object.
            for (int i = 0; i < 100; i++) {
                for (JsonObject push : pushes) {
                    for (JsonElement e : push.getAsJsonObject("v").getAsJsonArray("data")) {
                        JsonObject data = e.getAsJsonObject().getAsJsonObject("data");
                        if (e.getAsJsonObject().get("type").getAsInt() == type && data.has(field)
                                && data.get(field).getAsString().equals(value)) {
                            return true;
                        }
                    }
                }
                Thread.sleep(100);
            }
            return false;
        }

        @Override
        public void onMessage(String message) {
            JsonObject m = JsonParser.parseString(message).getAsJsonObject();
            // Incoming frames carry their method under an upper-case "C". Room message pushes are
            // kept, other room pushes are dropped, and everything else is taken as a reply.
            if ("Rooms.Push.Message".equals(m.get("C").getAsString())) {
                pushes.add(m);
            } else if (!m.get("C").getAsString().startsWith("Rooms.Push.")) {
                replies.add(m);
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
