package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnevia.android.live.account.AppPreferences;
import com.solnevia.android.live.app.runtime.AnimationManager;
import com.solnevia.android.live.account.ZegoAvKitManager;
import com.solnevia.android.live.ui.ChooseAlbumActivity;
import com.solnevia.android.live.ui.LiveActivity;
import com.solnevia.android.live.ui.PrepareActivity;
import com.umeng.socialize.ShareAction;
import com.zego.zegoavkit2.ZegoAVKit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BroadcastTest extends BackendTest {

    private ZegoAVKit kit;

    @Before
    public void newProcess() {
        // the kit and the gift list outlive the screens, as in the app's process
        ReflectionHelpers.setStaticField(AnimationManager.class, "instance", null);
        ZegoAvKitManager.getInstance().release();
        kit = ZegoAvKitManager.getInstance().getKit();
    }

    @Test
    public void prepareCreatesTheRoomPreviewsSavesTogglesChecksTheTitleAndStarts() {
        AppPreferences.getInstance().setLiveUseFromCamera(true);
        AppPreferences.getInstance().setLiveUseBeauty(false);
        launchToHome(2001);
        synchronized (server) {
            // the stand-in answers nothing while the test holds it: no room yet
            host.open(new Intent(host.front(), PrepareActivity.class));
            type(R.id.title_edittext, "夜航");
            click(R.id.start_live_button);
            assertEquals("创建直播房出错了，请退出重来", ShadowToast.getTextOfLatestToast());
        }
        JsonObject room = createdRoom(2001);
        assertTrue(kit.isPreviewing());
        assertTrue(kit.isFrontCam());
        assertEquals(0, kit.getBeautifying());
        click(R.id.camera_imageview);
        click(R.id.beauty_togglebutton);
        assertFalse(kit.isFrontCam());
        assertEquals(1, kit.getBeautifying());
        assertFalse(AppPreferences.getInstance().isLiveUseFromCamera());
        assertTrue(AppPreferences.getInstance().isLiveUseBeauty());

        type(R.id.title_edittext, "  ");
        click(R.id.start_live_button);
        assertEquals("直播需要一个标题", ShadowToast.getTextOfLatestToast());
        type(R.id.title_edittext, new String(new char[34]).replace("\0", "夜"));
        click(R.id.start_live_button);
        assertEquals("标题太长，中文50字符，英文100字符", ShadowToast.getTextOfLatestToast());
        assertEquals(0, room.get("live").getAsInt());

        type(R.id.title_edittext, "夜航首唱");
        click(R.id.start_live_button);
        assertTrue(host.runUntil(() -> host.front() instanceof LiveActivity, 20000));
        assertEquals("夜航首唱", room.get("title").getAsString());
        assertEquals(1, room.get("live").getAsInt());
        assertEquals(0, room.get("horizontal").getAsInt());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.front().getRequestedOrientation());
    }

    @Test
    public void rewardAlbumIsPickedAndRemovedWhilePreparingAndPickedOnTheLiveScreen() {
        openPrepare(2001);
        JsonObject room = createdRoom(2001);
        pickAlbum(R.id.change_album_textview);
        assertTrue(host.runUntil(() -> room.has("albumID"), 20000));
        assertEquals(301, room.get("albumID").getAsInt());
        assertTrue(host.runUntil(() -> view(R.id.album_layout).getVisibility() == View.VISIBLE, 20000));
        assertEquals("夜航", text(R.id.album_title_textview));
        click(R.id.remove_album_imageview);
        assertEquals(View.VISIBLE, view(R.id.change_album_textview).getVisibility());
        assertTrue(host.runUntil(() -> !room.has("albumID"), 20000));

        start("夜航首唱");
        assertEquals(View.VISIBLE, view(R.id.live_add_album).getVisibility());
        pickAlbum(R.id.live_add_album);
        assertTrue(host.runUntil(() -> view(R.id.album_front_layout).getVisibility() == View.VISIBLE, 20000));
        assertEquals(301, room.get("albumID").getAsInt());
        assertEquals(View.GONE, view(R.id.live_add_album).getVisibility());
    }

    @Test
    public void turningThePhoneKeepsTheRoomAndAlbumAndGoesLiveInLandscape() {
        openPrepare(2001);
        JsonObject room = createdRoom(2001);
        pickAlbum(R.id.change_album_textview);
        assertTrue(host.runUntil(() -> view(R.id.album_layout).getVisibility() == View.VISIBLE, 20000));
        Activity prepare = host.front();
        int rooms = server.state.list("rooms").size();
        host.turn(true);
        host.run(300);
        host.turn(false);
        host.run(300);
        assertSame(prepare, host.front());
        assertEquals(rooms, server.state.list("rooms").size());
        assertEquals(View.VISIBLE, view(R.id.album_layout).getVisibility());
        assertEquals("夜航", text(R.id.album_title_textview));

        host.turn(true);
        start("横屏夜航");
        assertEquals(1, room.get("horizontal").getAsInt());
        host.run(500);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, host.front().getResources().getConfiguration().orientation);
        assertEquals(View.VISIBLE, view(R.id.album_front_layout).getVisibility());
        Activity live = host.front();
        host.turn(false);
        host.run(300);
        assertSame(live, host.front());
        assertEquals(View.VISIBLE, view(R.id.album_front_layout).getVisibility());
    }

    /** Opens the album chooser by the button, confirms nothing, then picks the first album. */
    private void pickAlbum(int button) {
        Activity screen = host.front();
        RecyclerView albums = openChooser(button);
        albums.getChildAt(0).performClick();
        host.step();
        click(R.id.bottom_layout);
        assertTrue(host.runUntil(() -> host.front() == screen, 20000));
    }

    private RecyclerView openChooser(int button) {
        click(button);
        assertTrue(host.front() instanceof ChooseAlbumActivity);
        click(R.id.bottom_layout);
        assertEquals("请选择专辑", ShadowToast.getTextOfLatestToast());
        RecyclerView albums = (RecyclerView) view(R.id.albums_recyclerview);
        assertTrue(host.runUntil(() -> albums.getChildCount() == 1, 20000));
        return albums;
    }

    @Test
    public void anAlbumGoneSinceTheListIsRefusedAndTheRefusalShown() {
        openPrepare(2001);
        JsonObject room = createdRoom(2001);
        JsonObject album = server.state.find("albums", "id", 301);
        openChooser(R.id.change_album_textview).getChildAt(0).performClick();
        server.state.list("albums").remove(album);
        try {
            click(R.id.bottom_layout);
            assertTrue(host.runUntil(() -> "设置打赏专辑失败：专辑不存在".equals(ShadowToast.getTextOfLatestToast()), 20000));
        } finally {
            server.state.list("albums").add(album);
        }
        assertEquals(View.GONE, view(R.id.album_layout).getVisibility());
        assertFalse(room.has("albumID"));
    }

    @Test
    public void goingLiveCountsDownPublishesWithThePreparedAlbumAndSavedMicAndCountsTheTime() {
        AppPreferences.getInstance().setLiveUseMic(true);
        openPrepare(2003);
        createdRoom(2003);
        pickAlbum(R.id.change_album_textview);
        assertTrue(host.runUntil(() -> view(R.id.album_layout).getVisibility() == View.VISIBLE, 20000));
        start("电子夜");
        assertEquals(View.VISIBLE, view(R.id.album_front_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.timing_layout).getVisibility());
        assertEquals("3", text(R.id.number_textview));
        assertTrue(host.runUntil(() -> kit.getPublishStreamId() != null, 20000));
        assertEquals("LIVE", text(R.id.number_textview));
        assertTrue(kit.isMicEnabled());
        assertTrue(kit.isCameraEnabled());
        assertEquals(View.VISIBLE, view(R.id.live_point_imageview).getVisibility());
        assertTrue(host.runUntil(() -> "00:00:02".equals(text(R.id.time_textview)), 20000));
        assertTrue(host.runUntil(() -> view(R.id.timing_layout).getVisibility() == View.GONE, 20000));
    }

    @Test
    public void moreFunctionsSwitchMicCameraAndBeautyShareTheRoomAndOpenTheMuteList() {
        AppPreferences.getInstance().setLiveUseMic(true);
        AppPreferences.getInstance().setLiveUseFromCamera(true);
        AppPreferences.getInstance().setLiveUseBeauty(true);
        JsonObject room = goLive(2003, "电子夜");
        click(R.id.live_show_function);
        clickInDialog(R.id.mic_function);
        assertFalse(kit.isMicEnabled());
        assertFalse(AppPreferences.getInstance().isLiveUseMic());
        assertEquals("已关闭麦克风", ShadowToast.getTextOfLatestToast());
        clickInDialog(R.id.camera_function);
        assertFalse(kit.isFrontCam());
        assertFalse(AppPreferences.getInstance().isLiveUseFromCamera());
        clickInDialog(R.id.beauty_function);
        assertEquals(0, kit.getBeautifying());
        assertFalse(AppPreferences.getInstance().isLiveUseBeauty());

        clickInDialog(R.id.share_function);
        clickInDialog(R.id.share_wechat);
        String url = server.httpUrl() + "/live/" + room.get("roomID").getAsInt();
        assertEquals(url, ShareAction.last.targetUrl);
        assertEquals("白鸥正在直播：电子夜", ShareAction.last.text);
        clickInDialog(R.id.share_weibo);
        assertEquals("白鸥正在直播：电子夜，快来围观 " + url, ShareAction.last.text);

        click(R.id.live_show_function);
        clickInDialog(R.id.forbid_function);
        assertTrue(host.runUntil(() -> dialogView(R.id.no_forbid_wording).getVisibility() == View.VISIBLE, 20000));
    }

    @Test
    public void hostCommentsAndSeesWhatTheViewersDo() throws Exception {
        int roomID = goLive(2003, "电子夜").get("roomID").getAsInt();
        RoomTest.Viewer viewer = new RoomTest.Viewer(1001, roomID);
        chatLine("小夏 进入了直播间");
        assertEquals("当前人数：1", text(R.id.view_count_textview));
        viewer.call("Live.Room.Post.Comment", "roomID", roomID, "content", "好听");
        viewer.call("Live.Room.Post.Share", "roomID", roomID);
        viewer.call("User.Post.Follow", "uID", 2003, "type", 1, "roomID", roomID);
        viewer.call("User.Gift.Post.Back", "roomID", roomID, "giftID", "1", "giftNum", 1, "platform", "android");
        chatLine("小夏:好听");
        chatLine("小夏 分享了直播");
        chatLine("小夏 关注了主播");
        chatLine("小夏送你一朵玫瑰");

        click(R.id.barrage_imageview);
        ((EditText) dialogView(R.id.comment_edittext)).setText("谢谢捧场");
        clickInDialog(R.id.comment_button);
        chatLine("白鸥:谢谢捧场");
        assertTrue(viewer.waitFor(2, "content", "谢谢捧场"));
        viewer.closeBlocking();
    }

    @Test
    public void hostMutesAViewerFromTheChatAndLiftsItInTheMuteList() throws Exception {
        int roomID = goLive(2003, "电子夜").get("roomID").getAsInt();
        RoomTest.Viewer viewer = new RoomTest.Viewer(1001, roomID);
        RoomTest.Viewer amu = new RoomTest.Viewer(1002, roomID);
        viewer.call("Live.Room.Post.Comment", "roomID", roomID, "content", "好听");
        amu.call("Live.Room.Post.Comment", "roomID", roomID, "content", "来了");
        chatLine("小夏:好听").performClick();
        host.step();
        assertEquals("小夏", dialogText(R.id.nickname_textview));
        assertTrue(host.runUntil(() -> "爱听现场".equals(dialogText(R.id.user_sign_textview)), 20000));
        clickInDialog(R.id.forbid_button);
        assertTrue(host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
        assertTrue(refused(viewer, roomID).contains("你已被主播禁言"));
        chatLine("阿木:来了").performClick();
        host.step();
        clickInDialog(R.id.forbid_button);
        assertTrue(host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));

        click(R.id.live_show_function);
        clickInDialog(R.id.forbid_function);
        RecyclerView list = (RecyclerView) dialogView(R.id.forbid_speak_list);
        assertTrue(host.runUntil(() -> list.getChildCount() == 2, 20000));
        assertNotNull(withText(list, "小夏"));
        // both lifted before the first answer is back
        list.getChildAt(0).findViewById(R.id.forbid_relieve).performClick();
        list.getChildAt(1).findViewById(R.id.forbid_relieve).performClick();
        assertTrue(host.runUntil(() -> dialogView(R.id.no_forbid_wording).getVisibility() == View.VISIBLE, 20000));
        viewer.call("Live.Room.Post.Comment", "roomID", roomID, "content", "谢谢");
        amu.call("Live.Room.Post.Comment", "roomID", roomID, "content", "谢谢");
        chatLine("小夏:谢谢");
        viewer.closeBlocking();
        amu.closeBlocking();
    }

    /** The refusal the viewer's comment gets. */
    private static String refused(RoomTest.Viewer viewer, int roomID) {
        return assertThrows(AssertionError.class,
                () -> viewer.call("Live.Room.Post.Comment", "roomID", roomID, "content", "再来")).getMessage();
    }

    @Test
    public void rankingsListTheRoomsAlbumRewardersAndGiftSendersByCoins() throws Exception {
        int roomID = goLive(2001, "夜航首唱").get("roomID").getAsInt();
        // the album card shows when the room has an album
        pickAlbum(R.id.live_add_album);
        assertTrue(host.runUntil(() -> view(R.id.album_front_layout).getVisibility() == View.VISIBLE, 20000));
        RoomTest.Viewer amu = new RoomTest.Viewer(1002, roomID);
        RoomTest.Viewer xia = new RoomTest.Viewer(1001, roomID);
        amu.call("User.Album.Post.Back", "albumID", 301, "mcoin", 5, "roomID", roomID, "platform", "android");
        xia.call("User.Album.Post.Back", "albumID", 301, "mcoin", 3, "roomID", roomID, "platform", "android");
        xia.call("User.Album.Post.Back", "albumID", 301, "mcoin", 3, "roomID", roomID, "platform", "android");
        xia.call("User.Gift.Post.Back", "roomID", roomID, "giftID", "2", "giftNum", 1, "platform", "android");
        click(R.id.album_front_layout);
        RecyclerView rank = (RecyclerView) dialogView(R.id.rank_recyclerview);
        assertTrue(host.runUntil(() -> rank.getChildCount() == 2, 20000));
        assertEquals("小夏", ((TextView) rank.getChildAt(0).findViewById(R.id.nickname_textview)).getText().toString());
        assertEquals("阿木", ((TextView) rank.getChildAt(1).findViewById(R.id.nickname_textview)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.gift_imageview);
        RecyclerView gifts = (RecyclerView) dialogView(R.id.rank_recyclerview);
        assertTrue(host.runUntil(() -> gifts.getChildCount() == 1, 20000));
        assertNotNull(withText(gifts, "小夏"));
        amu.closeBlocking();
        xia.closeBlocking();
    }

    @Test
    public void goingToTheBackgroundTellsTheRoomAndComingBackTurnsCameraAndMicOn() throws Exception {
        AppPreferences.getInstance().setLiveUseMic(true);
        int roomID = goLive(2003, "电子夜").get("roomID").getAsInt();
        RoomTest.Viewer viewer = new RoomTest.Viewer(1002, roomID);
        host.home();
        assertFalse(kit.isCameraEnabled());
        assertFalse(kit.isMicEnabled());
        assertTrue(viewer.waitFor(7, "roomID", String.valueOf(roomID)));
        host.reopen();
        assertTrue(kit.isCameraEnabled());
        assertTrue(kit.isMicEnabled());
        viewer.closeBlocking();
    }

    /** The whole case: a viewer comments, gives and follows, the host sees it, mutes them and ends with the summary. */
    @Test
    public void aViewersCommentAndGiftAreSeenMutedAndCountedInTheSummary() throws Exception {
        JsonObject room = goLive(2003, "电子夜");
        int roomID = room.get("roomID").getAsInt();
        RoomTest.Viewer viewer = new RoomTest.Viewer(1002, roomID);
        assertTrue(onHomeCards(viewer, roomID));
        viewer.call("Live.Room.Post.Comment", "roomID", roomID, "content", "来了");
        viewer.call("User.Post.Follow", "uID", 2003, "type", 1, "roomID", roomID);
        viewer.call("User.Gift.Post.Back", "roomID", roomID, "giftID", "2", "giftNum", 2, "platform", "android");
        chatLine("阿木弹一曲");
        chatLine("阿木:来了").performClick();
        host.step();
        clickInDialog(R.id.forbid_button);
        assertTrue(host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
        assertTrue(refused(viewer, roomID).contains("你已被主播禁言"));

        click(R.id.stop_publish_button);
        assertTrue(host.runUntil(() -> view(R.id.result_layout).getVisibility() == View.VISIBLE, 20000));
        assertNull(kit.getPublishStreamId());
        assertTrue(host.runUntil(() -> "20".equals(text(R.id.result_income_textview)), 20000));
        assertEquals("1", text(R.id.result_total_viewer_textview));
        assertEquals("1", text(R.id.result_new_follower_textview));
        assertEquals(0, room.get("live").getAsInt());
        assertFalse(onHomeCards(viewer, roomID));
        click(R.id.result_close_button);
        assertFalse(host.front() instanceof LiveActivity);
        viewer.closeBlocking();
    }

    private static boolean onHomeCards(RoomTest.Viewer viewer, int roomID) throws InterruptedException {
        return viewer.call("Channel.Get.Live").toString().contains("\"roomID\":" + roomID);
    }

    private void openPrepare(int uid) {
        launchToHome(uid);
        host.open(new Intent(host.front(), PrepareActivity.class));
    }

    /** Signs in as the musician, prepares and starts the live with the title; the room. */
    private JsonObject prepareAndStart(int uid, String title) {
        openPrepare(uid);
        JsonObject room = createdRoom(uid);
        start(title);
        return room;
    }

    private void start(String title) {
        type(R.id.title_edittext, title);
        click(R.id.start_live_button);
        assertTrue(host.runUntil(() -> host.front() instanceof LiveActivity, 20000));
    }

    /** Prepares and starts the live, then waits for the publish. */
    private JsonObject goLive(int uid, String title) {
        JsonObject room = prepareAndStart(uid, title);
        assertTrue(host.runUntil(() -> kit.getPublishStreamId() != null, 20000));
        return room;
    }

    /** The chat line that shows the text, once it is there. */
    private View chatLine(String text) {
        View[] line = new View[1];
        assertTrue(text, host.runUntil(() -> (line[0] = withText(view(R.id.barrage_recyclerview), text)) != null, 20000));
        return line[0];
    }

    /** The room the musician's prepare screen created (ids from 10000 on), once it is there. */
    private JsonObject createdRoom(int uid) {
        assertTrue(host.runUntil(() -> {
            JsonObject last = last();
            return last.get("uID").getAsInt() == uid && last.get("roomID").getAsInt() >= 10000;
        }, 20000));
        host.run(200);
        return last();
    }

    private JsonObject last() {
        return server.state.list("rooms").get(server.state.list("rooms").size() - 1).getAsJsonObject();
    }

    private void clickInDialog(int id) {
        dialogView(id).performClick();
        host.step();
    }

    private View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private String dialogText(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    private View view(int id) {
        return host.front().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
