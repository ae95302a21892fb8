/*
 * Plays a playlist's tracks one after another in a VideoView, with a portrait layout (controls,
 * title, track list) and a landscape full-screen layout that has its own controls. loadPlaylist
 * fetches the playlist, maps it to an AlbumDetail and calls refreshPlayback on the UI thread; that
 * method starts the track at currentIndex and installs the prepared and completion listeners. The
 * fields playlist, currentIndex, finished, savedPosition and controlsVisible are shared by every
 * handler, and each play toggle sets the other so the two control sets agree. A Handler drives a
 * once-a-second progress loop and a five-second auto-hide of the controls, and onDestroy removes
 * both. onConfigurationChanged swaps which set of views is visible when the orientation flips.
 */
package com.solnevia.android.live.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.AlbumDetail;
import com.solnevia.android.live.domain.server.PlaylistInfo;
import com.solnevia.android.live.network.LiveApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.text.SimpleDateFormat;

/**
 * Implements OnPlaylistChosenListener so that the full-screen playlist dialog can report the
 * picked track index back through onChosen.
 */
public class PlaylistDetailActivity extends BaseActivity
        implements PlaylistDialog.OnPlaylistChosenListener {

    /**
     * Intent extra key read in onCreate; its value goes to both LiveApi.fetchPlaylistDetail and
     * LiveApi.viewPlaylist.
     */
    public static final String EXTRA_PLAYLIST_ID = "playlistId";

    /**
     * List position 0 is always the header row (basic), and every later position is a track row
     * offset by one, so row p shows track p - 1.
     */
    public static final int VIEW_TYPE_BASIC = 0;
    public static final int VIEW_TYPE_VIDEO = 1;

    private String playlistId;

    // normal view
    private VideoView videoView;
    private ImageView bigPlayButton;
    private View operationLayout;
    private ImageView backButton;
    private ImageView shareButton;
    private ToggleButton playToggle;
    private ImageView fullscreenButton;
    private TextView currentPositionView;
    private TextView totalPositionView;
    private SeekBar seekBar;
    private View playStatusView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private View dividerView;

    // full screen view
    private LinearLayout fullscreenTopLayout;
    private LinearLayout fullscreenPlayStatus;
    private ImageView fullscreenBackButton;
    private ImageView fullscreenShareButton;
    private ToggleButton fullscreenPlayToggle;
    private TextView fullscreenCurrentView;
    private TextView fullscreenTotalView;
    private SeekBar fullscreenSeekBar;
    private TextView fullscreenTitle;
    private ImageView fullscreenPlaylistButton;
    private ImageView fullscreenNextButton;

    /**
     * Formats millisecond counts as minutes:seconds for the elapsed, total and per-track duration
     * labels.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    /**
     * Index into playlist.getTracks() of the current track; its list row is currentIndex + 1
     * because of the header.
     */
    private int currentIndex = 0;
    /**
     * Flipped by showControls and hideControls; a touch on the operation layout reads it to decide
     * which one to call.
     */
    private boolean controlsVisible = true;

    /**
     * Both progressUpdater and hideControlsTask are posted here, so onDestroy can cancel them by
     * removing them from this one handler.
     */
    private Handler handler = new Handler();

    /**
     * Self-rescheduling loop that updates only the seek bar and labels of the current orientation
     * while the video is playing.
     */
    private Runnable progressUpdater = new Runnable() {

        int playedPosition;

        @Override
        public void run() {
            if (videoView.isPlaying()) {
                playedPosition = videoView.getCurrentPosition();
                // A label still reading 00:00 marks the start of a track, so the total duration is
                // filled in then instead of on every tick.
                if (currentPositionView.getText().equals("00:00") || fullscreenCurrentView.getText().equals("00:00")) {
                    final int duration = videoView.getDuration();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fullscreenTotalView.setText(timeFormat.format(duration));
                    } else {
                        totalPositionView.setText(timeFormat.format(duration));
                    }
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Progress is a 0–100 percentage of the duration: 30,000 ms played of 120,000
                    // ms gives 25.
                    fullscreenSeekBar.setProgress((int) (playedPosition * 100f / videoView.getDuration()));
                    fullscreenCurrentView.setText(timeFormat.format(playedPosition));
                } else {
                    seekBar.setProgress((int) (playedPosition * 100f / videoView.getDuration()));
                    currentPositionView.setText(timeFormat.format(playedPosition));
                }
            }
            // Reposts even while paused, so the loop runs until removeCallbacks; onPrepared
            // restarts it and onDestroy ends it.
            handler.postDelayed(progressUpdater, 1000);
        }
    };

    /**
     * Posted by showControls with a five-second delay, so the controls disappear unless another
     * touch reschedules it.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API level 16 on, lets the layout extend under the status and navigation bars
        // while keeping stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_playlist_detail);
        // getStringExtra returns null when the extra is absent, and that null would then be passed
        // to both LiveApi calls.
        playlistId = getIntent().getStringExtra(EXTRA_PLAYLIST_ID);
        initViews();
        // loadPlaylist is asynchronous, so the views bound by initViews must exist before its
        // callback runs refreshPlayback.
        loadPlaylist();
        countPlaylistView();
    }

    /**
     * Binds and wires both the portrait and the full-screen views at once; the full-screen ones
     * stay in the view tree and are only shown or hidden later.
     */
    private void initViews() {
        videoView = (VideoView) findViewById(R.id.playlist_video);
        bigPlayButton = (ImageView) findViewById(R.id.playlist_big_play);
        operationLayout = findViewById(R.id.playlist_operation_layout);
        operationLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //显示或隐藏控制bar
                if (!controlsVisible) {
                    showControls();
                } else {
                    hideControls();
                }
                // Returning false does not consume the event, so it continues to the view's own
                // touch handling.
                return false;
            }
        });
        backButton = (ImageView) findViewById(R.id.playlist_back);
        shareButton = (ImageView) findViewById(R.id.playlist_share);
        playToggle = (ToggleButton) findViewById(R.id.playlist_play_toggle);
        fullscreenButton = (ImageView) findViewById(R.id.playlist_fullscreen);
        currentPositionView = (TextView) findViewById(R.id.playlist_current_position);
        totalPositionView = (TextView) findViewById(R.id.playlist_total_position);
        seekBar = (SeekBar) findViewById(R.id.playlist_seek_bar);
        playStatusView = findViewById(R.id.playlist_play_status);
        titleView = (TextView) findViewById(R.id.playlist_play_title);
        dividerView = findViewById(R.id.playlist_divider);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        //播放器开关
        playToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed limits this to real taps; the setChecked calls made on the other
                // toggle and in onPrepared fail this check, so they cannot start or pause the
                // video again or bounce back and forth.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        videoView.start();
                        fullscreenPlayToggle.setChecked(true);
                    } else {
                        videoView.pause();
                        fullscreenPlayToggle.setChecked(false);
                    }
                }
            }
        });

        // Each seek bar gets its own listener instance, so their seekPosition values are kept
        // separately.
        seekBar.setOnSeekBarChangeListener(new SeekProgressListener());

        recyclerView = (RecyclerView) findViewById(R.id.playlist_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads the playlist field directly and reports zero items until loadPlaylist
        // has set it.
        recyclerView.setAdapter(new PlaylistAdapter());

        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the orientation is requested here; the landscape views are switched on in
                // onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        // full screen view
        fullscreenTopLayout = (LinearLayout) findViewById(R.id.fullscreen_top_layout);
        fullscreenPlayStatus = (LinearLayout) findViewById(R.id.fullscreen_play_status);
        fullscreenBackButton = (ImageView) findViewById(R.id.fullscreen_back);
        fullscreenShareButton = (ImageView) findViewById(R.id.fullscreen_share);
        fullscreenPlayToggle = (ToggleButton) findViewById(R.id.fullscreen_play_toggle);
        fullscreenCurrentView = (TextView) findViewById(R.id.fullscreen_current);
        fullscreenTotalView = (TextView) findViewById(R.id.fullscreen_total);
        fullscreenSeekBar = (SeekBar) findViewById(R.id.fullscreen_seek_bar);
        fullscreenTitle = (TextView) findViewById(R.id.fullscreen_title);
        fullscreenPlaylistButton = (ImageView) findViewById(R.id.fullscreen_playlist);
        fullscreenNextButton = (ImageView) findViewById(R.id.fullscreen_next);

        fullscreenBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        fullscreenShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        //播放器开关
        fullscreenPlayToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        videoView.start();
                        playToggle.setChecked(true);
                    } else {
                        videoView.pause();
                        playToggle.setChecked(false);
                    }
                }
            }
        });

        fullscreenSeekBar.setOnSeekBarChangeListener(new SeekProgressListener());

        fullscreenPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current playlist and index and reports a choice through
                // onChosen; it is kept in episodeDialog so playEpisode can move its highlight
                // while it is open.
                episodeDialog = new PlaylistDialog(PlaylistDetailActivity.this, playlist, currentIndex);
                episodeDialog.setCanceledOnTouchOutside(true);
                episodeDialog.setOnPlaylistChosenListener(PlaylistDetailActivity.this);
                episodeDialog.show();
            }
        });

        fullscreenNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds check before advancing: with 3 tracks and currentIndex 2, 3 < 3 fails, so
                // the toast shows and the index stays at 2; so it does before the playlist loads.
                if (playlist != null && currentIndex + 1 < playlist.getTracks().size()) {
                    playEpisode(++currentIndex);
                } else {
                    Toast.makeText(PlaylistDetailActivity.this, "没有下一个了", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void loadPlaylist() {
        // Failures are ignored, so the screen stays empty and playlist stays null if this request
        // fails.
        LiveApi.fetchPlaylistDetail(playlistId, new LiveApi.Callback() {

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onSuccess(String body) {
                // The JSON is parsed on the callback's thread and only the view work is moved to
                // the UI thread.
                PlaylistInfo playlistInfo = new Gson().fromJson(body, PlaylistInfo.class);
                playlist = DomainMapper.toPlaylist(playlistInfo.v.data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshPlayback();
                    }
                });
            }
        });
    }

    /**
     * Does nothing while playlist is null or has no tracks; the listeners are installed even when
     * the track has no path and playback is not started.
     */
    private void refreshPlayback() {
        if (playlist != null && !playlist.getTracks().isEmpty()) {
            final AlbumDetail.TrackItem track = playlist.getTracks().get(currentIndex);
            // track.videoTitle is the field shown as the playing title in every place that names the
            // current track.
            titleView.setText("正在播放:" + track.videoTitle);
            if (track.videoUrl != null && !track.videoUrl.isEmpty()) {
                // track.videoUrl is the value passed to the VideoView as the video path, both here
                // and in every other play path.
                videoView.setVideoPath(track.videoUrl);
                videoView.start();
                showControls();
                LiveApi.playVideo(track.itemId, null);
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                //当视频文件准备播放完成
                public void onPrepared(MediaPlayer mp) {
                    bigPlayButton.setVisibility(View.GONE);
                    // A track plays again, so the end of the playlist is no longer to be shown.
                    finished = false;
                    playToggle.setChecked(true);
                    fullscreenPlayToggle.setChecked(true);
                    // A nonzero savedPosition was recorded by onPause; it is applied once and then
                    // reset so that later tracks start from the beginning.
                    if (savedPosition != 0) {
                        videoView.seekTo(savedPosition);
                        savedPosition = 0;
                    }
                    // onPrepared fires for every new track, so removing before posting keeps only
                    // one progress loop running.
                    handler.removeCallbacks(progressUpdater);
                    handler.postDelayed(progressUpdater, 0);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Both branches advance currentIndex before calling on; when the last track
                    // finishes, say index 2 of 3, the new index 3 is out of range and the callee
                    // resets it to 0 and sets finished.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fullscreenPlayToggle.setChecked(false);
                        fullscreenSeekBar.setProgress(0);
                        fullscreenCurrentView.setText("00:00");
                        playEpisode(++currentIndex);
                    } else {
                        playToggle.setChecked(false);
                        seekBar.setProgress(0);
                        currentPositionView.setText("00:00");
                        // The old index and the new one are both passed so that the old row loses
                        // its highlight and the new row gets it.
                        switchEpisode(currentIndex, ++currentIndex);
                    }
                }
            });
            // Redraws the header and the highlighted row now that playlist is set.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Null until fetchPlaylistDetail succeeds; the adapter, share, episode and configuration code all
     * read tracks from it.
     */
    private AlbumDetail playlist;

    private void countPlaylistView() {
        LiveApi.viewPlaylist(playlistId, null);
    }

    /**
     * Shows one header row followed by one row per track, built from the activity's playlist
     * field.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PlaylistViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Four tracks give five items; a null or empty track list gives zero, so not even the
            // header row appears.
            return playlist != null && playlist.getTracks() != null &&
                    playlist.getTracks().size() > 0 ? playlist.getTracks().size() + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_BASIC : VIEW_TYPE_VIDEO;
        }

        public PlaylistViewHolder createHolder(ViewGroup parent, int viewType) {
            final View itemView;
            if (viewType == VIEW_TYPE_BASIC) {
                itemView = LayoutInflater.from(PlaylistDetailActivity.this).inflate(R.layout.item_playlist_basic, parent, false);
            } else {
                itemView = LayoutInflater.from(PlaylistDetailActivity.this).inflate(R.layout.item_playlist_video, parent, false);
            }
            return new PlaylistViewHolder(itemView, viewType);
        }

        /**
         * The basic and video branches use different holder fields, since PlaylistViewHolder fills
         * only the fields of its own view type.
         */
        public void bindHolder(PlaylistViewHolder holder, final int position) {
            if (getItemViewType(position) == VIEW_TYPE_BASIC) {
                holder.bigTitle.setText(playlist.getTitle().trim());
                int color = getResources().getColor(R.color.ring_color1);
                int ringWidth = getResources().getDimensionPixelSize(R.dimen.icon_ring_normal);
                DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.default_user_icon)
                        .showImageOnFail(R.drawable.default_user_icon)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .displayer(new CircleBitmapDisplayer(color, ringWidth))
                        .considerExifParams(true)
                        .build();
                // At position 0 this is the first track, and its musicianId decides whether the
                // musician info comes from the playlist or from that track.
                final AlbumDetail.TrackItem track = playlist.getTracks().get(position);
                // A musicianId of 0 falls back to playlist-level fields and playlist.getMusicianId() as
                // anchorId; any other value is itself sent as anchorId.
                if (track.musicianId == 0) {
                    ImageLoader.getInstance().displayImage(playlist.getMusicianAvatar(), holder.musicianIcon, avatarOptions);
                    holder.musicianSign.setText(playlist.getMusicianBio());
                    holder.musicianNick.setText(playlist.getMusicianNick());
                    holder.bigTitle.setText(playlist.getTitle());
                    holder.musicianLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PlaylistDetailActivity.this, AnchorProfileActivity.class);
                            intent.putExtra("anchorId", playlist.getMusicianId());
                            startActivity(intent);
                        }
                    });
                } else {
                    ImageLoader.getInstance().displayImage(track.musicianAvatar, holder.musicianIcon, avatarOptions);
                    holder.musicianSign.setText(track.musicianBio);
                    holder.musicianNick.setText(track.musicianNick);
                    holder.musicianLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PlaylistDetailActivity.this, AnchorProfileActivity.class);
                            intent.putExtra("anchorId", track.musicianId);
                            startActivity(intent);
                        }
                    });
                }

            } else {
                // position - 1 converts the row to a track index; only the current track's row
                // uses the playing colour, so both old and new rows must be redrawn on a switch.
                if (position - 1 == currentIndex) {
                    holder.videoTitle.setTextColor(getResources().getColor(R.color.playlist_playing));
                } else {
                    holder.videoTitle.setTextColor(getResources().getColor(R.color.black));
                }
                holder.videoTitle.setText(playlist.getTracks().get(position - 1).videoTitle);
                // track.length is multiplied by 1000 before formatting, so 95 becomes 95,000 ms.
                holder.videoDuration.setText(timeFormat.format(playlist.getTracks().get(position - 1).length * 1000));
                ImageLoader.getInstance().displayImage(playlist.getTracks().get(position - 1).coverUrl, holder.videoCover, AppConfig.coverOptions);

                // The first track row gets a different top padding from the later rows, which use
                // the live_room_margin value on three sides.
                if (position == 1) {
                    int paddingTop = (int) getResources().getDimension(R.dimen.padding_top);
                    int padding = (int) getResources().getDimension(R.dimen.live_room_margin);
                    holder.itemView.setPadding(padding, paddingTop, padding, 0);
                } else {
                    int padding = (int) getResources().getDimension(R.dimen.live_room_margin);
                    holder.itemView.setPadding(padding, padding, padding, 0);
                }

                //itemView点击监听
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old index is kept before currentIndex is overwritten so that
                        // switchEpisode can redraw the row that loses its highlight.
                        int lastPlayingIndex = currentIndex;
                        currentIndex = position - 1;
                        switchEpisode(lastPlayingIndex, position - 1);
                    }
                });
            }
        }

    }

    /**
     * Only the fields for the given view type are looked up; the other type's fields stay null.
     */
    private class PlaylistViewHolder extends RecyclerView.ViewHolder {

        public ImageView musicianIcon;
        public TextView musicianSign;
        public TextView musicianNick;
        public ImageView toAnchorButton;
        public TextView bigTitle;
        public View musicianLayout;
        public ImageView videoCover;
        public TextView videoTitle;
        public TextView videoDuration;
        /**
         * Holds the same view passed to super and is the one findViewById runs on in initViews.
         */
        public View itemView;

        public PlaylistViewHolder(View v, int viewType) {
            super(v);
            this.itemView = v;
            initViews(viewType);
        }

        private void initViews(int viewType) {
            if (viewType == VIEW_TYPE_BASIC) {
                musicianIcon = (ImageView) itemView.findViewById(R.id.playlist_musician_icon);
                musicianSign = (TextView) itemView.findViewById(R.id.playlist_musician_sign);
                musicianNick = (TextView) itemView.findViewById(R.id.playlist_musician_nick);
                toAnchorButton = (ImageView) itemView.findViewById(R.id.playlist_to_anchor);
                bigTitle = (TextView) itemView.findViewById(R.id.playlist_big_title);
                musicianLayout = itemView.findViewById(R.id.playlist_musician_layout);
            } else {
                videoCover = (ImageView) itemView.findViewById(R.id.playlist_video_cover);
                videoTitle = (TextView) itemView.findViewById(R.id.playlist_video_title);
                videoDuration = (TextView) itemView.findViewById(R.id.playlist_video_duration);
            }
        }
    }

    /**
     * Portrait path for changing tracks: starts the track at newIndex when it exists, otherwise
     * wraps to the first track, marks playback finished and shows the cover instead of playing.
     */
    private void switchEpisode(int lastIndex, int newIndex) {
        if (newIndex < playlist.getTracks().size()) {
            // Set in code, so the toggle's isPressed check keeps its listener from acting on this
            // change.
            playToggle.setChecked(true);
            final AlbumDetail.TrackItem track = playlist.getTracks().get(newIndex);
            titleView.setText("正在播放:" + track.videoTitle);
            videoView.setVideoPath(track.videoUrl);
            videoView.start();
            LiveApi.playVideo(track.itemId, null);
            // The +1 offsets skip the header row when mapping track indices to list positions.
            recyclerView.getAdapter().notifyItemChanged(lastIndex + 1);
            recyclerView.getAdapter().notifyItemChanged(newIndex + 1);
        } else {
            // Example: 3 tracks and newIndex 3 end here, resetting to track 0 whose title and
            // cover are shown with playback stopped.
            currentIndex = 0;
            finished = true;
            final AlbumDetail.TrackItem track = playlist.getTracks().get(currentIndex);
            titleView.setText("正在播放:" + track.videoTitle);
            recyclerView.getAdapter().notifyItemChanged(lastIndex + 1);
            recyclerView.getAdapter().notifyItemChanged(currentIndex + 1);
            showCover(track);
        }
    }

    /**
     * Turns a user drag into a millisecond position and seeks only when the finger is lifted, so
     * the video does not jump on every small move.
     */
    class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {

        int seekPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                // Example: duration 200,000 ms, progress 30 of max 100 gives 60,000 ms; the
                // product is int arithmetic, so it stays in range only while duration times max is
                // below 2^31.
                seekPosition = videoView.getDuration() * progress / seekBar.getMax();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            videoView.seekTo(seekPosition);
        }
    }

    /**
     * Landscape path for changing tracks: updates the full-screen title and the open dialog;
     * running past the end resets currentIndex, sets finished and returns to portrait.
     */
    private void playEpisode(int index) {
        if (index < playlist.getTracks().size()) {
            final AlbumDetail.TrackItem track = playlist.getTracks().get(index);
            fullscreenTitle.setText(track.videoTitle);
            videoView.setVideoPath(track.videoUrl);
            videoView.start();
            LiveApi.playVideo(track.itemId, null);
            // Keeps an open playlist dialog's highlight in step with the track now playing.
            if (episodeDialog != null && episodeDialog.isShowing()) {
                episodeDialog.setCurrentIndex(index);
            }
        } else {
            // play finished
            currentIndex = 0;
            finished = true;
            // Back in portrait, onConfigurationChanged sees finished and shows the cover of track
            // 0.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onChosen(int newIndex) {
        // currentIndex is set first so that the next button and the completion listener continue
        // from the chosen track.
        currentIndex = newIndex;
        playEpisode(newIndex);
    }

    /**
     * In landscape this also brings back the status bar and shifts the top bar down by its height
     * so the bar does not cover it.
     */
    private void showControls() {
        controlsVisible = true;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreenPlayStatus.setVisibility(View.VISIBLE);
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            fullscreenTopLayout.setTranslationY(getStatusBarHeight());
        } else {
            playStatusView.setVisibility(View.VISIBLE);
        }
        // Removing before posting makes each touch restart the five-second countdown instead of
        // adding another one.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5 * 1000);
    }

    /**
     * In landscape, hides the status bar again and moves the top bar back to 0; the pending hide
     * task is not cancelled here.
     */
    private void hideControls() {
        controlsVisible = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreenPlayStatus.setVisibility(View.GONE);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            fullscreenTopLayout.setTranslationY(0);
        } else {
            playStatusView.setVisibility(View.GONE);
        }

    }

    // 状态栏高度，取不到时为0
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimen by name; an identifier of 0 means it was
        // not found.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Reads the track at currentIndex at once; before the playlist has loaded (or when it failed
     * or has no tracks) there is none and the titles are left as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final AlbumDetail.TrackItem track = playlist != null && !playlist.getTracks().isEmpty()
                ? playlist.getTracks().get(currentIndex) : null;
        // Fixes the surface size to the view's width and height as they were before the new layout
        // pass.
        videoView.getHolder().setFixedSize(videoView.getWidth(), videoView.getHeight());
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // showControls runs before the portrait views are hidden, so it reads the new
            // landscape orientation and sets up the full-screen bars.
            showControls();
            backButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            playStatusView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            fullscreenTopLayout.setVisibility(View.VISIBLE);
            fullscreenPlayStatus.setVisibility(View.VISIBLE);
            if (track != null) {
                fullscreenTitle.setText(track.videoTitle);
            }
        } else {
            // Portrait uses the same full-screen window flags that hideControls sets in landscape.
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            backButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            playStatusView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            fullscreenTopLayout.setVisibility(View.GONE);
            fullscreenPlayStatus.setVisibility(View.GONE);
            // Redraws the list so its highlight matches any track changed while in full screen.
            recyclerView.getAdapter().notifyDataSetChanged();
            if (track != null) {
                titleView.setText("正在播放:" + track.videoTitle);
            }
            // finished is set by whichever play path ran past the last track, so the cover is
            // shown instead of a blank player.
            if (finished) {
                showCover(track);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stops playback and shows the big play button; tapping it starts the given track again.
     */
    private void showCover(final AlbumDetail.TrackItem track) {
        playToggle.setChecked(false);
        bigPlayButton.setVisibility(View.VISIBLE);
        videoView.stopPlayback();
        bigPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.setVideoPath(track.videoUrl);
                videoView.start();
            }
        });
    }

    private void showShareDialog() {
        // The share texts come from the playlist, so there is nothing to share before it has
        // loaded.
        if (playlist == null) {
            return;
        }
        // Each option dismisses the dialog before sharing; Weibo goes through shareToSina and the
        // others through shareTo with their platform.
        final ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setShareListener(new ShareDialog.ShareListener() {
            @Override
            public void shareToWechatCircle() {
                shareDialog.dismiss();
                PlaylistDetailActivity.this.shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
            }

            @Override
            public void shareToWechat() {
                shareDialog.dismiss();
                PlaylistDetailActivity.this.shareTo(SHARE_MEDIA.WEIXIN);
            }

            @Override
            public void shareToQq() {
                shareDialog.dismiss();
                PlaylistDetailActivity.this.shareTo(SHARE_MEDIA.QQ);
            }

            @Override
            public void shareToWeibo() {
                shareDialog.dismiss();
                PlaylistDetailActivity.this.shareToSina();
            }
        });
        shareDialog.show();
    }

    /**
     * Builds a ShareAction for the given platform from playlist fields, so playlist must be loaded
     * before sharing.
     */
    private void shareTo(SHARE_MEDIA platform) {
        UMWeb umediaInfo = new UMWeb(playlist.getShareUrl());
        umediaInfo.setThumb(playlist.getMusicianAvatar());
        umediaInfo.setTitle(playlist.getShareTitle());
        new ShareAction(PlaylistDetailActivity.this)
                .setPlatform(platform)
                .withText(playlist.getShareContent())
                .withTitle(playlist.getShareTitle())
                .withTargetUrl(playlist.getShareUrl())
                .withMedia(umediaInfo)
                .share();
    }

    private void shareToSina() {
        UMImage umediaInfo = new UMImage(this, playlist.getMusicianAvatar());
        // Text is getShareTitle followed by getWeiboShareContent with an empty title, while the target
        // link is still getShareUrl.
        new ShareAction(PlaylistDetailActivity.this)
                .setPlatform(SHARE_MEDIA.SINA)
                .withText(playlist.getShareTitle() + playlist.getWeiboShareContent())
                .withTitle("")
                .withTargetUrl(playlist.getShareUrl())
                .withMedia(umediaInfo)
                .share();
    }

    /**
     * Set when playback runs past the last track and cleared when a track is prepared again; read
     * when returning to portrait to decide whether to show the cover.
     */
    private boolean finished = false;

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Milliseconds recorded in onPause; onPrepared seeks to it once and then clears it.
     */
    private int savedPosition = 0;

    @Override
    protected void onResume() {
        // Restarts the video only when a nonzero position was recorded, so a screen paused at 0
        // stays still.
        if (savedPosition != 0) {
            videoView.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        savedPosition = videoView.getCurrentPosition();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks ends the self-reposting progress loop and any pending hide.
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Null until the full-screen playlist button is first tapped; playEpisode checks for null
     * before using it.
     */
    private PlaylistDialog episodeDialog;
}
