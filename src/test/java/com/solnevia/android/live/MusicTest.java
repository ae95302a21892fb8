/*
 * Drives the music screens of the app end to end against the test backend inherited from
 * BackendTest: album pages, the full-screen player, album comments, rewards and downloads. Each
 * test opens an album through openAlbum, starts a track with play, and then checks the
 * PlayerService that play pulls out of the album activity. The clock only moves through the host's
 * run, step and runUntil calls, so every check of playback, lists or server state that follows an
 * action waits on one of them first. Comments are seeded with addComments and posted with
 * postComment, and server.state is read directly to confirm what the backend stored.
 */
package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.solnevia.android.live.network.MusicDownloadManager;
import com.solnevia.android.live.service.PlayerService;
import com.solnevia.android.live.ui.DigitalAlbumActivity;
import com.solnevia.android.live.ui.MusicPlayActivity;
import com.solnevia.android.live.ui.ProfileAlbumActivity;
import com.solnevia.android.live.ui.RewardAlbumActivity;

import host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class MusicTest extends BackendTest {

    @Test
    public void albumPlaysTrackAfterTrackThroughTheService() {
        // Starts from a new Host and calls no signIn, unlike the comment and reward tests.
        host = new Host();
        Activity album = openAlbum(DigitalAlbumActivity.class, "301", R.id.album_music_list);
        PlayerService service = play(album, R.id.album_music_list, 1);
        assertEquals("00:02", text(album, R.id.album_play_duration));
        // Pausing holds the track where it is; a seek moves it.
        ToggleButton toggle = album.findViewById(R.id.album_play_toggle);
        tap(toggle);
        // The 2.5 s wait is longer than the track's 00:02 duration, so a pause that failed would
        // let the track end and change the index checked below.
        host.run(2500);
        assertFalse(service.isPlaying());
        assertFalse(toggle.isChecked());
        assertEquals(1, service.getCurrentIndex());
        tap(album.findViewById(R.id.album_play_seek_bar));
        assertEquals(1005, service.getMediaPlayer().getCurrentPosition());
        tap(toggle);
        // Resuming must carry on from the seek point, so the progress text reaches 00:01 within 3
        // s.
        assertTrue(host.runUntil(() -> text(album, R.id.album_play_progress).equals("00:01"), 3000));
        // At the track's end the next one plays, and after the last the album stops.
        assertTrue(host.runUntil(() -> service.getCurrentIndex() == 2 && service.isPlaying(), 5000));
        // When the last track (index 2) ends, the toggle unchecks, and the duration text falls
        // back to 00:00.
        assertTrue(host.runUntil(() -> !toggle.isChecked(), 5000));
        assertEquals("00:00", text(album, R.id.album_play_duration));
    }

    @Test
    public void fullPlayerShowsTheTrackAndSteps() {
        host = new Host();
        Activity album = openAlbum(DigitalAlbumActivity.class, "301", R.id.album_music_list);
        PlayerService service = play(album, R.id.album_music_list, 0);
        // Pauses the first track, so the seek below moves a held track.
        tap(album.findViewById(R.id.album_play_toggle));
        tap(album.findViewById(R.id.digital_album_play_entry));
        Activity player = host.front(MusicPlayActivity.class);
        assertTrue(host.runUntil(() -> text(player, R.id.music_play_name).equals("夜航"), 3000));
        assertEquals("林听", text(player, R.id.music_play_singer));
        assertEquals(2, ((ListView) player.findViewById(R.id.music_play_lrc_list)).getAdapter().getCount());
        // On index 0 the previous button is not clickable; on the last index the next button is
        // not clickable (checked further down).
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
        // Pausing before prev shows that prev also starts playback: the toggle is checked again
        // afterwards.
        tap(player.findViewById(R.id.music_play_toggle));
        assertFalse(service.isPlaying());
        tap(player.findViewById(R.id.music_play_prev));
        assertTrue(host.runUntil(() -> service.getCurrentIndex() == 1 && service.isPlaying(), 3000));
        assertTrue(((ToggleButton) player.findViewById(R.id.music_play_toggle)).isChecked());
        // The cover loads on its own schedule, so it gets its own 5 s wait instead of being
        // checked right away.
        assertTrue(host.runUntil(() -> ((ImageView) player.findViewById(R.id.music_play_cover)).getDrawable() != null, 5000));
    }

    @Test
    public void commentsPageAndAPostedOneShowsOnReload() {
        // The final check expects the posted comment under the name of this signed-in user, 1002,
        // while the seeded comments are by user 1001.
        signIn(1002);
        // Eleven comments, 第0条 to 第10条; with ten per page the oldest, 第0条, is only on the second
        // page.
        addComments("302", 11, "第%d条");
        Activity album = openAlbum(DigitalAlbumActivity.class, "302", R.id.album_music_list);
        RecyclerView list = album.findViewById(R.id.digital_album_recycler_view);
        assertEquals("11", text(album, R.id.comment_num));
        // The first page holds the ten newest; scrolling to its end loads the next.
        assertTrue(host.runUntil(() -> {
            // Each poll scrolls 3000 px further, so the end of the list is reached and the next
            // page is requested.
            list.scrollBy(0, 3000);
            return withText(list, "第0条") != null;
        }, 20000));
        assertTrue(postComment(album, list, "听了一整天", "12"));
        // After a successful post the input field is cleared.
        assertEquals("", text(album, R.id.digital_album_comment_text));
        // The screen is finished and the album reopened, so the count and the new row come from a
        // fresh load, not from local state.
        album.finish();
        Activity again = openAlbum(DigitalAlbumActivity.class, "302", R.id.album_music_list);
        assertEquals("12", text(again, R.id.comment_num));
        assertEquals("阿木", ((TextView) ((View) withText(again.findViewById(R.id.digital_album_recycler_view), "听了一整天")
                .getParent()).findViewById(R.id.comment_user_name)).getText().toString());
    }

    @Test
    public void aFailedCommentPageIsAskedForAgainAndOlderPagesLoadAfterAPost() {
        signIn(1002);
        // Twenty seeded comments plus the post make 22, so the album already holds one comment
        // before seeding, 循环了一整晚, and it sorts oldest.
        addComments("301", 20, "旧%d");
        Activity album = openAlbum(DigitalAlbumActivity.class, "301", R.id.album_music_list);
        RecyclerView list = album.findViewById(R.id.digital_album_recycler_view);
        // Only the next Musician.Get.Comment call fails, with the given message shown as a toast.
        refuseOnce("Musician.Get.Comment", "网络不给力");
        assertTrue(host.runUntil(() -> {
            list.scrollBy(0, 3000);
            return "网络不给力".equals(ShadowToast.getTextOfLatestToast());
        }, 20000));
        // Scrolling on asks again, up to the oldest comment.
        assertTrue(host.runUntil(() -> {
            // Stepping back 100 px and then forward again reaches the list's end a second time, so
            // the page that failed is asked for again.
            list.scrollBy(0, -100);
            list.scrollBy(0, 3000);
            return withText(list, "循环了一整晚") != null;
        }, 20000));
        // A post shows the first page again, and the older ones load again after it.
        assertTrue(postComment(album, list, "再听一遍", "22"));
        // After the post the list starts over from the first page, so the oldest comment is
        // reached only by paging again.
        assertTrue(host.runUntil(() -> {
            list.scrollBy(0, 3000);
            return withText(list, "循环了一整晚") != null;
        }, 20000));
    }

    @Test
    public void fullPlayerSeekWithoutAMediaPlayerDoesNothing() {
        host = new Host();
        Activity album = openAlbum(DigitalAlbumActivity.class, "301", R.id.album_music_list);
        PlayerService service = play(album, R.id.album_music_list, 0);
        tap(album.findViewById(R.id.digital_album_play_entry));
        Activity player = host.front(MusicPlayActivity.class);
        // Back on mobile data after Wi-Fi, the next track asks again; refused, it has no media player.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        tap(player.findViewById(R.id.music_play_next));
        clickInDialog("取消");
        assertNull(service.getMediaPlayer());
        // A seek with a null media player changes nothing, and the player screen stays in front.
        tap(player.findViewById(R.id.music_play_seek_bar));
        assertNull(service.getMediaPlayer());
        assertTrue(host.front() == player);
    }

    @Test
    public void albumThatFailedToLoadNeitherPlaysNorDownloads() {
        host = new Host();
        // Album 999 is expected to fail to load, so the list stays empty.
        Activity album = host.open(new Intent(host.app, ProfileAlbumActivity.class).putExtra("albumId", "999"));
        host.run(1000);
        ToggleButton toggle = album.findViewById(R.id.profile_album_play_toggle);
        tap(toggle);
        // With nothing loaded the toggle does not stay checked, and the download tap adds no rows.
        assertFalse(toggle.isChecked());
        tap(album.findViewById(R.id.download_album));
        assertEquals(0, ((ListView) album.findViewById(R.id.profile_album_music_list)).getCount());
    }

    @Test
    public void rewardLowersTheBalanceAndListsTheRewarder() {
        signIn(1002);
        Activity album = openAlbum(DigitalAlbumActivity.class, "302", R.id.album_music_list);
        // The album starts with one rewarder and a balance of 50.
        assertEquals("已打赏:1人", text(album, R.id.reward_people_count));
        tap(album.findViewById(R.id.digital_album_reward));
        Activity reward = host.front(RewardAlbumActivity.class);
        assertTrue(host.runUntil(() -> text(reward, R.id.reward_album_remain_coin).equals("账户余额：50"), 20000));
        // The arc's right end is 100 coins, beyond the balance: refused, the screen stays.
        View arc = reward.findViewById(R.id.reward_album_seek_bar);
        // Bottom-right corner of the arc: 100 coins, more than the balance of 50, so the reward is
        // refused with a toast and the reward screen stays.
        touch(arc, arc.getWidth() - 1, arc.getHeight() - 1);
        assertEquals("100", text(reward, R.id.reward_album_cost));
        tap(reward.findViewById(R.id.reward_album_reward));
        assertTrue(host.runUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(host.front() == reward);
        // Its top is 20.
        touch(arc, arc.getWidth() / 2f, 0);
        assertEquals("20", text(reward, R.id.reward_album_cost));
        tap(reward.findViewById(R.id.reward_album_reward));
        assertTrue(host.runUntil(() -> host.front() == album, 20000));
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(30, server.state.user(1002).get("mcoin").getAsInt());
        album.finish();
        Activity again = openAlbum(DigitalAlbumActivity.class, "302", R.id.album_music_list);
        // Reloading shows two rewarders, both in the count text and as child views.
        assertEquals("已打赏:2人", text(again, R.id.reward_people_count));
        assertEquals(2, ((ViewGroup) again.findViewById(R.id.reward_people_list)).getChildCount());
    }

    @Test
    public void rewardedAlbumPlaysAndDownloadsAllItsTracks() {
        host = new Host();
        Activity album = openAlbum(ProfileAlbumActivity.class, "302", R.id.profile_album_music_list);
        // Album 302 has been rewarded, so its tracks play on the profile album screen.
        PlayerService service = play(album, R.id.profile_album_music_list, 1);
        assertTrue(((ToggleButton) album.findViewById(R.id.profile_album_play_toggle)).isChecked());
        assertEquals(1, service.getCurrentIndex());
        ListView tracks = album.findViewById(R.id.profile_album_music_list);
        assertFalse(downloaded(tracks, 0));
        tap(album.findViewById(R.id.download_album));
        // A single download tap marks both rows as downloaded, and the file behind the second
        // track's URL is not empty.
        assertTrue(host.runUntil(() -> downloaded(tracks, 0) && downloaded(tracks, 1), 20000));
        assertTrue(new File(MusicDownloadManager.getInstance().getLocalPath(server.state.httpUrl + "/files/song_3022.mp3")).length() > 0);
        // A second tap finds nothing left to fetch and shows the all-downloaded toast.
        tap(album.findViewById(R.id.download_album));
        assertEquals("已全部下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpluggingPausesAndTheMediaButtonPlaysPausesAndSkips() {
        host = new Host();
        Activity album = openAlbum(DigitalAlbumActivity.class, "301", R.id.album_music_list);
        PlayerService service = play(album, R.id.album_music_list, 0);
        // A headset-plug broadcast with state 0 is an unplug; after one step the service pauses
        // and the album toggle unchecks.
        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        host.step();
        assertFalse(service.isPlaying());
        assertFalse(((ToggleButton) album.findViewById(R.id.album_play_toggle)).isChecked());
        // The paused position is kept so the check after the resume can show that playback does
        // not restart from zero.
        int at = service.getMediaPlayer().getCurrentPosition();
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(host.runUntil(service::isPlaying, 3000));
        assertTrue(service.getMediaPlayer().getCurrentPosition() >= at);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(host.runUntil(() -> service.getCurrentIndex() == 1 && service.isPlaying(), 3000));
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(host.runUntil(() -> service.getCurrentIndex() == 0 && service.isPlaying(), 3000));
        // On index 0 the hook key pauses again without changing the track.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(service.isPlaying());
        assertEquals(0, service.getCurrentIndex());
    }

    @Test
    public void focusLostForGoodIsRequestedAgainOnTheNextPlay() {
        host = new Host();
        Activity album = openAlbum(DigitalAlbumActivity.class, "301", R.id.album_music_list);
        PlayerService service = play(album, R.id.album_music_list, 0);
        ShadowAudioManager audio = shadowOf((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE));
        // The focus request made when play started; its listener is the app's own focus callback.
        ShadowAudioManager.AudioFocusRequest first = audio.getLastAudioFocusRequest();
        // Another app takes the audio focus for good.
        first.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.step();
        assertFalse(service.isPlaying());
        tap(album.findViewById(R.id.album_play_toggle));
        assertTrue(host.runUntil(service::isPlaying, 3000));
        // A new request object proves the app asked for focus again instead of reusing the lost
        // one.
        assertNotSame(first, audio.getLastAudioFocusRequest());
    }

    /** The headset's media button pressed and let go, as the system sends it. */
    private void press(int key) {
        // The down and up events each go out as their own ordered broadcast, and a host step after
        // each one lets the receiver handle them in order.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            host.app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)), null);
            host.step();
        }
    }

    /**
     * getChildAt counts only the rows laid out on screen, so row must be visible; a row counts as
     * downloaded when its state icon came from R.drawable.store_loaded.
     */
    private static boolean downloaded(ListView tracks, int row) {
        ImageView state = tracks.getChildAt(row).findViewById(R.id.download_state);
        return shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.store_loaded;
    }

    /** Taps the album's track and lets it play on mobile data; the service that plays it. */
    private PlayerService play(Activity album, int list, int track) {
        ListView tracks = album.findViewById(list);
        // Clicks the row view for position track, with item id 0, as a real tap on the list would.
        tracks.performItemClick(tracks.getChildAt(track), track, 0);
        host.run(300);
        // The 300 ms run gives the mobile-data dialog time to appear before it is answered.
        clickInDialog("继续播放");
        // The service is read from the album activity's private playerService field, because the
        // screen does not expose it.
        PlayerService service = ReflectionHelpers.getField(album, "playerService");
        assertTrue(host.runUntil(service::isPlaying, 5000));
        return service;
    }

    private Activity openAlbum(Class<? extends Activity> screen, String id, int list) {
        Activity album = host.open(new Intent(host.app, screen).putExtra("albumId", id));
        // The list view has to exist and hold at least one child before rows can be clicked, so
        // both are checked for up to 20 s.
        assertTrue(host.runUntil(() -> album.findViewById(list) != null
                && ((ListView) album.findViewById(list)).getChildCount() > 0, 20000));
        return album;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Adds comments by user 1001 to the album, their texts the format with 0, 1, ... */
    private static void addComments(String albumId, int count, String format) {
        for (int i = 0; i < count; i++) {
            JsonObject comment = new JsonObject();
            // Each comment gets a new id from server.state, its album id as itemID, and addtime as
            // epoch seconds in a string.
            comment.addProperty("id", server.state.newId());
            comment.addProperty("itemID", albumId);
            comment.addProperty("uID", 1001);
            comment.addProperty("content", String.format(format, i));
            comment.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
            server.state.list("comments").add(comment);
        }
    }

    /** Posts the comment on the album screen; tells whether the count became the one given. */
    private boolean postComment(Activity album, RecyclerView list, String comment, String count) {
        // type is called with an id only, no view or activity, and fills the comment input.
        type(R.id.digital_album_comment_text, comment);
        tap(album.findViewById(R.id.digital_album_send_comment));
        return host.runUntil(() -> {
            // The list is scrolled back to position 0 on each poll, and comment_num is
            // null-checked, because the count view can be missing while the list is scrolled away
            // from its top.
            list.scrollToPosition(0);
            return album.findViewById(R.id.comment_num) != null && text(album, R.id.comment_num).equals(count);
        }, 20000);
    }
}
