/*
 * Plays one Track at a time on a MediaPlayer subclass that remembers its track and two flags:
 * preparing, true from prepareAsync until onPrepared, and playWhenReady, a start queued during
 * that time. play, pause and resume act on the player directly once it is prepared; otherwise they
 * only set or clear playWhenReady, which onPrepared then honors. A Handler runnable pushes
 * progress to the listener. cleanUp stops and releases the player on a track change, on stop and
 * on fatal errors. Error code 1 stops at once, while code -1 is tolerated until a third one
 * arrives within a second of the first.
 */
package com.solnevia.android.live.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

public class PlayerEngineImpl implements PlayerEngine {
    private static final String TAG = "PlayerEngineImpl";

    /**
     * 错误计数窗口大小
     */
    private static final long ERROR_WINDOW_MS = 1000;

    /**
     * 最大错误容忍次数
     */
    private static final int MAX_ERROR_COUNT = 2;

    private Context context;
    private TrackPlayer player;
    private PlayerState state;
    private PlayerListener listener;

    private Handler handler;
    /**
     * Reschedules itself every 50 ms for as long as a listener is set, but reports progress only
     * while playing, so after a pause the loop keeps running silently; a null listener ends it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                if (player != null && player.isPlaying()) {
                    listener.onProgress(player.getCurrentPosition(), player.getDuration());
                }
                handler.postDelayed(this, 50);
            }
        }
    };

    /**
     * Start of the current error window. It moves only when a new window opens, so the window is
     * fixed from its first error and does not slide.
     */
    private long lastErrorTime = 0;
    private long errorCount = 0;

    /**
     * new Handler() binds to the Looper of the calling thread, so the engine has to be built on a
     * thread that has one.
     */
    public PlayerEngineImpl(Context context) {
        handler = new Handler();
        this.context = context;
    }

    @Override
    public void pause() {
        // State becomes Pause even when nothing was playing, while onPause fires only when a
        // running player was actually paused.
        if(player != null) {
            state = PlayerState.Pause;
            // In this class preparing is true while prepareAsync is still pending, so pausing only
            // cancels the queued start.
            if(player.preparing) {
                player.playWhenReady = false;
            } else {
                if(player.isPlaying()) {
                    player.pause();
                    if(listener != null) {
                        listener.onPause();
                    }
                }
            }
        }
    }

    @Override
    public void resume() {
        if(player != null) {
            state = PlayerState.Play;
            // While preparing, the start is only queued and onResume does not fire; onPrepared
            // later fires onStart instead.
            if(player.preparing) {
                player.playWhenReady = true;
            } else {
                player.start();
                if (listener != null) {
                    listener.onResume();
                }
            }
        }
    }

    @Override
    public void release() {
        cleanUp();
    }

    @Override
    public void play(Track track) {
        if(track != null) {
            if(player == null) {
                player = createPlayer(track);
            }

            // Tracks are compared by reference, so a different Track object with the same URL
            // still rebuilds the player; this swap releases the old player without firing onStop.
            if(player != null && player.track != track) {
                cleanUp();
                player = createPlayer(track);
            }

            // createPlayer returns null on failure, and then nothing starts. A freshly created
            // player is still preparing, so a first play only sets playWhenReady and onPrepared
            // does the start. Calling play again on a track that is already playing does nothing.
            if(player != null) {
                if(player.preparing) {
                    player.playWhenReady = true;
                } else {
                    if(!player.isPlaying()) {
                        // Removing before posting keeps a single progress loop running.
                        handler.removeCallbacks(progressRunnable);
                        handler.postDelayed(progressRunnable, 100);
                        if (listener != null) {
                            listener.onStart();
                        }
                        player.start();
                        state = PlayerState.Play;
                    }
                }
            }
        }
    }

    @Override
    public void stop() {
        // State is set before cleanUp so listeners see Finish when onStop fires.
        state = PlayerState.Finish;
        cleanUp();
        if (listener != null) {
            listener.onStop();
        }
    }

    private void cleanUp() {
        Log.i(TAG, "cleanUp");
        if (player != null) {
            // stop throws IllegalStateException in states where it is not allowed. That exception
            // is ignored so the release in finally still runs, and nulling player makes repeated
            // cleanUp calls no-ops.
            try {
                player.stop();
            } catch (IllegalStateException e) {
            } finally {
                player.release();
                player = null;
            }
        }
    }

    private TrackPlayer createPlayer(Track track) {
        TrackPlayer tmpPlayer = new TrackPlayer();
        // Keeps a partial wake lock while playing, which needs the WAKE_LOCK permission.
        tmpPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        // The data source is taken from getUrl; a null or empty value goes to the error
        // branch.
        String url = track.getUrl();
        if (url != null && !url.isEmpty()) {
            try {
		    tmpPlayer.setDataSource(url);
		    tmpPlayer.track = track;
		    // Only notifies the listener; state is not changed and the player is not released
		    // here.
		    tmpPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
			    if (listener != null) {
				listener.onFinish();
			    }
			}
		    });

		    // Callbacks use this captured reference because by the time they fire, the player
		    // field may already point at a newer player.
		    final TrackPlayer capturedPlayer = tmpPlayer;
		    tmpPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
			    // Cleared first so that isPlaying and any later pause or resume treat the player
			    // as ready.
			    capturedPlayer.preparing = false;

			    // 如果在prepare之前，有调用过resume
			    if(capturedPlayer.playWhenReady) {
				capturedPlayer.playWhenReady = false;

				handler.removeCallbacks(progressRunnable);
				handler.postDelayed(progressRunnable, 100);
				if (listener != null) {
				    listener.onStart();
				}
				capturedPlayer.start();
			    }
			}
		    });

		    tmpPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
			    if (listener != null) {
				listener.onBufferingUpdate(percent);
			    }
			}
		    });

		    tmpPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			    boolean handled = true;
			    // For code -1, an error more than ERROR_WINDOW_MS after the window start opens a
			    // new window with count 1, and later errors inside it count up until the third
			    // stops playback. For example, errors at 0, 400 and 900 ms give counts 1, 2 and 3,
			    // so the one at 900 ms stops, while an error at 1500 ms would open a new window.
			    // Returning false lets MediaPlayer call the completion listener, which fires
			    // onFinish.
			    if (what == 1) {
				if (listener != null) {
				    listener.onReset();
				}
				stop();
			    } else if (what == -1) {
				long now = System.currentTimeMillis();
				if (now - lastErrorTime > ERROR_WINDOW_MS) {
				    errorCount = 1;
				    lastErrorTime = now;
				    handled = false;
				} else {
				    errorCount++;

				    if (errorCount > MAX_ERROR_COUNT) {
					if (listener != null) {
					    listener.onReset();
					}
					stop();
				    } else {
					handled = false;
				    }
				}
			    } else {
				handled = false;
			    }

			    return handled;
			}
		    });

		    // Set before prepareAsync, so any play, pause or resume until onPrepared only updates
		    // playWhenReady.
		    tmpPlayer.preparing = true;
		    // The stream type has to be set before preparing for it to take effect.
		    tmpPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    tmpPlayer.prepareAsync();
                } catch (IllegalArgumentException e) {
		    e.printStackTrace();
                    tmpPlayer = null;
                } catch (IllegalStateException e) {
		    e.printStackTrace();
                    tmpPlayer = null;
                } catch (IOException e) {
		    e.printStackTrace();
                    tmpPlayer = null;
                }
        } else {
            // Through stop, this also releases any current player and leaves state as Finish, and
            // the caller gets null back.
            if (listener != null) {
                listener.onReset();
            }
            // stop also fires onStop, after onReset.
            stop();
            tmpPlayer = null;
        }
        return tmpPlayer;
    }

    @Override
    public PlayerState getState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        // Reports false while preparing, even when a start is queued.
        return player == null || player.preparing ? false : player.isPlaying();
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        // Returns the live player or null. It is released and replaced on a track change, so a
        // kept reference may point at a released player.
        return player;
    }

    /**
     * The engine and its callbacks read and write these fields directly; playWhenReady matters
     * only while preparing is true.
     */
    private class TrackPlayer extends MediaPlayer {
        public Track track;
        public boolean preparing = false;
        public boolean playWhenReady = false;
    }
}
