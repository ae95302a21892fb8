/*
 * Shows the current track of the bound PlayerService as a full-screen player with title, artist,
 * cover, a blurred cover background, a seek bar, times and a scrolling list of lyric lines. The
 * track and the prev/next button states are filled in from two paths: the service connection
 * callback once binding finishes, and PlayerEvent OnStart events posted on EventBus. Other
 * PlayerEvents drive the play toggle, the progress text and the seek bar. Button clicks and
 * seek-bar drags call back into the service, so most controls need the connection to have
 * completed first.
 */
package com.solnevia.android.live.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solnevia.android.live.R;
import com.solnevia.android.live.event.PlayerEvent;
import com.solnevia.android.live.util.BlurUtil;
import com.solnevia.android.live.player.PlaylistItem;
import com.solnevia.android.live.player.Track;
import com.solnevia.android.live.service.PlayerService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

public class MusicPlayActivity extends BaseActivity implements View.OnClickListener {
    private ImageView blurView, coverView, prevButton, nextButton, backButton;
    private SeekBar seekBar;
    private TextView progressText, durationText, nameText, singerText;
    private ToggleButton playToggle;
    private ListView lyricList;
    private LyricAdapter lyricAdapter;
    private PlayerService playerService;
    private ServiceConnection serviceConnection;
    /**
     * Each millisecond count is formatted as a Date with the mm:ss pattern; for example, 215000
     * shows as 03:35.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    private BlurCoverListener blurListener = new BlurCoverListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        // Registering before binding lets OnStart events reach onEventMainThread from the start;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        bindPlayerService();
        // bindService is asynchronous and onServiceConnected arrives later on the main thread, so
        // the views are already looked up when the callback touches them.
        initViews();
    }

    public void initViews() {
        blurView = (ImageView) findViewById(R.id.music_play_blur_view);
        coverView = (ImageView) findViewById(R.id.music_play_cover);
        prevButton = (ImageView) findViewById(R.id.music_play_prev);
        nextButton = (ImageView) findViewById(R.id.music_play_next);
        backButton = (ImageView) findViewById(R.id.music_play_back);
        seekBar = (SeekBar) findViewById(R.id.music_play_seek_bar);
        progressText = (TextView) findViewById(R.id.music_play_progress);
        durationText = (TextView) findViewById(R.id.music_play_duration);
        nameText = (TextView) findViewById(R.id.music_play_name);
        singerText = (TextView) findViewById(R.id.music_play_singer);
        playToggle = (ToggleButton) findViewById(R.id.music_play_toggle);
        lyricList = (ListView) findViewById(R.id.music_play_lrc_list);
        // The adapter starts with a null list and reports zero rows until showSong supplies lines.
        lyricAdapter = new LyricAdapter(null);
        lyricList.setAdapter(lyricAdapter);
        playToggle.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
    }

    private void bindPlayerService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                playerService = ((PlayerService.LocalBinder) service).getService();
                // With no playlist loaded there is nothing to display, so the screen closes
                // itself.
                if (playerService.getPlaylist() == null) {
                    finish();
                } else {
                    if (playerService.isPlaying()) {
                        playToggle.setChecked(true);
                    } else {
                        playToggle.setChecked(false);
                    }
                    PlaylistItem entry = playerService.getCurrentEntry();
                    if (entry != null) {
                        showSong(entry);
                        int index = playerService.getCurrentIndex();
                        // At the first index the previous button gets the music_prev2 image and
                        // stops taking clicks; any other index restores it.
                        if (index == 0) {
                            prevButton.setImageDrawable(getResources().getDrawable(R.drawable.music_prev2));
                            prevButton.setClickable(false);
                        } else {
                            prevButton.setImageDrawable(getResources().getDrawable(R.drawable.music_pre));
                            prevButton.setClickable(true);
                        }
                        // The next button is disabled the same way at the last index. A one-track
                        // playlist has index 0 equal to last, so both buttons end up disabled.
                        int last = playerService.getPlaylist().size() - 1;
                        if (index == last) {
                            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.music_next2));
                            nextButton.setClickable(false);
                        } else {
                            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.music_next));
                            nextButton.setClickable(true);
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playerService = null;
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; the binding lasts until
        // onDestroy.
        bindService(new Intent(MusicPlayActivity.this, PlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The track description is used as the lyric text, one row per line.
     */
    private void showSong(PlaylistItem entry) {
        if (entry != null) {
            Track track = entry.getTrack();
            int duration = track.getDuration();
            nameText.setText(track.getTitle());
            singerText.setText(track.getArtist());
            // An empty description still yields one empty row, because splitting an empty string
            // returns a single element.
            List<String> lyrics = Arrays.asList(track.getDescription().split("\n"));
            lyricAdapter.setLyrics(lyrics);
            // The bar counts whole seconds, so a 215000 ms track gives a max of 215.
            seekBar.setMax(duration / 1000);
            durationText.setText(timeFormat.format(duration));
            // When the image loads, blurListener also builds the blurred background from it.
            ImageLoader.getInstance().displayImage(track.getCoverUrl(), coverView, blurListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_play_toggle:
                // A ToggleButton flips its state before calling the listener, so isChecked here is
                // the state the user just chose.
                if (((ToggleButton) v).isChecked()) {
                    if (playerService != null && !playerService.isPlaying()) {
                        // Without a media player, playback starts through playByMode; otherwise
                        // resumeOrPlay is used.
                        if (playerService.getMediaPlayer() == null) {
                            playerService.playByMode();
                        } else {
                            playerService.resumeOrPlay();
                        }
                    }
                } else {
                    if (playerService != null && playerService.isPlaying()) {
                        playerService.pausePlayback();
                    }
                }
                break;
            case R.id.music_play_prev:
                // The toggle is set to checked because skipping starts playback. At the ends of
                // the list these buttons are made unclickable by the index checks.
                playToggle.setChecked(true);
                playerService.playPrevious();
                break;
            case R.id.music_play_next:
                playToggle.setChecked(true);
                playerService.playNext();
                break;
            case R.id.music_play_back:
                finish();
                break;
        }
    }

    /**
     * EventBus calls this on the main thread. OnStart repeats the song and button refresh from the
     * connection callback for each newly started track.
     */
    public void onEventMainThread(PlayerEvent event) {
        switch (event.getType()) {
            case OnStart:
                playToggle.setChecked(true);
                // Before the service connection completes there is no service to read; the
                // connection shows the song and buttons itself.
                if (playerService == null) {
                    break;
                }
                showSong(playerService.getCurrentEntry());
                int index = playerService.getCurrentIndex();
                if (index == 0) {
                    prevButton.setImageDrawable(getResources().getDrawable(R.drawable.music_prev2));
                    prevButton.setClickable(false);
                } else {
                    prevButton.setImageDrawable(getResources().getDrawable(R.drawable.music_pre));
                    prevButton.setClickable(true);
                }
                int last = playerService.getPlaylist().size() - 1;
                if (index == last) {
                    nextButton.setImageDrawable(getResources().getDrawable(R.drawable.music_next2));
                    nextButton.setClickable(false);
                } else {
                    nextButton.setImageDrawable(getResources().getDrawable(R.drawable.music_next));
                    nextButton.setClickable(true);
                }
                break;
            case OnPause:
                playToggle.setChecked(false);
                break;
            case OnFinish:
                // When a track finishes, the times and the bar go back to zero, ready for the next
                // OnStart.
                playToggle.setChecked(false);
                progressText.setText("00:00");
                durationText.setText("00:00");
                seekBar.setProgress(0);
                break;
            case OnProgress:
                int position = event.getPosition();
                progressText.setText(timeFormat.format(position));
                int duration = event.getDuration();
                // The position is scaled to the bar's range: 43000 ms into a 215000 ms track with
                // max 215 gives 43000*215/215000 = 43.
                seekBar.setProgress(position * seekBar.getMax() / duration);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindService(serviceConnection);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Turns each loaded cover into a blurred copy for blurView; coverView keeps the unblurred
     * image.
     */
    private class BlurCoverListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // shrink the cover before blurring it for the background
            int width = loadedImage.getWidth() / 10;
            // Blurring a tenth-size copy, for example 600x400 scaled to 60x40, keeps the blur
            // input small.
            int height = loadedImage.getHeight() / 10;
            Bitmap cover = Bitmap.createScaledBitmap(loadedImage, width, height, false);
            Bitmap blur = BlurUtil.blur(MusicPlayActivity.this, cover, 16);
            blurView.setImageBitmap(blur);
            // Only the scaled copy is recycled; loadedImage stays in use by coverView.
            cover.recycle();
        }
    }

    /**
     * Holds the lyric lines for lyricList, which setLyrics swaps out and redraws.
     */
    private class LyricAdapter extends BaseAdapter {
        private List<String> lyricLines;

        public LyricAdapter(List<String> lyricLines) {
            this.lyricLines = lyricLines;
        }

        public void setLyrics(List<String> lyrics) {
            lyricLines = lyrics;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return lyricLines != null ? lyricLines.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up only by position, so getItem and getItemId carry no data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LyricViewHolder holder;
            // New row views are inflated only when none is recycled, and the holder tag saves
            // repeating findViewById on reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_lyric_list, parent, false);
                holder = new LyricViewHolder();
                holder.lyricText = (TextView) convertView.findViewById(R.id.row_lrc);
                convertView.setTag(holder);
            } else {
                holder = (LyricViewHolder) convertView.getTag();
            }
            holder.lyricText.setText(lyricLines.get(position));
            return convertView;
        }

        public class LyricViewHolder {
            TextView lyricText;
        }
    }

    /**
     * Records the target time while the user drags and seeks only once the touch ends.
     */
    class SeekListener implements SeekBar.OnSeekBarChangeListener {
        int seekPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress changes set from code, such as OnProgress updates, are ignored. Only user
            // drags compute a seek target.
            // Without a media player (none created yet, or released) there is nothing to seek.
            if (fromUser && playerService.getMediaPlayer() != null) {
                // map the bar position onto the track duration
                int duration = playerService.getMediaPlayer().getDuration();
                // This maps the bar back to milliseconds: progress 43 on a 215-max bar of a 215000
                // ms track gives 215000*43/215 = 43000.
                seekPosition = duration * progress / seekBar.getMax();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek uses the last target computed during the drag.
            if (playerService.getMediaPlayer() != null) {
                playerService.getMediaPlayer().seekTo(seekPosition);
            }
        }
    }
}
