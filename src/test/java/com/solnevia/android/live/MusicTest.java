package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solnevia.android.live.service.PlayerService;
import com.solnevia.android.live.ui.DigitalAlbumActivity;
import com.solnevia.android.live.ui.MusicPlayActivity;

import host.Host;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MusicTest extends BackendTest {

    @Test
    public void albumPlaysTrackAfterTrackThroughTheService() {
        host = new Host();
        Activity album = openAlbum(DigitalAlbumActivity.class, "301");
        PlayerService service = play(album, 1);
        assertEquals("00:02", text(album, R.id.album_play_duration));
        // Pausing holds the track where it is; a seek moves it.
        ToggleButton toggle = album.findViewById(R.id.album_play_toggle);
        tap(toggle);
        host.run(2500);
        assertFalse(service.isPlaying());
        assertFalse(toggle.isChecked());
        assertEquals(1, service.getCurrentIndex());
        tap(album.findViewById(R.id.album_play_seek_bar));
        assertEquals(1005, service.getMediaPlayer().getCurrentPosition());
        tap(toggle);
        assertTrue(host.runUntil(() -> text(album, R.id.album_play_progress).equals("00:01"), 3000));
        // At the track's end the next one plays, and after the last the album stops.
        assertTrue(host.runUntil(() -> service.getCurrentIndex() == 2 && service.isPlaying(), 5000));
        assertTrue(host.runUntil(() -> !toggle.isChecked(), 5000));
        assertEquals("00:00", text(album, R.id.album_play_duration));
    }

    @Test
    public void fullPlayerShowsTheTrackAndSteps() {
        host = new Host();
        Activity album = openAlbum(DigitalAlbumActivity.class, "301");
        PlayerService service = play(album, 0);
        tap(album.findViewById(R.id.album_play_toggle));
        tap(album.findViewById(R.id.digital_album_play_entry));
        Activity player = host.front(MusicPlayActivity.class);
        assertTrue(host.runUntil(() -> text(player, R.id.music_play_name).equals("夜航"), 3000));
        assertEquals("林听", text(player, R.id.music_play_singer));
        assertEquals(2, ((ListView) player.findViewById(R.id.music_play_lrc_list)).getAdapter().getCount());
        assertFalse(player.findViewById(R.id.music_play_prev).isClickable());
        tap(player.findViewById(R.id.music_play_seek_bar));
        assertEquals(1005, service.getMediaPlayer().getCurrentPosition());
        // Played from there, the track ends and the next one shows.
        tap(player.findViewById(R.id.music_play_toggle));
        assertTrue(host.runUntil(() -> text(player, R.id.music_play_name).equals("雾里"), 3000));
        assertTrue(player.findViewById(R.id.music_play_prev).isClickable());
        tap(player.findViewById(R.id.music_play_next));
        assertTrue(host.runUntil(() -> text(player, R.id.music_play_name).equals("到站"), 3000));
        assertFalse(player.findViewById(R.id.music_play_next).isClickable());
        tap(player.findViewById(R.id.music_play_toggle));
        assertFalse(service.isPlaying());
        tap(player.findViewById(R.id.music_play_prev));
        assertTrue(host.runUntil(() -> service.getCurrentIndex() == 1 && service.isPlaying(), 3000));
        assertTrue(((ToggleButton) player.findViewById(R.id.music_play_toggle)).isChecked());
        assertTrue(host.runUntil(() -> ((ImageView) player.findViewById(R.id.music_play_cover)).getDrawable() != null, 5000));
    }

    /** Taps the album's track and lets it play on mobile data; the service that plays it. */
    private PlayerService play(Activity album, int track) {
        ListView tracks = album.findViewById(R.id.album_music_list);
        tracks.performItemClick(tracks.getChildAt(track), track, 0);
        host.run(300);
        clickInDialog("继续播放");
        PlayerService service = ReflectionHelpers.getField(album, "playerService");
        assertTrue(host.runUntil(service::isPlaying, 5000));
        return service;
    }

    private Activity openAlbum(Class<? extends Activity> screen, String id) {
        Activity album = host.open(new Intent(host.app, screen).putExtra("albumId", id));
        assertTrue(host.runUntil(() -> album.findViewById(R.id.album_music_list) != null
                && ((ListView) album.findViewById(R.id.album_music_list)).getChildCount() > 0, 20000));
        return album;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view as a finger would: down and up at its centre. */
    private void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        host.step();
    }
}
