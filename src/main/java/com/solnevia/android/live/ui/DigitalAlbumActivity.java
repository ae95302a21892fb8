/*
 * Shows one digital album whose id comes from the intent extra, with its songs and comments in a
 * RecyclerView adapter, and lets the user play songs through a bound PlayerService and post or
 * page through comments. onCreate registers for EventBus events, binds the service and starts the
 * album request. Network callbacks hand results to the UI thread, which owns the shared comments
 * list and the albumDetail object the adapter reads. Playback requests from the adapter build a
 * DigitalAlbum playlist named after the album id only when the service is not already holding that
 * playlist, so the service's playlist name and type decide whether a tap resumes or restarts.
 * Player events from the bus drive the play entry animation and are passed on to the adapter only
 * for this album's playlist.
 */
package com.solnevia.android.live.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.SessionData;
import com.solnevia.android.live.domain.model.ChannelInfo;
import com.solnevia.android.live.domain.model.ProfileCard;
import com.solnevia.android.live.domain.server.CommentInfo;
import com.solnevia.android.live.domain.server.DigitalAlbumInfo;
import com.solnevia.android.live.event.EmptyTrackEvent;
import com.solnevia.android.live.event.PlayerEvent;
import com.solnevia.android.live.player.AbstractPlaylist;
import com.solnevia.android.live.player.Playlist;
import com.solnevia.android.live.player.PlaylistItem;
import com.solnevia.android.live.player.Track;
import com.solnevia.android.live.service.PlayerService;
import com.solnevia.android.live.util.ToastUtils;

import java.util.LinkedList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Acts as the adapter's AlbumPlayerListener, so the adapter's play, skip, service lookup and
 * blurred cover callbacks all land here.
 */
public class DigitalAlbumActivity extends BaseActivity implements AlbumDetailAdapter.AlbumPlayerListener {

    /**
     * Intent extra key for the album id; the same id is used as the playlist name that identifies
     * this album inside the player service.
     */
    public static final String EXTRA_ALBUM_ID = "albumId";
    /**
     * Offset string sent to the comment endpoints; refreshComments uses it to ask for the first
     * page, and sendComment passes it as the third argument.
     */
    public static final String INITIAL_OFFSET = "0";
    private TextView titleView;
    private TextView anchorNameView;
    private ImageView backButton;
    private ImageView playEntryView;
    private ImageView backgroundView;
    private TextView sendCommentView;
    private LinearLayout commentLayout;
    private EditText commentInput;
    private RecyclerView commentList;
    private AlbumDetailAdapter commentAdapter;
    private LinearLayoutManager layoutManager;
    private PlayerService playerService;
    private ServiceConnection playerConnection;
    private Playlist playInfo;
    private AnimationDrawable playAnimation;
    private int keyboardHeight;
    private String albumId;
    /**
     * Stays -1 unless the service, when it connects, is already playing this album's DigitalAlbum
     * playlist; showAlbum passes it to the adapter.
     */
    private int playingIndex = -1;
    /**
     * Null until loadAlbum succeeds; createPlayInfo and refreshComments read its songs and comment
     * count, so they depend on the album having loaded.
     */
    private SessionData albumDetail;
    private boolean isRequestPending = false;
    private boolean isInitialized = false;
    private boolean isLoadingMore = false;
    /**
     * Holds every loaded comment page in order; its last element supplies the paging cursor, and
     * refreshComments replaces it with a fresh first page.
     */
    private List<ChannelInfo> comments = new LinkedList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_album);
        // Paired with the unregister in onDestroy; events arrive in the onEventMainThread methods.
        EventBus.getDefault().register(this);
        this.albumId = getIntent().getStringExtra(EXTRA_ALBUM_ID);

        // initViews has to run before loadAlbum so that commentAdapter and commentList exist when
        // showAlbum runs from the request callback.
        initViews();
        bindPlayerService();
        loadAlbum();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.digital_album_title);
        anchorNameView = (TextView) findViewById(R.id.digital_album_anchor_name);
        backButton = (ImageView) findViewById(R.id.digital_album_back);
        playEntryView = (ImageView) findViewById(R.id.digital_album_play_entry);
        backgroundView = (ImageView) findViewById(R.id.digital_album_background);
        sendCommentView = (TextView) findViewById(R.id.digital_album_send_comment);
        commentLayout = (LinearLayout)findViewById(R.id.digital_album_comment_layout);
        commentInput = (EditText) findViewById(R.id.digital_album_comment_text);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        playEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent playerIntent = new Intent(DigitalAlbumActivity.this, MusicPlayActivity.class);
                startActivity(playerIntent);
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the send button colour follows the input: white when there is text, gray
                // when it is empty.
                if (!commentInput.getText().toString().isEmpty()) {
                    sendCommentView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    sendCommentView.setTextColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sendCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });

        layoutManager = new LinearLayoutManager(this);

        commentList = (RecyclerView)findViewById(R.id.digital_album_recycler_view);
        commentList.setLayoutManager(layoutManager);
        // albumDetail is still null here; showAlbum hands the real detail to the adapter later
        // through setAlbumDetail.
        commentAdapter = new AlbumDetailAdapter(albumDetail, this);
        commentAdapter.setPlayerListener(this);
        // Seek bar drags inside the adapter become seeks on the service's MediaPlayer through
        // PlaybackProgressListener.
        commentAdapter.setSeekBarListener(new PlaybackProgressListener());
        commentList.setAdapter(commentAdapter);
    }

    private void bindPlayerService() {
        if (playerService == null) {
            playerConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    playerService = ((PlayerService.LocalBinder) iBinder).getService();
                    // When the service is already playing this album, its current song is
                    // remembered so the adapter can mark it as playing.
                    if (playerService.getPlaylist() != null && playerService.isPlaying() &&
                            playerService.getPlaylist().getName().equals(albumId) &&
                            playerService.getPlaylist().getType() == Playlist.PlaylistType.DigitalAlbum) {
                        playingIndex = playerService.getCurrentIndex();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };

            Intent playerServiceIntent = new Intent(this, PlayerService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; the connection is
            // released in onDestroy.
            bindService(playerServiceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void loadAlbum() {
        LiveApi.fetchMusicianAlbum(albumId, new LiveApi.Callback() {
            @Override
            public void onSuccess(String json) {
                // Runs on the callback thread: the response's v.data is mapped to SessionData, and
                // only the view update is posted to the UI thread.
                DigitalAlbumInfo digitalAlbum = new Gson().fromJson(json, DigitalAlbumInfo.class);
                albumDetail = DomainMapper.toDigitalAlbum(digitalAlbum.v.data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlbum(albumDetail);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    private void showAlbum(SessionData detail) {
        if (detail != null) {
            titleView.setText(detail.getAlbum().getTitle());
            anchorNameView.setText(detail.getAlbum().getAnchorName());
            comments.addAll(detail.getComments());
            // A first batch of fewer than 10 comments means there is no further page, so showAll
            // switches off the scroll trigger; 7 comments sets it, while 10 leave paging on.
            if (comments.size() < 10) {
                commentAdapter.setShowAll(true);
            }
            // Loads the next page when the last item is visible, the user is scrolling down, more
            // may exist and no load is in flight; for example itemCount 12, last visible 11 and dy
            // 5 call loadMoreComments.
            commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int itemCount = layoutManager.getItemCount();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    if (lastPosition == (itemCount-1) && dy > 0 &&
                            !commentAdapter.isShowAll() && !isLoadingMore) {
                        loadMoreComments();
                    }
                }
            });
            // Holds -1 if the service has not connected yet.
            commentAdapter.setPlayingIndex(playingIndex);
            commentAdapter.setAlbumDetail(detail);
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void loadMoreComments() {
        // Cleared on the UI thread when the page has been shown or the request has failed, so a
        // later scroll asks again.
        isLoadingMore = true;
        final int pageSize = 10;
        // The last loaded comment's id is the paging cursor for the next page of 10.
        LiveApi.fetchMusicianComments(albumId, comments.get(comments.size() - 1).getId(), String.valueOf(pageSize),
                new LiveApi.Callback() {
                    @Override
                    public void onSuccess(String json) {
                        CommentInfo commentInfo = new Gson().fromJson(json, CommentInfo.class);
                        final List<ChannelInfo> page = DomainMapper.toComments(commentInfo);
                        // The list the adapter shows is changed only on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                comments.addAll(page);
                                // A short page, such as 4 of 10, means the end has been reached,
                                // so the scroll trigger stops asking.
                                if (page.size() < pageSize) {
                                    commentAdapter.setShowAll(true);
                                }
                                // albumDetail is given the same list object that comments holds,
                                // so both stay in step.
                                albumDetail.setComments(comments);
                                commentAdapter.setAlbumDetail(albumDetail);
                                commentAdapter.notifyDataSetChanged();
                                isLoadingMore = false;
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingMore = false;
                                showToast(message);
                            }
                        });
                    }
                });
    }

    private void sendComment() {
        // The trimmed text is what gets posted.
        String content = commentInput.getText().toString().trim();

        LiveApi.sendMusicianComment(albumId, content, INITIAL_OFFSET, new LiveApi.Callback() {
            @Override
            public void onSuccess(String json) {
                // Called on the callback thread; refreshComments makes its own request and posts
                // its own UI update.
                refreshComments();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                        commentInput.setText("");
                        commentInput.setHint("说说你的想法");
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void refreshComments() {
        LiveApi.fetchMusicianComments(albumId, INITIAL_OFFSET, String.valueOf(10), new LiveApi.Callback() {
            @Override
            public void onSuccess(String json) {
                CommentInfo commentInfo = new Gson().fromJson(json, CommentInfo.class);
                final List<ChannelInfo> firstPage = DomainMapper.toComments(commentInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the whole list with the first page, so pages loaded earlier
                        // are dropped and paging starts again after it.
                        comments = firstPage;
                        // Unlike the other paths, this can also turn showAll off again: a refresh
                        // that returns a full page of 10 lets scrolling page once more.
                        commentAdapter.setShowAll(comments.size() < 10);

                        // The count is stored as a string, so it is parsed, raised by one for the
                        // comment just posted, and written back; "12" becomes "13".
                        int commentCount = Integer.valueOf(albumDetail.getCommentCount());
                        commentCount++;
                        albumDetail.setCommentCount(String.valueOf(commentCount));
                        albumDetail.setComments(comments);
                        commentAdapter.setAlbumDetail(albumDetail);
                        commentAdapter.notifyDataSetChanged();

                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });

    }
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the comment box's window token; flag 0 adds no extra hide conditions.
        inputManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

    @Override
    public void onMusicSelected(int position) {
        // A missing playlist, or one with another name or type, is replaced: playback stops and a
        // playlist freshly built from albumDetail takes its place. Otherwise the existing playlist
        // is kept and only the index moves.
        if (playerService.getPlaylist() == null
                || !playerService.getPlaylist().getName().equals(albumId)
                || playerService.getPlaylist().getType() != Playlist.PlaylistType.DigitalAlbum) {
            playInfo = createPlayInfo();
            playerService.stopPlayback();
            playerService.setPlaylist(playInfo);
        }

        // The position indexes the playlist built by createPlayInfo, which follows the order of
        // albumDetail songs.
        playerService.setCurrentIndex(position);
        playerService.playByMode();
    }

    @Override
    public void onPlayCheckedChanged(boolean isChecked) {
        if (isChecked) {
            // Same check as in onMusicSelected, but a newly built playlist starts at song 0, while
            // an existing one resumes from its current index.
            if (playerService.getPlaylist() == null
                    || !playerService.getPlaylist().getName().equals(albumId)
                    || playerService.getPlaylist().getType() != Playlist.PlaylistType.DigitalAlbum) {
                playInfo = createPlayInfo();
                playerService.stopPlayback();
                playerService.setPlaylist(playInfo);
                playerService.setCurrentIndex(0);
            }
            // An album with no songs gives an empty playlist, and nothing is played.
            if (playerService.getPlaylist().size() != 0){
                playerService.playByMode();
            }
        } else {
            // Unchecking only pauses; the playlist and index stay as they are.
            playerService.pausePlayback();
        }
    }

    @Override
    public void onPlayPrevious() {
        playerService.playPrevious();
    }

    @Override
    public void onPlayNext() {
        playerService.playNext();
    }

    @Override
    public PlayerService getPlayerService() {
        // Null until the service has connected.
        return playerService;
    }

    @Override
    public void onBlurredCover(Bitmap bitmap) {
        // The adapter supplies the blurred cover that fills the screen background.
        backgroundView.setImageBitmap(bitmap);
    }


    /**
     * EventBus delivers this on the main thread. The play entry's background is cast to
     * AnimationDrawable: it is started on OnStart and stopped on pause or finish, and OnFinish
     * also hides the entry.
     */
    public void onEventMainThread(PlayerEvent playerEvent) {
        switch (playerEvent.getType()) {
            case OnStart:
                playEntryView.setVisibility(View.VISIBLE);
                playAnimation = (AnimationDrawable) playEntryView.getBackground();
                if (playAnimation != null) {
                    playAnimation.start();
                }
                break;
            case OnPause:
                if (playAnimation != null && playAnimation.isRunning()) {
                    playAnimation.stop();
                }
                break;
            case OnFinish:
                if (playAnimation != null && playAnimation.isRunning()) {
                    playAnimation.stop();
                }
                playEntryView.setVisibility(View.INVISIBLE);
                break;
            case OnProgress:
                // OnProgress reveals and animates the entry only when it is GONE; an entry made
                // INVISIBLE by OnFinish stays hidden.
                if (playEntryView.getVisibility() == View.GONE) {
                    playEntryView.setVisibility(View.VISIBLE);
                    playAnimation = (AnimationDrawable) playEntryView.getBackground();
                    if (playAnimation != null) {
                        playAnimation.start();
                    }
                }
                break;
        }
        // Only events for a playlist named after this album, and only while the service holds a
        // DigitalAlbum playlist, reach the adapter.
        if (playerEvent.getPlaylistName().equals(this.albumId) && playerService != null
                && playerService.getPlaylist().getType() == Playlist.PlaylistType.DigitalAlbum) {
            commentAdapter.onPlayerEvent(playerEvent);
        }
    }

    private Playlist createPlayInfo() {
        // The DigitalAlbum type together with the album id as name is what the checks in
        // onMusicSelected and onPlayCheckedChanged recognise as this album.
        Playlist albumPlayInfo = new DigitalAlbumPlayInfo();
        albumPlayInfo.setName(this.albumId);
        List<PlaylistItem> items = new LinkedList<>();
        // Each song's fields are copied into a Track. All tracks share the album cover as their
        // cover URL.
        for (int i = 0; i < albumDetail.getSongs().size(); i++) {
            PlaylistItem playInfoItem = new PlaylistItem();
            Track track = new Track();
            ProfileCard profileCard = albumDetail.getSongs().get(i);
            track.setTitle(profileCard.getTitle());
            track.setUrl(profileCard.getMp3Url());
            track.setCoverUrl(albumDetail.getAlbum().getCoverUrl());
            track.setDuration(profileCard.getDuration());
            track.setArtist(profileCard.getSinger());
            track.setDescription(profileCard.getLyric());
            playInfoItem.setTrack(track);
            items.add(playInfoItem);
        }
        albumPlayInfo.addItems(items);
        return albumPlayInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the service binding made in bindPlayerService, then stops bus delivery to this
        // activity.
        unbindService(this.playerConnection);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any EmptyTrackEvent on the bus shows a fixed toast message in this screen's root layout.
     */
    public void onEventMainThread(EmptyTrackEvent emptyTrackEvent) {
        showToast("打赏成功");
    }

    private void showToast(String msg) {
        // The toast is placed inside the activity's root view group.
        ViewGroup layout = (ViewGroup) findViewById(R.id.digital_album_root);
        ToastUtils.show(this, msg, layout);
    }

    // Hides the soft keyboard when the user taps outside the comment box while the keyboard is shown.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each ACTION_DOWN, the keyboard height is estimated as the content view's bottom minus
        // the bottom of the visible window frame.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getWindow().getDecorView().findViewById(android.R.id.content);
            Rect r = new Rect();
            v.getWindowVisibleDisplayFrame(r);

            DisplayMetrics dm = v.getResources().getDisplayMetrics();

            // For example, a content bottom of 1920 and a visible frame bottom of 1100 give 820.
            keyboardHeight = v.getBottom() - r.bottom;

            if (isTouchOutsideEditText(getCurrentFocus(), event)
                    && keyboardHeight > 100.0f * dm.density) {
                hideKeyboard();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // The send button to the right of the input counts as inside.
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Only a focused EditText is tested; any other focus, or none, returns false, and the
        // keyboard is left open.
        if ((v != null) && (v instanceof EditText)) {
            int[] xy = {0, 0};
            v.getLocationInWindow(xy);
            int left = xy[0];
            int top = xy[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The touch Y is shifted by keyboardHeight before it is compared with the input's
            // window bounds; with left 0, width 900 and a 150 px send button, any x between 0 and
            // 1050 counts as inside.
            if (event.getX() > left && event.getX() < (right + sendCommentView.getWidth())
                    && (event.getY() - keyboardHeight) > top
                    && (event.getY() - keyboardHeight) < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    class PlaybackProgressListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Target position in milliseconds, worked out while the user drags and applied when the
         * drag ends.
         */
        int seekPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                MediaPlayer mediaPlayer = playerService.getMediaPlayer();
                if (mediaPlayer != null) {
                    // Duration 200000 ms, progress 50 and max 100 give 100000; the product is
                    // taken in int before dividing.
                    seekPosition = mediaPlayer.getDuration() * progress / seekBar.getMax();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only on release, so a drag causes one seek, not one per progress change.
            MediaPlayer mediaPlayer = playerService.getMediaPlayer();
            if (mediaPlayer != null) {
                playerService.getMediaPlayer().seekTo(seekPosition);
            }
        }
    }

    /**
     * Concrete playlist whose only addition is reporting the DigitalAlbum type.
     */
    private class DigitalAlbumPlayInfo extends AbstractPlaylist {

        @Override
        public Playlist.PlaylistType getType() {
            return Playlist.PlaylistType.DigitalAlbum;
        }
    }
}
