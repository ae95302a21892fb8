/*
 * Keeps one audio player alive in a bound service and drives it through a playlist that the client
 * sets. A client binds, takes the service from LocalBinder, sets a playlist and calls playByMode.
 * playByMode checks the current track against the network type and mobile-data consent, then
 * startPlayback takes audio focus and plays it. Engine callbacks post PlayerEvents on the default
 * EventBus and move to the next track when one finishes. Phone calls and audio focus losses pause
 * playback and store a flag in shared preferences; the matching end event reads that flag to
 * resume. Headset buttons and FlagHolder events also steer play state.
 */
package com.solnevia.android.live.service;

import de.greenrobot.event.EventBus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.account.AppPreferences;
import com.solnevia.android.live.account.NetworkStateMonitor;
import com.solnevia.android.live.event.FlagHolder;
import com.solnevia.android.live.event.NavigationEvent;
import com.solnevia.android.live.event.PlayerEvent;
import com.solnevia.android.live.event.PlayerEvent.PlayerEventType;
import com.solnevia.android.live.player.PlayerEngine;
import com.solnevia.android.live.player.PlayerEngineImpl;
import com.solnevia.android.live.player.PlayerListener;
import com.solnevia.android.live.player.Playlist;
import com.solnevia.android.live.player.PlaylistItem;
import com.solnevia.android.live.player.Track;
import com.solnevia.android.live.receiver.HeadsetButtonReceiver;
import com.solnevia.android.live.receiver.HeadsetPlugReceiver;

public class PlayerService extends Service {
    private LocalBinder binder = new LocalBinder();

    /**
     * Created in onCreate and set to null in onDestroy; isPlaying checks for null, but the other
     * control methods need it set.
     */
    private PlayerEngine player;

    /**
     * Set only through setPlaylist and null until then. In that state playByMode and the headset
     * skip handlers do nothing, while getCurrentIndex, playNext and the engine callbacks that read
     * its name need it set.
     */
    private Playlist playlist;

    /**
     * Returned by onBind to in-process clients; getService hands back this instance, so callers
     * invoke the service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private AudioManager audioManager;
    /**
     * True from the first focus request until an AUDIOFOCUS_LOSS; it keeps repeated plays from
     * stacking focus requests.
     */
    private boolean audioFocusRequested = false;

    /**
     * Held while the engine plays: acquired in onStart and released in onStop. onCreate makes it
     * non-reference-counted, so one release frees it however many starts came before.
     */
    private WifiManager.WifiLock wifiLock;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private static final String TAG = "PlayerService";
    /**
     * Both resume flags live in this preferences file rather than in fields, so they persist
     * across service restarts and are read and written only through the helpers below.
     */
    private static final String PREFS_NAME = "needPlayMusicShared";
    private static final String KEY_NEED_PLAY_MUSIC = "keyNeedPlayMusic";
    private static final String KEY_PLAY_AFTER_AUDIO = "keyPlayAfterAudio";

    /**
     * Bridges engine callbacks to EventBus events tagged with the playlist name; every posting
     * callback reads playlist, so the engine must not start before setPlaylist.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStop() {
            // Releasing the lock lets Wi-Fi sleep once playback stops.
            wifiLock.release();
        }

        @Override
        public boolean onStart() {
            // Keeps Wi-Fi awake for streaming while the track plays.
            wifiLock.acquire();
            EventBus.getDefault().post(new PlayerEvent(PlayerEventType.OnStart, playlist.getName()));
            return true;
        }

        @Override
        public void onReset() {

        }

        @Override
        public void onPause() {
            EventBus.getDefault().post(new PlayerEvent(PlayerEventType.OnPause, playlist.getName()));
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onFinish() {
            EventBus.getDefault().post(new PlayerEvent(PlayerEventType.OnFinish, playlist.getName()));
            // Auto-advance: playNext moves to the next index and plays it through playByMode; on
            // the last item it does nothing, so playback ends there.
            playNext();
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onProgress(int position, int duration) {
            // Progress fires often, so the event is only built when something subscribes to
            // PlayerEvent.
            if (EventBus.getDefault().hasSubscriberForEvent(PlayerEvent.class)) {
                PlayerEvent playerEvent = new PlayerEvent(PlayerEventType.OnProgress, playlist.getName());
                playerEvent.setProgress(position, duration);
                EventBus.getDefault().post(playerEvent);
            }
        }

        @Override
        public void onTrackChanged(Track track) {
        }
    };


    private void resetState() {
    }

    /**
     * Called once from onCreate; onDestroy removes the listener with LISTEN_NONE.
     */
    private void initPhoneStateListener() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Idle means no call is ringing or active; playback resumes only if this listener
                // paused it, as recorded by the need-play flag.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // Phone call finished, resume playback
                    if (shouldPlayMusic()) {

                        // Clearing the flag first means a later idle state without a paused call
                        // does nothing.
                        clearNeedPlayMusic();

                        if (player != null) {
                            player.resume();
                        }
                    }
                } else {
                    // Ringing or off-hook pauses only when something is playing, so a call during
                    // silence leaves the flag unset and the end of the call starts nothing.
                    if (player != null && player.isPlaying()) {
                        player.pause();

                        markNeedPlayMusic();
                    }
                }
            }
        };

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void requestAudioFocus() {
        // Focus is requested once until it is lost for good; after such a loss the next playback
        // requests it again.
        if (!audioFocusRequested) {
            audioFocusRequested = true;

            // Asks for long-term focus on the music stream; the returned result is not checked,
            // and player.play follows regardless.
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Pairs each focus loss with the persisted play-after-audio flag and each gain with a resume;
     * all three gain variants behave the same.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(TAG, "on AUDIOFOCUS_GAIN");

                    // Resumes only when a loss handled below paused playback; a gain after the
                    // user paused leaves the player alone.
                    if (shouldPlayAfterAudio()) {
                        clearPlayAfterAudio();
                        resumeOrPlay();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    Log.d(TAG, "on AUDIOFOCUS_GAIN_TRANSIENT");

                    if (shouldPlayAfterAudio()) {
                        clearPlayAfterAudio();
                        resumeOrPlay();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Log.d(TAG, "on AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");

                    if (shouldPlayAfterAudio()) {
                        clearPlayAfterAudio();
                        resumeOrPlay();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(TAG, "on AUDIOFOCUS_LOSS");

                    // Every loss variant, including the can-duck one, pauses rather than lowering
                    // volume, and marks the state so the next gain resumes. This one takes the
                    // focus for good, so the next playback requests it again.
                    audioFocusRequested = false;
                    if (isPlaying()) {
                        markPlayAfterAudio();
                        pausePlayback();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d(TAG, "on AUDIOFOCUS_LOSS_TRANSIENT");

                    if (isPlaying()) {
                        markPlayAfterAudio();
                        pausePlayback();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(TAG, "on AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

                    if (isPlaying()) {
                        markPlayAfterAudio();
                        pausePlayback();
                    }
                    break;
            }

        }
    };

    private boolean shouldPlayMusic() {
        // Mode 0 is Context.MODE_PRIVATE; the default of false means a flag never written leaves
        // no resume pending.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

        return settings.getBoolean(KEY_NEED_PLAY_MUSIC, false);
    }

    private void markNeedPlayMusic() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_NEED_PLAY_MUSIC, true);
        // commit writes synchronously, so a read right after sees the new value.
        editor.commit();
    }

    private void clearNeedPlayMusic() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_NEED_PLAY_MUSIC, false);
        editor.commit();
    }

    private boolean shouldPlayAfterAudio() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

        return settings.getBoolean(KEY_PLAY_AFTER_AUDIO, false);
    }

    private void markPlayAfterAudio() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PLAY_AFTER_AUDIO, true);
        editor.commit();
    }

    private void clearPlayAfterAudio() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PLAY_AFTER_AUDIO, false);
        editor.commit();
    }

    /**
     * Stops any current track, then chooses how to start the track at the playlist's current
     * index. For example, a normal playlist on a mobile network goes to playWithNetworkCheck,
     * which plays at once if mobile data was already allowed and asks otherwise. With no
     * connection nothing plays, and OnFinish is posted.
     */
    public void playByMode() {
        if (playlist == null) {
            return;
        }

        if (playlist.isEmpty()) {
            return;
        }

        // Stopping first means a new play never overlaps the track already running.
        if (player.isPlaying()) {
            stopPlayback();
        }

        // Reward albums may play without network checks on network type 1, or when the track's
        // URL starts with "/", which is taken here as a local file.
        if (playlist.getType() == Playlist.PlaylistType.RewardAlbum) {
            // 打赏，不管音频缓存还是网络音频，都可以播放
            if (NetworkStateMonitor.getInstance().getNetworkType() == NetworkStateMonitor.WIFI) {
                startPlayback();
            } else {
                Track track = playlist.getItem(playlist.getCurrentIndex()).getTrack();
                if (track.getUrl() != null && track.getUrl().startsWith("/")) {
                    startPlayback();
                } else {
                    this.playWithNetworkCheck();
                }
            }

            return;
        }

        // Network types not listed here fall through the switch, and nothing plays or is posted.
        switch (NetworkStateMonitor.getInstance().getNetworkType()) {
            case NetworkStateMonitor.UNKNOWN:
            case NetworkStateMonitor.DISCONNECTED: {
                if (EventBus.getDefault().hasSubscriberForEvent(PlayerEvent.class)) {
                    EventBus.getDefault().post(new PlayerEvent(PlayerEventType.OnFinish, playlist.getName()));
                }
                break;
            }
            case NetworkStateMonitor.MOBILE: {
                this.playWithNetworkCheck();
                break;
            }
            case NetworkStateMonitor.WIFI: {
                startPlayback();
                break;
            }
        }
    }

    /**
     * Two stored permissions skip the prompt, the permanent one and the temporary one. Only when
     * neither is set does the application ask; the answer arrives through the callback, and a
     * decline posts OnFinish instead of playing.
     */
    private void playWithNetworkCheck() {
        if (AppPreferences.getInstance().isAlwaysAllow3G()) {
            startPlayback();
            return;
        }

        if (AppPreferences.getInstance().isTempAllow3G()) {
            startPlayback();
            return;
        }

        MiaApplication.getInstance().confirmMobileDataPlayback(new MiaApplication.NetworkChoiceCallback() {
            @Override
            public void onChoice(boolean isAccept) {
                if (isAccept) {
                    startPlayback();
                } else {
                    if (EventBus.getDefault().hasSubscriberForEvent(PlayerEvent.class)) {
                        EventBus.getDefault().post(new PlayerEvent(PlayerEventType.OnFinish, playlist.getName()));
                    }
                }
            }
        });
    }

    /**
     * Needs a non-empty playlist with a valid current index; focus is requested before play so the
     * focus listener is in place when sound starts.
     */
    private void startPlayback() {
        requestAudioFocus();

        Track track = playlist.getItem(playlist.getCurrentIndex()).getTrack();
        player.play(track);
    }

    public void pausePlayback() {
        player.pause();
    }

    /**
     * If the engine reports playing, resume is called on it; otherwise the current track goes
     * through playByMode again with all its network checks. Focus gains and the headset play
     * button both land here.
     */
    public void resumeOrPlay() {
        if (player.isPlaying()) {
            player.resume();
        } else {
            playByMode();
        }
    }

    public void stopPlayback() {
        player.stop();
    }

    /**
     * Advances only when a later item exists. With 3 items and index 2 nothing happens; with index
     * 1 the index becomes 2, a NavigationEvent OnNext carries the new current entry, and
     * playByMode plays it.
     */
    public void playNext() {
        int index = playlist.getCurrentIndex();
        if (index < playlist.size() - 1) {
            index = index + 1;
            this.setCurrentIndex(index);

            if (EventBus.getDefault().hasSubscriberForEvent(NavigationEvent.class)) {
                NavigationEvent navigationEvent = new NavigationEvent(NavigationEvent.NavigationAction.OnNext, getCurrentEntry());
                EventBus.getDefault().post(navigationEvent);
            }

            playByMode();
        }
    }

    /**
     * Goes back one item and stops at index 0; unlike playNext it posts no NavigationEvent.
     */
    public void playPrevious() {
        int index = playlist.getCurrentIndex();
        if (index > 0) {
            index = index - 1;
            this.setCurrentIndex(index);
            playByMode();
        }
    }

    @Override
    public void onCreate() {
        // greenrobot EventBus rejects registering the same subscriber twice, so registration is
        // checked first; once registered, onEvent(FlagHolder) receives posts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The engine and its listener exist before anything below can call into playback.
        player = new PlayerEngineImpl(PlayerService.this);
        player.setListener(playerListener);

        initPhoneStateListener();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiLock = manager.createWifiLock("MiaApplication");
        wifiLock.setReferenceCounted(false);

        registerHeadsetReceiver();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "PlayService onDestroy");

        // After this isPlaying returns false; the other control methods need the engine and cannot
        // be used.
        player.stop();
        player = null;

        // cancel phone state listener
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // cancel audio state listener
        audioManager.abandonAudioFocus(audioFocusListener);

        // Both receivers were registered in onCreate through registerHeadsetReceiver, so each is
        // unregistered once here.
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(headsetButtonReceiver);

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Asks the service to stop once the app's task is removed; onDestroy then stops the engine
        // and drops the listeners.
        stopSelf();
    }


    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public PlaylistItem getCurrentEntry() {
        // Returns null when no playlist is set, unlike getCurrentIndex and setCurrentIndex, which
        // need one.
        return playlist == null ? null : playlist.getItem(playlist.getCurrentIndex());
    }

    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }

    public int getCurrentIndex() {
        return playlist.getCurrentIndex();
    }

    public void setCurrentIndex(int index) {
        playlist.setCurrentIndex(index);
    }

    public MediaPlayer getMediaPlayer() {
        // Exposes the engine's underlying MediaPlayer, so it needs the engine and is unusable
        // after onDestroy.
        return player.getMediaPlayer();
    }

    private HeadsetPlugReceiver headsetReceiver;
    private HeadsetButtonReceiver headsetButtonReceiver;

    /**
     * Called from onCreate; the skip handlers ignore presses until a playlist is set.
     */
    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);

        // The headset's media button plays, pauses and skips in the playlist set last.
        headsetButtonReceiver = new HeadsetButtonReceiver(new HeadsetButtonReceiver.HeadsetButtonListener() {
            @Override
            public void onPrevious() {
                if (playlist != null) {
                    playPrevious();
                }
            }

            @Override
            public void onNext() {
                if (playlist != null) {
                    playNext();
                }
            }

            @Override
            public void onPlayPause() {
                // Toggles on the service's isPlaying; when not playing, resumeOrPlay picks between
                // resuming and a fresh start.
                if (isPlaying()) {
                    pausePlayback();
                } else {
                    resumeOrPlay();
                }
            }
        });
        registerReceiver(headsetButtonReceiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
    }

    /**
     * A disabled flag pauses active playback; an enabled flag never starts it.
     */
    public void onEvent(FlagHolder flagHolder) {
        // EventBus delivers this by method name after the registration made in onCreate.
        if (!flagHolder.isEnabled() && isPlaying()) {
            pausePlayback();
        }
    }
}
