/*
 * Drives a musician's profile page in AnchorProfileActivity and the screens opened from its rows
 * against the test backend: fans ranking, live room, albums, replays, videos and playlists.
 * openPage opens the page and waits for more than one adapter row; row scrolls a position into
 * view and returns its laid-out view, and most tests find their targets through it. Playback and
 * list checks wait on the host's runUntil or step calls because time only moves through them.
 * Server counters and lists in server.state are read before and after actions to confirm the
 * requests the screens send. seek plays a touch on a seek bar at a fractional position.
 */
package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.orhanobut.hawk.Hawk;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.TrackDetail;
import com.solnevia.android.live.domain.server.GiftInfo;
import com.solnevia.android.live.ui.AnchorProfileActivity;
import com.solnevia.android.live.ui.DigitalAlbumActivity;
import com.solnevia.android.live.ui.FansContributionActivity;
import com.solnevia.android.live.ui.PlaylistDetailActivity;
import com.solnevia.android.live.ui.ReplayActivity;
import com.solnevia.android.live.ui.RoomActivity;
import com.solnevia.android.live.ui.VideoPlayActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MusicianTest extends BackendTest {

    /** Opens the musician's page as the home card does and waits for its rows. */
    private AnchorProfileActivity openPage(int uid, int role) {
        // Passes the same anchorId and anchorRole extras the home card passes; role 1 is used only
        // when a musician opens their own page.
        Intent intent = new Intent(host.app, AnchorProfileActivity.class);
        intent.putExtra("anchorId", uid);
        intent.putExtra("anchorRole", role);
        AnchorProfileActivity page = (AnchorProfileActivity) host.open(intent);
        RecyclerView rows = page.findViewById(R.id.anchor_profile_recycler_view);
        // More than one row means the page has loaded past its basic row.
        assertTrue(host.runUntil(() -> rows.getAdapter().getItemCount() > 1, 20000));
        return page;
    }

    /** The row's view on the musician's page, scrolled into sight. */
    private View row(AnchorProfileActivity page, int position) {
        return row((RecyclerView) page.findViewById(R.id.anchor_profile_recycler_view), position);
    }

    private View row(RecyclerView rows, int position) {
        // A RecyclerView only lays out the rows in view, so the target is scrolled to first and
        // given 50 ms to lay out. findViewByPosition can still return null if the row is not laid
        // out by then.
        rows.scrollToPosition(position);
        host.run(50);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void aPageThatFailedToLoadTakesTouches() {
        signIn(1001);
        // Musician 2999 is expected not to load, and no role extra is passed; tapping the empty
        // list must neither crash the page nor finish it.
        AnchorProfileActivity page = (AnchorProfileActivity) host.open(new Intent(host.app, AnchorProfileActivity.class).putExtra("anchorId", 2999));
        host.run(1000);
        tap(page.findViewById(R.id.anchor_profile_recycler_view));
        assertTrue(host.front() == page && !page.isFinishing());
    }

    @Test
    public void pageShowsHeaderCountsFansAndRows() {
        signIn(1001);
        AnchorProfileActivity page = openPage(2001, 0);
        View top = page.getWindow().getDecorView();
        assertEquals("林听", text(top, R.id.anchor_profile_name));
        assertEquals("独立音乐人，写给夜晚的歌", text(top, R.id.anchor_profile_sign));
        // With two fans, the second top-fan slot is visible and the third is gone.
        assertEquals("2", text(top, R.id.anchor_profile_fans_count));
        assertEquals("0", text(top, R.id.anchor_profile_follow_count));
        assertTrue(host.runUntil(() -> row(page, 0).findViewById(R.id.anchor_fans_layout).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.anchor_fans2).getVisibility());
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.anchor_fans3).getVisibility());
        // basic, playlists (title + 1 row), videos (title + 1), replays (title + 1), albums (title + 1)
        assertEquals(9, ((RecyclerView) page.findViewById(R.id.anchor_profile_recycler_view)).getAdapter().getItemCount());
        assertEquals("独立现场", text(row(page, 2), R.id.list_title1));
        assertEquals("雾里 排练", text(row(page, 4), R.id.video_title2));
        assertEquals("夜航首唱会", text(row(page, 6), R.id.replay_title1));
        assertEquals("夜航", text(row(page, 8), R.id.album_title1));
    }

    @Test
    public void followAndUnfollowChangeTheFansCount() {
        signIn(1001);
        AnchorProfileActivity page = openPage(2001, 0);
        TextView follow = page.findViewById(R.id.anchor_profile_follow_text);
        TextView fans = page.findViewById(R.id.anchor_profile_fans_count);
        // User 1001 starts out following 2001, so the first click unfollows.
        assertTrue(host.runUntil(() -> "已关注".contentEquals(follow.getText()), 20000));
        String following = fans.getText().toString();
        follow.performClick();
        assertTrue(host.runUntil(() -> "关注".contentEquals(follow.getText()), 20000));
        // Unfollowing lowers the shown count by exactly one and removes 2001 from the user's
        // follows on the server; following again restores both.
        assertEquals(Integer.parseInt(following) - 1, Integer.parseInt(fans.getText().toString()));
        assertFalse(server.state.user(1001).getAsJsonArray("follows").contains(new JsonPrimitive(2001)));
        follow.performClick();
        assertTrue(host.runUntil(() -> "已关注".contentEquals(follow.getText()), 20000));
        assertEquals(following, fans.getText().toString());
        assertTrue(server.state.user(1001).getAsJsonArray("follows").contains(new JsonPrimitive(2001)));
    }

    @Test
    public void fansRankingLoadsTheNextPageOfTen() {
        // Fans 3001–3011 reward musician 2002 with 21–31 coins, giving eleven fans, one more than
        // a page of ten.
        for (int i = 1; i <= 11; i++) {
            JsonObject fan = new JsonObject();
            fan.addProperty("uID", 3000 + i);
            fan.addProperty("nick", "粉丝" + i);
            fan.addProperty("userpic", "");
            fan.add("follows", new JsonArray());
            server.state.list("users").add(fan);
            JsonObject gift = new JsonObject();
            gift.addProperty("uID", 3000 + i);
            gift.addProperty("musicianID", 2002);
            gift.addProperty("roomID", 7002);
            gift.addProperty("mcoin", 20 + i);
            server.state.list("rewards").add(gift);
        }
        signIn(1001);
        AnchorProfileActivity page = openPage(2002, 0);
        assertTrue(host.runUntil(() -> row(page, 0).findViewById(R.id.anchor_fans_layout).getVisibility() == View.VISIBLE, 20000));
        row(page, 0).findViewById(R.id.anchor_fans_layout).performClick();
        assertTrue(host.runUntil(() -> host.front() instanceof FansContributionActivity, 20000));
        RecyclerView list = host.front().findViewById(R.id.fans_recycler);
        host.run(200);
        // Ten fans and the load-more row make 11; the top row is 粉丝11, who gave the most, 31.
        assertEquals(11, list.getAdapter().getItemCount()); // ten fans and the load-more row
        assertEquals("粉丝11", text(list.getLayoutManager().findViewByPosition(0), R.id.fans_no1_name));
        // The next page fails once; scrolled to the end again, it is asked for again.
        BooleanSupplier refused = refuseOnce("Musician.Top.Fans", "网络不给力");
        // Scrolling to the end asks for the second page, which the refusal makes fail once.
        list.scrollBy(0, 5000);
        assertTrue(host.runUntil(refused, 20000));
        host.run(300);
        // Scrolling back and forward reaches the end again, so the page is asked for again; it
        // holds only 粉丝1 (21 coins), ranked No.11 at position 10.
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        assertTrue(host.runUntil(() -> withText(list, "粉丝1") != null, 20000));
        assertEquals("No.11", text(list.getLayoutManager().findViewByPosition(10), R.id.fans_others_no));
    }

    @Test
    public void liveRowEntersTheRoomAndAlbumOpens() {
        signIn(1001);
        AnchorProfileActivity page = openPage(2002, 0);
        // On musician 2002's page, position 5 holds the album row and position 1 the live row.
        row(page, 5).findViewById(R.id.album_cover1).performClick();
        host.step();
        assertEquals("302", host.front(DigitalAlbumActivity.class).getIntent().getStringExtra("albumId"));
        host.back();
        assertTrue(host.runUntil(() -> host.front() == page, 10000));
        row(page, 1).findViewById(R.id.anchor_profile_living_parent).performClick();
        host.step();
        // The live row opens the room with the id passed as the roomId extra, 7002.
        assertEquals(7002, host.front(RoomActivity.class).getIntent().getIntExtra("roomId", 0));
    }

    @Test
    public void ownVideoReplayAndAlbumAreDeletedAfterConfirming() {
        signIn(2003);
        AnchorProfileActivity page = openPage(2003, 1);
        RecyclerView rows = page.findViewById(R.id.anchor_profile_recycler_view);
        // For each section: the edit button in its title row (position 1), then the shade in its
        // first item row (position 2).
        int[][] sections = {{R.id.video_edit, R.id.video_shade1}, {R.id.replay_edit, R.id.replay_shade1},
                {R.id.album_edit, R.id.album_shade1}};
        String[] lists = {"videos", "replays", "albums"};
        String[] ids = {"404", "602", "303"};
        for (int i = 0; i < 3; i++) {
            // Each deletion removes a section's title and its one row, so the count drops by 2 and
            // the next section's title and row move up to positions 1 and 2. The three sections
            // must be deleted in this order.
            int count = rows.getAdapter().getItemCount();
            row(page, 1).findViewById(sections[i][0]).performClick();
            host.run(50);
            row(page, 2).findViewById(sections[i][1]).performClick();
            clickInDialog("确认");
            assertTrue(host.runUntil(() -> rows.getAdapter().getItemCount() == count - 2, 20000));
            assertNull(server.state.find(lists[i], "id", ids[i]));
        }
    }

    @Test
    public void replayPlaysItsCommentsAndGiftsInStep() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        signIn(1002);
        int views = server.state.find("replays", "id", 601).get("replayCnt").getAsInt();
        // the gift list the app caches at its start
        Hawk.put("giftList", DomainMapper.toGifts(new Gson().fromJson("{\"v\":{\"data\":" + server.state.list("gifts") + "}}",
                GiftInfo.class)));
        AnchorProfileActivity page = openPage(2001, 0);
        row(page, 6).findViewById(R.id.replay_cover1).performClick();
        assertTrue(host.runUntil(() -> host.front() instanceof ReplayActivity, 20000));
        ReplayActivity replay = (ReplayActivity) host.front();
        RecyclerView barrages = replay.findViewById(R.id.replay_barrage);
        // the first page holds second 1 (a comment and a gift), the next page second 2
        assertTrue(host.runUntil(() -> withText(barrages, "小夏:来了来了") != null, 20000));
        assertNotNull(withText(barrages, "小夏弹一曲"));
        assertTrue(host.runUntil(() -> withText(barrages, "阿木:好听") != null, 20000));
        // Opening the replay raises the server's replayCnt by exactly one.
        assertEquals(views + 1, server.state.find("replays", "id", 601).get("replayCnt").getAsInt());
        tap(replay.findViewById(R.id.replay_play_toggle));
        assertFalse(((VideoView) replay.findViewById(R.id.replay_video_view)).isPlaying());

        ToggleButton follow = replay.findViewById(R.id.replay_follow_toggle);
        tap(follow);
        assertTrue(host.runUntil(() -> server.state.user(1002).getAsJsonArray("follows").contains(new JsonPrimitive(2001)), 20000));
        tap(follow);
        // Following and then unfollowing from the replay leaves user 1002's follows empty, so it
        // starts empty as well.
        assertTrue(host.runUntil(() -> server.state.user(1002).getAsJsonArray("follows").isEmpty(), 20000));
        replay.findViewById(R.id.replay_gift).performClick();
        assertTrue(host.runUntil(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "阿木") != null, 20000));
        ShadowDialog.getLatestDialog().dismiss();
        replay.findViewById(R.id.replay_share).performClick();
        // Picking a share target dismisses the share dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a touch of the thumb that doesn't move it keeps the place
        SeekBar bar = replay.findViewById(R.id.replay_seek_bar);
        VideoView video = replay.findViewById(R.id.replay_video_view);
        int at = video.getCurrentPosition();
        // Touching the thumb at its current fraction must keep the position within 100 ms.
        seek(bar, bar.getProgress() / (float) bar.getMax());
        assertEquals(at, video.getCurrentPosition(), 100);
        seek(bar, 0.1f);
        // A real seek to 0.1 clears the barrages; after resuming, the second-2 comment is shown
        // again.
        assertEquals(0, barrages.getAdapter().getItemCount());
        tap(replay.findViewById(R.id.replay_play_toggle));
        assertTrue(host.runUntil(() -> withText(barrages, "阿木:好听") != null, 20000));
        // The replay screen is destroyed on its own, without a back press.
        assertTrue(host.runUntil(replay::isDestroyed, 20000));

        Intent intent = new Intent(host.app, ReplayActivity.class);
        // This TrackDetail leads to the replay address error toast when the screen opens.
        intent.putExtra("replayData", new TrackDetail("601", "", "", "", "2001", "林听", "7001", 3, "", "", "0", "0", "", ""));
        host.open(intent);
        assertEquals("直播回放地址有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoPlaysPausesSeeksAndShares() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        signIn(1002);
        AnchorProfileActivity page = openPage(2001, 0);
        int plays = server.state.find("videos", "id", 401).get("playCnt").getAsInt();
        row(page, 4).findViewById(R.id.video_cover1).performClick();
        // The view count on the row goes up by one as soon as the cover is clicked, before the
        // server's playCnt rises.
        assertEquals(String.valueOf(plays + 1), text(row(page, 4), R.id.video_view_count1));
        assertTrue(host.runUntil(() -> host.front() instanceof VideoPlayActivity, 20000));
        VideoPlayActivity video = (VideoPlayActivity) host.front();
        VideoView player = video.findViewById(R.id.video_video_view);
        assertTrue(host.runUntil(player::isPlaying, 20000));
        assertTrue(host.runUntil(() -> server.state.find("videos", "id", 401).get("playCnt").getAsInt() > plays, 20000));
        tap(video.findViewById(R.id.video_play_toggle));
        assertFalse(player.isPlaying());
        seek(video.findViewById(R.id.video_seek_bar), 0.5f);
        // Halfway along the bar is expected at 1500 ms, within 100 ms either way.
        assertEquals(1500, player.getCurrentPosition(), 100);
        video.findViewById(R.id.video_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weibo).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(video.findViewById(R.id.video_play_toggle));
        // After resuming, playback reaches 00:02 and the screen is then destroyed on its own.
        assertTrue(host.runUntil(() -> "00:02".contentEquals(((TextView) video.findViewById(R.id.video_current_position)).getText()), 20000));
        assertTrue(host.runUntil(video::isDestroyed, 20000));
    }

    @Test
    public void playlistPlaysChoosesGoesFullScreenAndOpensTheMusician() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        signIn(1002);
        AnchorProfileActivity page = openPage(2001, 0);
        int views = server.state.find("playlists", "playlistID", 501).get("viewCnt").getAsInt();
        int plays = server.state.find("videos", "id", 403).get("playCnt").getAsInt();
        row(page, 2).findViewById(R.id.list_cover1).performClick();
        assertTrue(host.runUntil(() -> host.front() instanceof PlaylistDetailActivity, 20000));
        PlaylistDetailActivity playlist = (PlaylistDetailActivity) host.front();
        RecyclerView rows = playlist.findViewById(R.id.playlist_recycler_view);
        // Four rows after loading; the title starts with the first video.
        assertTrue(host.runUntil(() -> rows.getAdapter().getItemCount() == 4, 20000));
        TextView title = playlist.findViewById(R.id.playlist_play_title);
        assertEquals("正在播放:夜航 现场版", title.getText().toString());
        assertEquals("林听", text(row(rows, 0), R.id.playlist_musician_nick));
        // Choosing row 2 plays that video; the playlist's viewCnt rises by exactly one, and video
        // 403's playCnt rises.
        row(rows, 2).performClick();
        assertEquals("正在播放:山风 弹唱", title.getText().toString());
        assertTrue(host.runUntil(() -> server.state.find("playlists", "playlistID", 501).get("viewCnt").getAsInt() == views + 1
                && server.state.find("videos", "id", 403).get("playCnt").getAsInt() > plays, 20000));

        playlist.findViewById(R.id.playlist_fullscreen).performClick();
        host.step();
        // In full screen the row list is gone; the full-screen title follows next and the choices
        // dialog.
        assertEquals(View.GONE, rows.getVisibility());
        TextView fullTitle = playlist.findViewById(R.id.fullscreen_title);
        assertEquals("山风 弹唱", fullTitle.getText().toString());
        playlist.findViewById(R.id.fullscreen_next).performClick();
        assertEquals("雾里 排练", fullTitle.getText().toString());
        playlist.findViewById(R.id.fullscreen_playlist).performClick();
        host.run(50);
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_playlist_recycler_view);
        row(choices, 0).performClick();
        assertEquals("夜航 现场版", fullTitle.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Back leaves full screen rather than the screen, so the rows are visible again.
        host.back();
        assertEquals(View.VISIBLE, rows.getVisibility());
        // The musician part of a row opens that musician's page, 2001.
        row(rows, 0).findViewById(R.id.playlist_musician_layout).performClick();
        host.step();
        assertEquals(2001, host.front(AnchorProfileActivity.class).getIntent().getIntExtra("anchorId", 0));
    }

    @Test
    public void playlistStartedAgainAfterItsEndKeepsPlayingThroughATurn() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        signIn(1002);
        PlaylistDetailActivity playlist = (PlaylistDetailActivity) host.open(
                new Intent(host.app, PlaylistDetailActivity.class).putExtra("playlistId", "501"));
        RecyclerView rows = playlist.findViewById(R.id.playlist_recycler_view);
        VideoView video = playlist.findViewById(R.id.playlist_video);
        View cover = playlist.findViewById(R.id.playlist_big_play);
        assertTrue(host.runUntil(() -> rows.getAdapter().getItemCount() == 4 && video.isPlaying(), 20000));
        // Choosing the last row (3) lets the playlist run to its end, at which point the big play
        // cover shows.
        row(rows, 3).performClick();
        assertTrue(host.runUntil(() -> cover.getVisibility() == View.VISIBLE, 20000));
        cover.performClick();
        assertTrue(host.runUntil(() -> cover.getVisibility() == View.GONE && video.isPlaying(), 20000));
        // Entering and leaving full screen must neither stop the restarted playback nor bring the
        // cover back.
        playlist.findViewById(R.id.playlist_fullscreen).performClick();
        host.step();
        host.back();
        host.step();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void playlistRefusedOrWithoutTracksTurnsAndSharesNothing() {
        signIn(1002);
        // Playlist 502 has no videos; 999 is expected to be refused.
        JsonObject empty = new JsonObject();
        empty.addProperty("playlistID", 502);
        empty.addProperty("title", "空歌单");
        empty.addProperty("coverUrl", "");
        empty.addProperty("musicianID", 2002);
        empty.add("videos", new JsonArray());
        server.state.list("playlists").add(empty);
        try {
            for (String id : new String[] {"999", "502"}) {
                PlaylistDetailActivity playlist = (PlaylistDetailActivity) host.open(
                        new Intent(host.app, PlaylistDetailActivity.class).putExtra("playlistId", id));
                host.run(1000);
                assertEquals(0, ((RecyclerView) playlist.findViewById(R.id.playlist_recycler_view)).getAdapter().getItemCount());
                playlist.findViewById(R.id.playlist_fullscreen).performClick();
                host.step();
                // Full screen opens even with no rows, next only shows the nothing-next toast, and
                // back leaves full screen again.
                assertEquals(View.VISIBLE, playlist.findViewById(R.id.fullscreen_top_layout).getVisibility());
                playlist.findViewById(R.id.fullscreen_next).performClick();
                assertEquals("没有下一个了", ShadowToast.getTextOfLatestToast());
                host.back();
                host.step();
                assertEquals(View.GONE, playlist.findViewById(R.id.fullscreen_top_layout).getVisibility());
            }
            // The refused one has nothing to share.
            host.back();
            host.step();
            host.front(PlaylistDetailActivity.class).findViewById(R.id.playlist_share).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // server is reached statically, so the added playlist is removed even if an assertion
            // fails and later tests do not see it.
            server.state.list("playlists").remove(empty);
        }
    }

    @Test
    public void onMobileDataVideoAndReplayAskFirst() {
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        signIn(1001);
        AnchorProfileActivity page = openPage(2001, 0);
        // On mobile data a video or replay tap shows the data-cost dialog first. Cancelling leaves
        // the page in front and the play count unchanged; continuing opens the replay.
        String plays = text(row(page, 4), R.id.video_view_count2);
        row(page, 4).findViewById(R.id.video_cover2).performClick();
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前为移动网络，继续播放将消耗流量"));
        clickInDialog("取消");
        host.run(200);
        assertEquals(page, host.front());
        assertEquals(plays, text(row(page, 4), R.id.video_view_count2));
        row(page, 6).findViewById(R.id.replay_cover1).performClick();
        clickInDialog("继续播放");
        assertTrue(host.runUntil(() -> host.front() instanceof ReplayActivity, 20000));
    }

    /** Drags the seek bar's thumb to the fraction of its width and lets go. */
    private void seek(SeekBar bar, float fraction) {
        // x = left padding + track width × fraction; with width 200, padding 10 on each side and
        // fraction 0.5, x = 10 + 180 × 0.5 = 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same x with no move between them, at half the bar's height.
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            // MotionEvent.obtain takes the event from a shared pool, so each one is recycled after
            // it is dispatched.
            event.recycle();
        }
        host.step();
    }
}
