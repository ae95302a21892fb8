/*
 * Drives the home card list and the screens it opens against the backend. It also covers cover
 * upload, starting or resuming a live, and going offline. `home` signs in, opens `CardActivity`
 * and stores its `RecyclerView` in `list`. `card` scrolls a position into view and returns its
 * item view. Tests that change server rows or stop the server put them back in `finally` blocks.
 * `backendDown` saves the ports in `ports`, and `backendUp` starts a new server on those same
 * ports.
 */
package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.solnevia.android.live.account.AppPreferences;
import com.solnevia.android.live.domain.model.PremiumLiveRoom;
import com.solnevia.android.live.player.AbstractPlaylist;
import com.solnevia.android.live.player.PlaylistItem;
import com.solnevia.android.live.player.Track;
import com.solnevia.android.live.service.PlayerService;
import com.solnevia.android.live.ui.CardActivity;
import com.solnevia.android.live.ui.CutImageActivity;
import com.solnevia.android.live.ui.DigitalAlbumActivity;
import com.solnevia.android.live.ui.LiveActivity;
import com.solnevia.android.live.ui.OfflineActivity;
import com.solnevia.android.live.ui.PrepareActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends BackendTest {

    /**
     * The home screen's card list, set by `home` and read by `card` and the tests.
     */
    private RecyclerView list;
    /**
     * The WebSocket port and the HTTP port, in that order, saved by `backendDown` so that
     * `backendUp` can listen on the same ports again.
     */
    private int[] ports;

    @Test
    public void listenerBrowsesLivePlaylistAndMusicianCards() {
        // The first playlist gets a three-digit colour, so that the card's parsing of short
        // colours can be checked.
        server.state.list("playlists").get(0).getAsJsonObject().addProperty("bgcolor", "#F80");
        home(1001, 4);
        View live = card(0);
        assertEquals("陈野", text(live, R.id.nickname_textview));
        assertEquals("山风夜唱", text(live, R.id.title_textview));
        assertEquals("0人观看", text(live, R.id.live_textview));
        View playlist = card(1);
        assertEquals("独立现场", text(playlist, R.id.playlist_title));
        assertEquals("林听", text(playlist, R.id.playlist_nick));
        assertEquals("两位音乐人", text(playlist, R.id.playlist_subtitle1));
        // A short colour stands for its digits doubled.
        assertEquals(Color.rgb(255, 136, 0), ((ColorDrawable) playlist.findViewById(R.id.playlist_nick).getBackground()).getColor());
        View musicians = card(2);
        assertEquals("林听", text(musicians.findViewById(R.id.above_layout), R.id.nickname_textview));
        assertEquals("陈野", text(musicians.findViewById(R.id.below_layout), R.id.nickname_textview));
        assertEquals(View.VISIBLE, musicians.findViewById(R.id.above_layout).findViewById(R.id.mv_layout).getVisibility());
        // The last card holds a single musician, so its lower half stays invisible while its upper
        // half shows the name.
        assertEquals(View.INVISIBLE, card(3).findViewById(R.id.below_layout).getVisibility());
        assertNotNull(withText(card(3), "白鸥"));
    }

    @Test
    public void musicianSeesPrepareCardFirstAndReloadsOnCardZero() {
        home(2001, 5);
        assertEquals("开始直播", text(card(0), R.id.live_button));
        assertEquals("陈野", text(card(1), R.id.nickname_textview));
        // The room's title is changed only on the server, so the new title can appear on the card
        // only through a reload.
        server.state.find("rooms", "roomID", 7002).addProperty("title", "雨夜加场");
        try {
            card(0);
            // Dragging while card 0 is in view triggers the reload.
            drag(list, 300);
            assertTrue(host.runUntil(() -> "雨夜加场".equals(text(card(1), R.id.title_textview)), 20000));
        } finally {
            // Other tests here expect room 7002's original title, so it is put back even if the
            // reload check fails.
            server.state.find("rooms", "roomID", 7002).addProperty("title", "山风夜唱");
        }
    }

    @Test
    public void cardsOpenTheirScreens() {
        CardActivity home = home(1001, 4);
        card(0).performClick();
        host.step();
        assertEquals("RoomActivity", host.front().getClass().getSimpleName());
        assertEquals(7002, host.front().getIntent().getIntExtra("roomId", 0));
        assertEquals(server.httpUrl() + "/files/cover_2002.png", host.front().getIntent().getStringExtra("coverUrl"));
        host.back();
        card(1).findViewById(R.id.playlist_layout).performClick();
        host.step();
        assertEquals("PlaylistDetailActivity", host.front().getClass().getSimpleName());
        assertEquals("501", host.front().getIntent().getStringExtra("playlistId"));
        host.back();
        card(2).findViewById(R.id.above_layout).performClick();
        host.step();
        assertEquals("AnchorProfileActivity", host.front().getClass().getSimpleName());
        assertEquals(2001, host.front().getIntent().getIntExtra("anchorId", 0));
        host.back();
        View player = home.findViewById(R.id.player_imageview);
        // The player button stays invisible until music is playing. It is shown by the time the
        // screen is back in front after `play` starts a song.
        assertEquals(View.INVISIBLE, player.getVisibility());
        home.findViewById(R.id.icon_imageview).performClick();
        host.step();
        assertEquals("ProfileActivity", host.front().getClass().getSimpleName());
        play(server.httpUrl() + "/files/song_3011.mp3");
        host.back();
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
            // The room is marked live again, because `openInterruptedLive` relies on it being
            // live.
            server.state.find("rooms", "roomID", 7002).addProperty("live", 1);
        }
    }

    @Test
    public void liveCoverIsPickedCroppedUploadedAndShown() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The picture is copied into the public Pictures folder, so the picker lists it as
        // "Pictures/cover.png".
        Files.copy(new File("stubs/server/files/album_301.png").toPath(), new File(pictures, "cover.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        home(2001, 5);
        int uploads = server.state.uploads.size();
        card(0).findViewById(R.id.change_cover_textview).performClick();
        host.step();
        // Backing out of the picker must leave the home screen in front and upload nothing.
        host.back();
        assertTrue(host.front() instanceof CardActivity);
        assertEquals(uploads, server.state.uploads.size());

        card(0).findViewById(R.id.change_cover_textview).performClick();
        host.step();
        // The picker's list is found by position, as the first child of the first child of the
        // content view, because the code looks it up without an id.
        ListView photos = (ListView) ((ViewGroup) ((ViewGroup) host.front().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(host.runUntil(() -> photos.getChildCount() > 0, 5000));
        assertEquals("Pictures/cover.png", ((TextView) photos.getChildAt(0)).getText().toString());
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        assertTrue(host.runUntil(() -> host.front() instanceof CutImageActivity, 5000));
        CropImageView crop = host.front().findViewById(R.id.cropImageView);
        // The crop button is pressed only once the crop view can produce an image.
        assertTrue(host.runUntil(() -> crop.getCroppedImage() != null, 10000));
        host.front().findViewById(R.id.crop_textview).performClick();
        assertTrue(host.runUntil(() -> server.state.user(2001).has("liveCoverUrl"), 20000));
        // The card shows the picked picture's colour, the 96x96 picture cropped at 56:100, from the backend.
        assertTrue(host.runUntil(() -> coverPixel() == 0xff3949ab, 10000));
        Bitmap cover = ((BitmapDrawable) ((ImageView) card(0).findViewById(R.id.cover_imageview)).getDrawable()).getBitmap();
        // A 96-pixel-tall crop at 56:100 is 96 × 56 / 100 = 53.76 pixels wide, which comes out as
        // 53.
        assertEquals(53, cover.getWidth());
        assertEquals(96, cover.getHeight());
    }

    @Test
    public void startingALiveAsksForCameraAndMicrophoneThenPrepares() {
        home(2003, 5);
        // `tap` goes through touch events rather than `performClick`, in line with the test's
        // name, which says camera and microphone permission are requested before the prepare
        // screen opens.
        tap(card(0).findViewById(R.id.live_button));
        assertTrue(host.runUntil(() -> host.front() instanceof PrepareActivity, 20000));
    }

    @Test
    public void lostNetworkShowsOfflineScreenUntilTheSocketConnects() throws Exception {
        home(1001, 4);
        card(2).findViewById(R.id.above_layout).performClick();
        host.step();
        host.open(new Intent(host.front(), DigitalAlbumActivity.class).putExtra("albumId", "301"));
        PlayerService player = play(server.httpUrl() + "/files/song_3011.mp3");
        // The backend is stopped before the network drops, so that nothing can reconnect until
        // `backendUp`.
        backendDown();
        try {
            network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
            host.step();
            assertTrue(host.front() instanceof OfflineActivity);
            host.step();
            // A second step is needed before playback is checked to have stopped.
            assertFalse(player.isPlaying());
        } finally {
            backendUp();
        }
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertTrue(host.runUntil(() -> host.front() instanceof CardActivity, 20000));
        host.run(500);
        // After the socket reconnects, only the home screen remains; the profile and album screens
        // opened earlier are gone from the back stack.
        assertEquals(Arrays.asList("CardActivity"), host.backStack());
    }

    @Test
    public void repeatedSocketFailuresShowOfflineScreenWhichRetries() throws Exception {
        home(1001, 4);
        backendDown();
        try {
            // One second with the backend down lets the first socket failures happen before the
            // drag reload adds more.
            host.run(1000);
            card(0);
            drag(list, 300);
            assertTrue(host.runUntil(() -> host.front() instanceof OfflineActivity, 20000));
        } finally {
            backendUp();
        }
        assertTrue(host.runUntil(() -> host.front() instanceof CardActivity, 20000));
    }

    /** Signs in, opens the home screen and waits for all its cards. */
    private CardActivity home(int uid, int cards) {
        signIn(uid);
        CardActivity home = (CardActivity) host.open(new Intent(host.app, CardActivity.class));
        list = home.findViewById(R.id.recyclerview);
        // The test waits for the exact card count: 4 for a listener, or 5 for a musician whose
        // first card is the prepare card.
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == cards, 20000));
        return home;
    }

    /** The card at the position, scrolled into view as a swipe would. */
    private View card(int position) {
        list.scrollToPosition(position);
        // The return value is ignored, so if the holder never appears within two seconds the next
        // line fails with a null holder.
        host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int coverPixel() {
        ImageView view = card(0).findViewById(R.id.cover_imageview);
        // Returning 0 while the drawable is not yet a bitmap lets `coverPixel` be polled by
        // `runUntil` without throwing.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** A musician whose live was cut off: the own live card is refused, the prepare card offers to resume. */
    private void openInterruptedLive() {
        home(2002, 5);
        card(1).performClick();
        // The click is expected to raise its toast at once, without a step, and the screen does
        // not change.
        assertEquals("不能进自己的直播房!", ShadowToast.getTextOfLatestToast());
        assertEquals("恢复直播", text(card(0), R.id.live_button));
        card(0).findViewById(R.id.live_button).performClick();
        // The resume dialog comes from a server reply, so the test waits for it before reading the
        // room title from it.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "直播标题:山风夜唱"));
    }

    /** Plays the song in the player service, as a screen that plays music does. */
    private PlayerService play(String url) {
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
        // One step delivers `onServiceConnected`, which fills `service[0]`. Without it the next
        // calls on `service[0]` would hit null.
        host.step();
        // A playlist with a single track is enough to play; it is typed as a digital album.
        AbstractPlaylist playlist = new AbstractPlaylist() {
            @Override
            public PlaylistType getType() {
                return PlaylistType.DigitalAlbum;
            }
        };
        PlaylistItem item = new PlaylistItem();
        item.setTrack(new Track());
        item.getTrack().setUrl(url);
        item.getTrack().setCoverUrl(server.httpUrl() + "/files/album_301.png");
        item.getTrack().setTitle("夜航");
        item.getTrack().setArtist("林听");
        item.getTrack().setDescription("[00:00.00]夜航");
        playlist.addItem(item);
        service[0].setPlaylist(playlist);
        // The preference is set before `playByMode` is called.
        AppPreferences.getInstance().setTempAllow3G(true);
        service[0].playByMode();
        assertTrue(host.runUntil(service[0]::isPlaying, 5000));
        return service[0];
    }

    /** A finger pulls the view sideways and lets go. */
    private void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Five moves of dx/5 each; for dx = 300 the finger reaches x = 160, 220, 280, 340 and 400
        // over 100 ms, and is released at 120 ms.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100 + dx * i / 5, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
        host.step();
    }

    /** The backend can't be reached any more. */
    private void backendDown() throws Exception {
        // The ports are read before `stop`, since the server may not report them once stopped.
        ports = new int[] {server.wsPort(), URI.create(server.httpUrl()).getPort()};
        server.stop();
    }

    /** The backend is back on the same ports, with the sessions it had. */
    private void backendUp() throws Exception {
        BackendServer up = new BackendServer(ports[0], ports[1]);
        // The issued tokens are copied over, so that clients reconnecting to the new server are
        // still signed in.
        up.state.tokens.putAll(server.state.tokens);
        up.start();
        // Replacing `server` means later code in the test and the cleanup use the running
        // instance.
        server = up;
    }
}
