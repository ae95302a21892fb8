/*
 * Shows one album, chosen by the id passed in the launching intent, and lets the user play, seek
 * and download its songs through a bound player service. On creation the activity subscribes to
 * bus events, binds the service and fetches the album. The fetched songs fill musicTracks, which
 * feeds the list adapter, the download button and buildPlaylist. Both the toggle and a tapped row
 * install a RewardAlbum playlist named after the album id unless the service already holds one.
 * Player events then drive the toggle, progress bar, duration text, highlighted row and the
 * animated play-entry indicator, and onDestroy undoes the binding and the bus subscription.
 */
package com.solnevia.android.live.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.player.AbstractPlaylist;
import com.solnevia.android.live.player.Playlist;
import com.solnevia.android.live.player.Playlist.PlaylistType;
import com.solnevia.android.live.player.PlaylistItem;
import com.solnevia.android.live.player.Track;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.network.MusicDownloadManager;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.ProfileCard;
import com.solnevia.android.live.domain.model.SessionData;
import com.solnevia.android.live.domain.server.DigitalAlbumInfo;
import com.solnevia.android.live.event.NamedValue;
import com.solnevia.android.live.event.PlayerEvent;
import com.solnevia.android.live.service.PlayerService;
import com.solnevia.android.live.util.BlurUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class ProfileAlbumActivity extends BaseActivity{
    public static final String ALBUM_ID_EXTRA = "albumId";

    private ImageView backButton;
    private ImageView backgroundImage;
    private TextView titleText;
    private TextView anchorNameText;
    private ImageView playEntry;
    private ImageView coverImage;
    private ToggleButton playToggle;
    private TextView progressText;
    private SeekBar seekBar;
    private TextView durationText;
    private ListView musicList;
    private TextView downloadButton;
    private ProfileAlbumActivity.MusicListAdapter adapter;
    private String albumId;
    private SessionData albumInfo;
    private PlayerService playerService;
    private ServiceConnection serviceConnection;
    private Playlist playlist;
    /**
     * Holds -1 when no row of this album is playing; otherwise it is the playlist index whose row
     * the adapter draws highlighted. It is set when the service connects and on OnStart, and reset
     * to -1 on OnFinish.
     */
    private int playingIndex = -1;
    private List<ProfileCard> musicTracks;
    private AnimationDrawable playAnimation;
    /**
     * This is a shared singleton; its downloadStatus map, keyed by a song's mp3 URL, decides each
     * row's download icon.
     */
    private MusicDownloadManager downloadManager = MusicDownloadManager.getInstance();
    /**
     * Formats a millisecond count as a time of day showing only minutes and seconds; in a
     * whole-hour time zone 215000 gives 03:35. The same formatter serves the progress text, the
     * total duration and each row's duration.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_album);
        // Subscribes both onEventMainThread handlers, which the bus calls on the main thread;
        // onDestroy removes the subscription.
        EventBus.getDefault().register(this);
        // albumId ties this screen to a playlist: buildPlaylist names the playlist with it, and
        // the service-connect check, the toggle, the row click and the event filter all compare
        // against it.
        albumId = getIntent().getStringExtra(ALBUM_ID_EXTRA);
        initViews();
        bindPlayerService();
        loadAlbum();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.profile_album_back);
        backgroundImage = (ImageView) findViewById(R.id.profile_album_background);
        titleText = (TextView) findViewById(R.id.profile_album_title);
        anchorNameText = (TextView) findViewById(R.id.profile_album_anchor_name);
        playEntry = (ImageView) findViewById(R.id.profile_album_play_entry);
        coverImage = (ImageView) findViewById(R.id.profile_album_cover);
        playToggle = (ToggleButton) findViewById(R.id.profile_album_play_toggle);
        progressText = (TextView) findViewById(R.id.profile_album_play_progress);
        seekBar = (SeekBar) findViewById(R.id.profile_album_play_seek_bar);
        durationText = (TextView) findViewById(R.id.profile_album_play_duration);
        musicList = (ListView) findViewById(R.id.profile_album_music_list);
        downloadButton = (TextView) findViewById(R.id.download_album);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a real press passes this check. The service connection and the OnStart and
                // OnPause events call setChecked from code, and without this check those calls
                // would start or pause playback again.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        // The current playlist is reused only when its name equals albumId and its
                        // type is RewardAlbum. Otherwise a fresh one is built from albumInfo and
                        // playback restarts at index 0. buildPlaylist reads the songs of
                        // albumInfo, so before the album has loaded the toggle just goes back off.
                        if ((playerService.getPlaylist() == null) || !playerService.getPlaylist().getName().equals(albumId)
                                || playerService.getPlaylist().getType() != PlaylistType.RewardAlbum) {
                            if (albumInfo == null) {
                                buttonView.setChecked(false);
                                return;
                            }
                            playlist = buildPlaylist();
                            playerService.stopPlayback();
                            playerService.setPlaylist(playlist);
                            playerService.setCurrentIndex(0);
                        }
                        // An album with no songs yields an empty playlist, and playByMode is
                        // skipped for it.
                        if ( playerService.getPlaylist().size() != 0) {
                            playerService.playByMode();
                        }
                    } else {
                        playerService.pausePlayback();
                    }
                }
            }
        });
        playEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full player screen without passing any extras.
                Intent intent = new Intent(ProfileAlbumActivity.this, MusicPlayActivity.class);
                startActivity(intent);
            }
        });
        // The seek listener turns a drag into a millisecond position and applies it only when the
        // finger lifts.
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks are keyed by getNickname, the same key used by resolveSource and
                // downloadStatus. The downloads run in order on one background thread so the UI
                // thread is not blocked. Before the album has loaded there is nothing to download.
                if (musicTracks == null) {
                    return;
                }
                // When every song already has a local copy, only a toast is shown and no thread is
                // started.
                if(downloadManager.allDownloaded(musicTracks)){
                    Toast.makeText(ProfileAlbumActivity.this, "已全部下载", Toast.LENGTH_SHORT).show();
                }else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i=0; i<musicTracks.size(); i++){
                                downloadManager.download(musicTracks.get(i).getMp3Url());
                            }
                        }
                    }).start();
                }
            }
        });
    }

    private void bindPlayerService() {
        // Binds once; the connection object kept here is the one onDestroy unbinds.
        if (playerService == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
                    playerService = binder.getService();
                    // Restores the playing state after the activity is recreated, but only while
                    // the service is actively playing this album's RewardAlbum playlist, so the
                    // right row is highlighted.
                    if ((playerService.getPlaylist() != null) && playerService.isPlaying() && playerService.getPlaylist().getName().equals(albumId)
                            && playerService.getPlaylist().getType() == PlaylistType.RewardAlbum) {
                        playingIndex = playerService.getCurrentIndex();
                        // Because this setChecked is not a press, the toggle listener ignores it
                        // and playback is not restarted.
                        playToggle.setChecked(true);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            bindService(new Intent(this, PlayerService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }

    private void loadAlbum() {
        LiveApi.fetchMusicianAlbum(albumId, new LiveApi.Callback() {
            @Override
            public void onSuccess(String data) {
                // The response JSON is parsed into the server model, and its v.data part is mapped
                // to the domain album whose songs drive the rest of the screen.
                DigitalAlbumInfo digitalAlbumInfo = new Gson().fromJson(data, DigitalAlbumInfo.class);
                albumInfo = DomainMapper.toDigitalAlbum(digitalAlbumInfo.v.data);
                musicTracks = albumInfo.getSongs();
                // Download status is refreshed before the list is created, so the rows drawn by
                // showAlbum read current values.
                downloadManager.refreshStatus(musicTracks);
                // The views are touched only inside this runnable, which runOnUiThread runs on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlbum(albumInfo);
                    }
                });
            }

            @Override
            public void onFailure(int code, String errorMessage) {

            }
        });
    }

    private void showAlbum(SessionData album) {
        if (album != null) {
            titleText.setText(album.getAlbum().getTitle());
            anchorNameText.setText(album.getAlbum().getAnchorName());
            ImageLoader.getInstance().displayImage(album.getAlbum().getCoverUrl(), coverImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Shrinking to a tenth before blurring keeps the blur input small. For
                    // example, an 800x600 cover becomes 80x60 and is blurred with radius 20, and
                    // the result fills the background.
                    Bitmap scaledCover = Bitmap.createScaledBitmap(loadedImage, loadedImage.getWidth() / 10, loadedImage.getHeight() / 10, false);
                    Bitmap blurredCover = BlurUtil.blur(ProfileAlbumActivity.this, scaledCover, 20);
                    backgroundImage.setImageBitmap(blurredCover);
                    scaledCover.recycle();
                }
            });
            // The adapter and row clicks are set up only once album data exists, so getCount reads
            // a loaded musicTracks.
            adapter = new MusicListAdapter();
            musicList.setAdapter(adapter);
            musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same reuse rule as the toggle. The playlist is replaced only when this album
                    // is not already loaded, then the tapped row's position becomes the current
                    // index. List positions map one to one to playlist indices because both come
                    // from the same songs list.
                    if ((playerService.getPlaylist() == null) || !playerService.getPlaylist().getName().equals(albumId)
                            || playerService.getPlaylist().getType() != PlaylistType.RewardAlbum) {
                        playlist = buildPlaylist();
                        playerService.stopPlayback();
                        playerService.setPlaylist(playlist);
                    }
                    playerService.setCurrentIndex(position);
                    playerService.playByMode();
                }
            });
        }
    }

    /**
     * Any NamedValue event redraws the rows, so each download icon rereads downloadStatus.
     */
    public void onEventMainThread(NamedValue namedValue) {
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(PlayerEvent playerEvent) {
        switch (playerEvent.getType()) {
            case OnStart:
                playEntry.setVisibility(View.VISIBLE);
                playAnimation = (AnimationDrawable)playEntry.getBackground();
                if (playAnimation != null) playAnimation.start();
                break;

            case OnPause:
                if (playAnimation != null && playAnimation.isRunning())
                    playAnimation.stop();
                break;

            case OnFinish:
                if (playAnimation != null && playAnimation.isRunning())
                    playAnimation.stop();
                playEntry.setVisibility(View.INVISIBLE);
                break;

            case OnProgress:
                // Only a GONE indicator is revived here. OnFinish leaves it INVISIBLE, so after a
                // finish only an OnStart event shows it again.
                if (playEntry.getVisibility() == View.GONE) {
                    playEntry.setVisibility(View.VISIBLE);
                    playAnimation = (AnimationDrawable)playEntry.getBackground();
                    if (playAnimation != null) playAnimation.start();
                }
                break;
        }
        // The first switch updates the play-entry indicator for every playlist. Everything below
        // only reacts to events for this album's RewardAlbum playlist, so events from other
        // playlists leave the toggle, progress and list untouched.
        // Before the service connection completes, the connection itself restores the toggle.
        if (!playerEvent.getPlaylistName().equals(albumId) || playerService == null
                || playerService.getPlaylist().getType() != PlaylistType.RewardAlbum) return;
        switch (playerEvent.getType()) {
            case OnStart:
                playToggle.setChecked(true);
                // The seek bar counts whole seconds while the duration is in milliseconds. For
                // example, 215000 ms gives a max of 215, and the duration text shows 03:35.
                int duration = playerService.getCurrentEntry().getTrack().getDuration();
                seekBar.setMax(duration / 1000);
                durationText.setText(timeFormat.format(duration));
                // Taking the index from the service keeps the highlighted row in step with tracks
                // the service advances to by itself, not only with tapped rows.
                playingIndex = playerService.getCurrentIndex();
                adapter.notifyDataSetChanged();
                playEntry.setVisibility(View.VISIBLE);
                playAnimation = (AnimationDrawable)playEntry.getBackground();
                if (playAnimation != null) playAnimation.start();
                break;
            case OnPause:
                playToggle.setChecked(false);
                if (playAnimation != null && playAnimation.isRunning())
                    playAnimation.stop();
                break;
            case OnFinish:
                playToggle.setChecked(false);
                // Resetting the texts, the bar and playingIndex leaves the screen showing no
                // current track until the next OnStart.
                progressText.setText("00:00");
                durationText.setText("00:00");
                seekBar.setProgress(0);
                playingIndex = -1;
                adapter.notifyDataSetChanged();
                if (playAnimation != null && playAnimation.isRunning())
                    playAnimation.stop();
                playEntry.setVisibility(View.INVISIBLE);
                break;
            case OnProgress:
                int progress = playerEvent.getPosition();
                progressText.setText(timeFormat.format(progress));
                int total = playerEvent.getDuration();
                // Maps milliseconds onto the second-based bar. For example, a position of 43000 in
                // a total of 215000 with max 215 gives 43000*215/215000 = 43; multiplying before
                // dividing keeps the integer result from truncating to zero.
                seekBar.setProgress((progress * seekBar.getMax()) / total);
                if (playEntry.getVisibility() == View.GONE) {
                    playEntry.setVisibility(View.VISIBLE);
                    playAnimation = (AnimationDrawable)playEntry.getBackground();
                    if (playAnimation != null) playAnimation.start();
                }
                break;
        }
    }

    /**
     * Needs albumInfo to be loaded. It makes one item per song in list order, so playlist index i
     * is always list row i, and each track takes the album cover.
     */
    private Playlist buildPlaylist() {
        // An AlbumPlaylist reports the RewardAlbum type, so any playlist built here passes the
        // reuse and event checks that compare the type.
        Playlist playlist = new AlbumPlaylist();
        playlist.setName(albumId);
        List<PlaylistItem> items = new LinkedList<PlaylistItem>();
        for (int i = 0; i < albumInfo.getSongs().size(); i++) {
            PlaylistItem item = new PlaylistItem();
            Track track = new Track();
            ProfileCard musicTrack = albumInfo.getSongs().get(i);
            track.setTitle(musicTrack.getTitle());
            // The URL is given the local file path when the track has been downloaded, and
            // the remote address otherwise.
            track.setUrl(resolveSource(musicTrack.getMp3Url()));
            track.setCoverUrl(albumInfo.getAlbum().getCoverUrl());
            track.setDuration(musicTrack.getDuration());
            track.setArtist(musicTrack.getSinger());
            track.setDescription(musicTrack.getLyric());
            item.setTrack(track);
            items.add(item);
        }
        playlist.addItems(items);
        return playlist;
    }

    /**
     * @return 已下载时返回本地路径，否则返回原url
     */
    private String resolveSource(String musicUrl){
        // A null from getLocalPath marks a song with no local copy.
        String localPath = downloadManager.getLocalPath(musicUrl);
        return localPath != null ? localPath : musicUrl;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call made in onCreate through bindPlayerService.
        unbindService(serviceConnection);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds nothing to the base playlist except the RewardAlbum type, the marker every check in
     * this activity compares against.
     */
    private class AlbumPlaylist extends AbstractPlaylist {

        @Override
        public PlaylistType getType() {
            return PlaylistType.RewardAlbum;
        }

    }

    class SeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Holds the target in milliseconds between a drag and its release.
         */
        int seekPosition;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean userTouch) {
            // Changes from setProgress in the OnProgress handler arrive with userTouch false, so
            // they never set a seek target.
            if (userTouch) {
                MediaPlayer mediaPlayer = playerService.getMediaPlayer();
                if ( mediaPlayer != null ) {
                    // Converts the bar position back to milliseconds. For example, 100 on a max of
                    // 215 with a 215000 ms track gives 100*215000/215 = 100000.
                    seekPosition = (progress*mediaPlayer.getDuration()) / seekBar.getMax();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking happens only when the finger lifts, so a drag sends one seekTo instead of
            // one per step.
            if (playerService.getMediaPlayer() != null)
                playerService.getMediaPlayer().seekTo(seekPosition);
        }
    }

    public class MusicListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while the album is not loaded, since musicTracks is still null
            // then.
            return musicTracks != null ? musicTracks.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ProfileAlbumActivity.this).inflate(R.layout.item_reward_music_list, parent, false);
                holder = new ViewHolder();
                holder.numText = (TextView)convertView.findViewById(R.id.music_num);
                holder.nameText = (TextView)convertView.findViewById(R.id.music_name);
                holder.dividerView = convertView.findViewById(R.id.music_divider);
                holder.durationText = (TextView)convertView.findViewById(R.id.music_duration);
                holder.stateIcon = (ImageView)convertView.findViewById(R.id.download_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.numText.setText(String.valueOf(position + 1));
            holder.nameText.setText(musicTracks.get(position).getTitle());
            // Song durations are in milliseconds and pass through the same mm:ss formatter.
            holder.durationText.setText(timeFormat.format(Integer.valueOf(musicTracks.get(position).getDuration())));
            // The divider is hidden on the last row only. It is set on every call because recycled
            // views keep the visibility of their earlier row.
            if (position == getCount() - 1)
                holder.dividerView.setVisibility(View.INVISIBLE);
            else
                holder.dividerView.setVisibility(View.VISIBLE);
            // A missing entry and a false entry both show the not-downloaded icon; only an entry
            // that is true shows the downloaded one.
            if(downloadManager.downloadStatus.get(musicTracks.get(position).getMp3Url()) != null
                    && downloadManager.downloadStatus.get(musicTracks.get(position).getMp3Url())) {
                holder.stateIcon.setImageDrawable(getResources().getDrawable(R.drawable.store_loaded));
            } else {
                holder.stateIcon.setImageDrawable(getResources().getDrawable(R.drawable.store_not_load));
            }
            // The playing row is drawn black and is the only row that shows its duration; every
            // other row is gray with the duration removed from layout.
            if (playingIndex == position) {
                holder.nameText.setTextColor(getResources().getColor(R.color.black));
                holder.numText.setTextColor(getResources().getColor(R.color.black));
                holder.durationText.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setTextColor(getResources().getColor(R.color.gray));
                holder.numText.setTextColor(getResources().getColor(R.color.gray));
                holder.durationText.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches a row's child views in the view's tag, so a recycled convertView skips the
         * findViewById lookups.
         */
        private class ViewHolder {
            public TextView numText;
            public TextView nameText;
            public View dividerView;
            public TextView durationText;
            public ImageView stateIcon;
        }

    }

}
