package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnevia.android.live.account.AppPreferences;
import com.solnevia.android.live.domain.model.PremiumLiveRoom;
import com.solnevia.android.live.player.AbstractPlaylist;
import com.solnevia.android.live.player.PlaylistItem;
import com.solnevia.android.live.player.Track;
import com.solnevia.android.live.service.PlayerService;
import com.solnevia.android.live.ui.CardActivity;
import com.solnevia.android.live.ui.LiveActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends BackendTest {

    private RecyclerView list;

    /** Signs in, opens the home screen and waits for its last card band (the musicians). */
    private CardActivity home(int uid, int cards) {
        signIn(uid);
        CardActivity home = (CardActivity) host.open(new Intent(host.app, CardActivity.class));
        list = home.findViewById(R.id.recyclerview);
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == cards, 20000));
        return home;
    }

    /** The card at the position, scrolled into view as a swipe would. */
    private View card(int position) {
        list.scrollToPosition(position);
        host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void listenerBrowsesLivePlaylistAndMusicianCards() {
        home(1001, 4);
        View live = card(0);
        assertEquals("陈野", text(live, R.id.nickname_textview));
        assertEquals("山风夜唱", text(live, R.id.title_textview));
        assertEquals("0人观看", text(live, R.id.live_textview));
        View playlist = card(1);
        assertEquals("独立现场", text(playlist, R.id.playlist_title));
        assertEquals("林听", text(playlist, R.id.playlist_nick));
        assertEquals("两位音乐人", text(playlist, R.id.playlist_subtitle1));
        View musicians = card(2);
        assertNotNull(withText(musicians, "林听"));
        assertNotNull(withText(musicians, "陈野"));
        assertNotNull(withText(card(3), "白鸥"));
    }

    @Test
    public void musicianSeesPrepareCardFirstAndReloadsOnCardZero() {
        home(2001, 5);
        assertEquals("开始直播", text(card(0), R.id.live_button));
        assertEquals("陈野", text(card(1), R.id.nickname_textview));
        server.state.find("rooms", "roomID", 7002).addProperty("title", "雨夜加场");
        try {
            list.scrollToPosition(0);
            host.step();
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public void onScrollStateChanged(RecyclerView r, int st) { System.out.println("STATE " + st + " first=" + r.getChildAdapterPosition(r.getChildAt(0)) + " left=" + r.getChildAt(0).getLeft()); }
                public void onScrolled(RecyclerView r, int dx, int dy) { System.out.println("SCROLLED " + dx); }
            });
            System.out.println("LIST " + list.getWidth() + "x" + list.getHeight());
            drag(list, 300);
            assertTrue(host.runUntil(() -> "雨夜加场".equals(text(card(1), R.id.title_textview)), 20000));
        } finally {
            server.state.find("rooms", "roomID", 7002).addProperty("title", "山风夜唱");
        }
    }

    @Test
    public void cardsOpenTheirScreens() {
        CardActivity home = home(1001, 4);
        card(0).performClick();
        host.step();
        assertEquals("RoomActivity", host.front().getClass().getSimpleName());
        Intent room = host.front().getIntent();
        assertEquals(7002, room.getIntExtra("roomId", 0));
        assertEquals(server.httpUrl() + "/files/cover_2002.png", room.getStringExtra("coverUrl"));
        host.back();
        System.out.println("front " + host.front());
        card(1).findViewById(R.id.playlist_layout).performClick();
        host.step();
        assertEquals("PlaylistDetailActivity", host.front().getClass().getSimpleName());
        assertEquals("501", host.front().getIntent().getStringExtra("playlistId"));
        host.back();
        System.out.println("front " + host.front());
        card(2).findViewById(R.id.above_layout).performClick();
        host.step();
        assertEquals("AnchorProfileActivity", host.front().getClass().getSimpleName());
        assertEquals(2001, host.front().getIntent().getIntExtra("anchorId", 0));
        host.back();
        System.out.println("front " + host.front());
        home.findViewById(R.id.icon_imageview).performClick();
        host.step();
        assertEquals("ProfileActivity", host.front().getClass().getSimpleName());
        play(server.httpUrl() + "/files/song_3011.mp3");
        host.back();
        System.out.println("front " + host.front());
        View player = home.findViewById(R.id.player_imageview);
        assertEquals(View.VISIBLE, player.getVisibility());
        player.performClick();
        host.step();
        assertEquals("MusicPlayActivity", host.front().getClass().getSimpleName());
    }

    @Test
    public void interruptedLiveIsResumed() {
        openInterruptedLive();
        clickInDialog("恢复直播");
        assertTrue(host.runUntil(() -> host.front() instanceof LiveActivity, 5000));
        PremiumLiveRoom room = (PremiumLiveRoom) host.front().getIntent().getSerializableExtra("argRoomInfo");
        assertEquals(7002, room.getRoomId());
        assertEquals("山风夜唱", room.getTitle());
    }

    @Test
    public void interruptedLiveIsClosedAndOwnRoomRefused() {
        try {
            openInterruptedLive();
            clickInDialog("关闭直播");
            assertTrue(host.runUntil(() -> "直播已成功关闭".equals(ShadowToast.getTextOfLatestToast()), 20000));
            assertEquals(0, server.state.find("rooms", "roomID", 7002).get("live").getAsInt());
            assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 4, 20000));
            assertEquals("开始直播", text(card(0), R.id.live_button));
        } finally {
            server.state.find("rooms", "roomID", 7002).addProperty("live", 1);
        }
    }

    /** A musician whose live was cut off: the prepare card offers to resume it, and asks. */
    private void openInterruptedLive() {
        home(2002, 5);
        card(1).performClick();
        assertEquals("不能进自己的直播房!", ShadowToast.getTextOfLatestToast());
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertEquals("恢复直播", text(card(0), R.id.live_button));
        card(0).findViewById(R.id.live_button).performClick();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "直播标题:山风夜唱"));
    }

    /** Plays the song in the player service, as a screen that plays music does. */
    private void play(String url) {
        PlayerService[] service = new PlayerService[1];
        host.app.bindService(new Intent(host.app, PlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((PlayerService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        host.step();
        AbstractPlaylist playlist = new AbstractPlaylist() {
            @Override
            public PlaylistType getType() {
                return PlaylistType.DigitalAlbum;
            }
        };
        PlaylistItem item = new PlaylistItem();
        item.setTrack(new Track());
        item.getTrack().setCoverUrl(url);
        item.getTrack().setUrl(server.httpUrl() + "/files/album_301.png");
        item.getTrack().setTitle("夜航");
        item.getTrack().setArtist("[00:00.00]夜航");
        playlist.addItem(item);
        service[0].setPlaylist(playlist);
        AppPreferences.getInstance().setTempAllow3G(true);
        service[0].playByMode();
        assertTrue(host.runUntil(service[0]::isPlaying, 5000));
    }

    private void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100 + dx * i / 5, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
        host.step();
    }
}
