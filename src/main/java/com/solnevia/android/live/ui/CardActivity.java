/*
 * Shows a member a horizontal strip of cards: live-room cards first, then playlist cards, then
 * musician cards stacked two per column, all kept in three lists that CardAdapter reads by
 * position. Each start checks membership, draws the avatar and runs refreshRecoverState, which
 * sets the prepare-button label and then calls loadCardData to fetch live rooms, playlists and
 * musicians in turn, each stage replacing its own list on the UI thread. A ROLE_MUSICIAN member
 * also gets a prepare card first, which starts or resumes a live room after camera and audio
 * checks, or picks, crops and uploads a new cover.
 */
package com.solnevia.android.live.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.Achievement;
import com.solnevia.android.live.domain.model.PremiumLiveRoom;
import com.solnevia.android.live.domain.model.Rank;
import com.solnevia.android.live.domain.model.SessionState;
import com.solnevia.android.live.domain.model.TrackMeta;
import com.solnevia.android.live.domain.server.LiveRoomInfo;
import com.solnevia.android.live.domain.server.LoginInfo;
import com.solnevia.android.live.domain.server.MusicianInfo;
import com.solnevia.android.live.domain.server.UploadImageInfo;
import com.solnevia.android.live.event.LoginEvent;
import com.solnevia.android.live.event.TextHolder;
import com.solnevia.android.live.util.StringUtils;
import com.solnevia.android.live.util.ToastUtils;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.service.PlayerService;
import com.solnevia.android.live.ui.widget.sweetalert.SweetAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import de.greenrobot.event.EventBus;

/**
 * Owns the three card lists that CardAdapter reads. Every write to them (clear, addAll, and the
 * cover update on card 0) is wrapped in runOnUiThread, so the adapter and the lists change
 * together on the UI thread.
 */
public class CardActivity extends BaseActivity
{
    private static final String TAG = "CardActivity";
    /**
     * Passed as the upload id of every cover upload. The upload receiver compares against it, so a
     * completion event for any other upload the service reports is ignored.
     */
    private static final String UPLOAD_ID_KEY = "CardActivityUploadId";

    private static final int REQUEST_NONE = 1;
    /**
     * A photo picked under REQUEST_PICK_PHOTO is sent on to the crop screen under
     * REQUEST_CROP_IMAGE, and the crop result starts the cover upload.
     */
    private static final int REQUEST_PICK_PHOTO = 2;
    private static final int REQUEST_CROP_IMAGE = 3;

    /**
     * All three camera/audio permission requests made from the prepare card use
     * REQUEST_CAMERA_PERMISSION, so the result handler checks every entry it gets back instead of
     * a fixed index.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0x65;
    private static final int REQUEST_STORAGE_PERMISSION = 0x66;

    /**
     * Card width as a fraction of card height. A big card 1000 px high is (int)(1000 * 0.562) =
     * 562 px wide.
     */
    private static final float CARD_WIDTH_RATIO = 0.562f;

    /**
     * Filled by initViews. That call has to run before initRecyclerView and before anything else
     * that touches views.
     */
    private CardViews views;
    private int screenWidth;
    /**
     * Null until the binding connects and again after a disconnect. Both places that use it,
     * goToPrepare and refreshPlayerIndicator, check for null first.
     */
    private PlayerService playerService;
    private ServiceConnection playerConnection;
    /**
     * Kept in a field so that a later refreshPlayerIndicator call can stop the animation an
     * earlier call started.
     */
    private AnimationDrawable playerAnimation;
    /**
     * Musician cards, shown in pairs on small cards after every live and playlist card.
     */
    private List<SessionState> musicianCards = new LinkedList<>();
    /**
     * Live-room cards, shown first. When the prepare card is present it is always the first entry,
     * because loadCardData adds it before any room.
     */
    private List<SessionState> liveCards = new LinkedList<>();
    private List<TrackMeta> playlistCards = new LinkedList<>();
    /**
     * Gap in pixels between cards, read from a dimen. The scroll snapping aims at it as the
     * resting left edge of the first card.
     */
    private int splitWidth = 0;
    /**
     * Set when the upload token arrives. The upload receiver reads it again when the upload
     * completes, to get the file id and the public URL of the new cover.
     */
    private UploadImageInfo uploadImageInfo;
    /**
     * Written by refreshRecoverState. LiveCardHolder reads it when binding the prepare card to
     * choose the button label.
     */
    private boolean hasRecoverableLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        // initViews has to come first, since initRecyclerView and the later calls use the views it
        // finds.
        initViews();
        initRecyclerView();
        bindPlayerService();
        initScreenSize();

        // The receiver is a field initializer, so it already exists here. This registration is
        // matched by the unregister call in onDestroy.
        uploadReceiver.register(this);

        // Read after the adapter is set up. Only the scroll listener uses this copy, and that runs
        // after layout.
        splitWidth = getResources().getDimensionPixelSize(R.dimen.card_split_width);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Only passes the intent to super. The intent returned by getIntent is left as it was.
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Anyone not logged in as a member is sent off this screen at once. Members get the avatar
        // redrawn and the cards reloaded on every start, so coming back from another screen
        // refreshes both.
        if (UserSession.getInstance().getLoginState() != UserSession.LoginState.Member)
        {
            finish();
        }
        else
        {
            // Registration lets the onEventMainThread handlers below receive LoginEvent and
            // TextHolder posts while the screen is visible.
            EventBus.getDefault().register(this);
            loadAvatar();
            refreshRecoverState();
        }
    }

    @Override
    protected void onResume()
    {
        // bindService connects asynchronously. On the first resume playerService can still be
        // null, and in that case the indicator is hidden.
        refreshPlayerIndicator();

        super.onResume();
    }

    @Override
    protected void onStop()
    {
        // Matches the EventBus registration done in onStart.
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Releases the binding made in bindPlayerService during onCreate.
        unbindService(playerConnection);

        uploadReceiver.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Picking leads to cropping, and cropping leads to uploading. Any other request code, or a
        // result other than RESULT_OK, does nothing.
        switch (requestCode)
        {
            case REQUEST_PICK_PHOTO:
                if (resultCode == RESULT_OK)
                {
                    // pickPhoto limits the picker to one photo, so only the first path is used. A
                    // null or empty list ends the flow with no crop.
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (photos != null && photos.size() > 0)
                    {
                        // The crop has a fixed 56:100 width-to-height shape with guidelines shown,
                        // and it works on the picked file.
                        CutImageActivity.CropOptions options = new CutImageActivity.CropOptions();
                        options.fixAspectRatio = true;
                        options.aspectX = 56;
                        options.aspectY = 100;
                        options.guidelines = CropImageView.Guidelines.ON;

                        Intent intent = new Intent(this, CutImageActivity.class);
                        intent.putExtra("CROP_IMAGEVIEW_OPTIONS", options);
                        intent.putExtra("FILE_PATH", photos.get(0));
                        startActivityForResult(intent, REQUEST_CROP_IMAGE);
                    }
                }
                break;
            case REQUEST_CROP_IMAGE:
                if (resultCode == RESULT_OK)
                {
                    // The crop screen returns the path of the cropped file. uploadCover first
                    // fetches a token and then uploads that file.
                    uploadCover(data.getStringExtra("OUTPUT_FILEPATH"));
                }
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case REQUEST_CAMERA_PERMISSION:
            {
                // Every requested permission has to be granted
                boolean granted = grantResults.length > 0;
                // Starting from length > 0 means an empty result, as when the request is
                // cancelled, counts as refused. For example, [GRANTED, DENIED] gives true and then
                // false.
                for (int grantResult : grantResults)
                {
                    granted = granted && (grantResult == PackageManager.PERMISSION_GRANTED);
                }

                if (granted)
                {
                    // With both permissions in place, promptRecoverLive checks for an open room
                    // before sending the user to the live or prepare screen.
                    promptRecoverLive();
                }
                else
                {
                    showSnackbar("请允许使用系统相机和录音功能，否则无法发起直播");
                }
            }
            break;
            case REQUEST_STORAGE_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Only one storage permission was requested, so the first result decides. When
                    // it is granted, the picker opens straight away.
                    pickPhoto();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches the screen's views and wires two taps: the avatar opens the profile, and the player
     * indicator opens the music player.
     */
    private void initViews()
    {
        views = new CardViews();
        views.recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        views.iconView = (ImageView) findViewById(R.id.icon_imageview);
        views.playerView = (ImageView) findViewById(R.id.player_imageview);
        views.progressBar = (ProgressBar) findViewById(R.id.progressbar);
        views.topLayout = (ViewGroup) findViewById(R.id.top_layout);

        views.iconView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openProfile();
            }
        });
        views.playerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(CardActivity.this, MusicPlayActivity.class);
                startActivity(intent);
            }
        });
    }

    private void openProfile()
    {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    private void initScreenSize()
    {
        // Stores the default display's width in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    private void bindPlayerService()
    {
        // The binder is cast to PlayerService.LocalBinder, which only works when the service runs
        // in this process. playerService is cleared again if the connection drops.
        playerConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
                playerService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                playerService = null;
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not already running. The connection is
        // released in onDestroy.
        bindService(new Intent(this, PlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the server for the member's own live room. A failed call means no room is open, so the
     * user goes straight to the prepare screen. If a room comes back, a dialog offers either to
     * resume it or to close it.
     */
    private void promptRecoverLive()
    {
        LiveApi.fetchLiveRoom(new LiveApi.Callback()
        {
            @Override
            public void onSuccess(String content)
            {
                LiveRoomInfo roomStatusResponse = new Gson().fromJson(content, LiveRoomInfo.class);
                // If DomainMapper.toOwnRoom gives null, no dialog is shown and nothing else
                // happens.
                final PremiumLiveRoom room = DomainMapper.toOwnRoom(roomStatusResponse.v.data);
                if (room != null)
                {
                    // Dialogs must be built on the UI thread, so the dialog is posted there
                    // whatever thread the callback ran on.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            new SweetAlertDialog(CardActivity.this)
                                    .setTitleText("是否恢复直播?")
                                    .setContentText("直播标题:" + room.getTitle())
                                    .setCancelText("关闭直播")
                                    .setConfirmText("恢复直播")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                                    {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog)
                                        {
                                            sDialog.dismissWithAnimation();

                                            // Closing asks the server to close the room by its id.
                                            // On success a snackbar confirms it and
                                            // refreshRecoverState reloads the cards, so the
                                            // prepare button switches to the start label.
                                            LiveApi.closeRoom(room.getRoomId(), new LiveApi.Callback()
                                            {
                                                @Override
                                                public void onSuccess(String content)
                                                {
                                                    runOnUiThread(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            showSnackbar("直播已成功关闭");
                                                        }
                                                    });
                                                    refreshRecoverState();
                                                }

                                                @Override
                                                public void onFailure(int code, String error)
                                                {

                                                }
                                            });
                                        }
                                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                            {
                                @Override
                                public void onClick(SweetAlertDialog sDialog)
                                {
                                    sDialog.dismissWithAnimation();

                                    // Resuming hands the room object to the live screen as an
                                    // extra.
                                    openLive(room);
                                }
                            })
                                    .show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String error)
            {
                goToPrepare();
            }
        });
    }

    /**
     * Puts the room on the intent under "argRoomInfo" and opens the live screen.
     */
    private void openLive(PremiumLiveRoom roomDetail)
    {
        Intent intent = new Intent(this, LiveActivity.class);
        intent.putExtra("argRoomInfo", roomDetail);
        startActivity(intent);
    }

    /**
     * Stops playback first, when the service is bound, and then opens the prepare screen.
     */
    private void goToPrepare()
    {
        if (playerService != null)
        {
            playerService.stopPlayback();
        }

        Intent intent = new Intent(this, PrepareActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the spinner and reloads everything. The spinner is hidden again by the first
     * loadCardData stage that either publishes its list or fails.
     */
    private void showLoading()
    {
        views.progressBar.setVisibility(View.VISIBLE);
        refreshRecoverState();
    }

    private void refreshRecoverState()
    {
        // Only a member with role 2 checks the live status. That result decides whether
        // the prepare button reads "resume" or "start", and the card data is loaded either way.
        if (UserSession.getInstance().getCurrentUser().getRole() == LoginInfo.ROLE_MUSICIAN)
        {
            // The response body is not parsed here. Any successful call counts as a room to
            // resume, and any failure counts as none. Either way the cards load afterwards, so the
            // new flag is in place when the prepare card is bound.
            LiveApi.fetchLiveRoom(new LiveApi.Callback()
            {
                @Override
                public void onSuccess(String content)
                {
                    hasRecoverableLive = true;
                    loadCardData();
                }

                @Override
                public void onFailure(int code, String error)
                {
                    hasRecoverableLive = false;
                    loadCardData();
                }
            });
        }
        else
        {
            loadCardData();
        }
    }

    /**
     * Runs three requests in a chain: channel live rooms, then playlists, then musicians. Each
     * request starts only after the one before it succeeds. Each stage replaces only its own list
     * and redraws, so earlier stages stay on screen when a later stage fails.
     */
    private void loadCardData()
    {
        LiveApi.fetchChannelLive(new LiveApi.Callback()
        {
            @Override
            public void onSuccess(String content)
            {
                MusicianInfo musicianInfo = new Gson().fromJson(content, MusicianInfo.class);
                // Without parsed data this stage ends here, and neither the playlist nor the
                // musician request is made.
                if (musicianInfo != null && musicianInfo.v.data != null)
                {
                    // The live cards are built on a worker callback and put into liveCards on the
                    // UI thread, with the redraw, so the adapter never reads a list in change.
                    final List<SessionState> cards = new ArrayList<>();

                    // Login state is checked again here because the session can change between the
                    // request being sent and the response arriving.
                    UserSession session = UserSession.getInstance();
                    if (session.getLoginState() == UserSession.LoginState.Member)
                    {
                        Achievement achievement = session.getCurrentUser();
                        // Only a member whose role is 2 gets a prepare card (code 3) at the
                        // front of the live list. For the cover it prefers the live cover and falls
                        // back to the profile cover.
                        if (achievement.getRole() == LoginInfo.ROLE_MUSICIAN)
                        {
                            // Code 3 is the value LiveCardHolder.bind checks to show the prepare
                            // layout rather than a room. The rank is built from the member's own
                            // id, nickname and avatar.
                            SessionState profile = new SessionState(3);
                            profile.setRank(new Rank(achievement.getUserId(), achievement.getNickname(), achievement.getAvatar()));
                            if (achievement.getLiveCoverUrl() != null)
                            {
                                profile.setCoverUrl(achievement.getLiveCoverUrl());
                            }
                            else if (achievement.getCoverUrl() != null)
                            {
                                profile.setCoverUrl(achievement.getCoverUrl());
                            }

                            cards.add(profile);
                        }
                    }

                    // A missing live list leaves only the prepare card, if there is one. Rooms
                    // that DomainMapper maps to null are skipped.
                    if (musicianInfo.v.data.live != null)
                    {
                        for (MusicianInfo.MusicianItem item : musicianInfo.v.data.live)
                        {
                            SessionState sessionState = DomainMapper.toMusicianCard(item);
                            if (sessionState != null)
                            {
                                cards.add(sessionState);
                            }
                        }
                    }
                    // Swapping the list and calling notifyDataSetChanged in the same UI-thread run
                    // keeps getItemCount consistent with what the adapter binds.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            liveCards.clear();
                            liveCards.addAll(cards);
                            views.recyclerView.getAdapter().notifyDataSetChanged();
                            views.progressBar.setVisibility(View.GONE);
                        }
                    });

                    // The playlist request is nested in the live success handler, so the playlists
                    // always load after the live cards.
                    LiveApi.fetchChannelPlaylist(new LiveApi.Callback()
                    {
                        @Override
                        public void onSuccess(String content)
                        {
                            final List<TrackMeta> playlists = new ArrayList<>();

                            MusicianInfo musicianInfo = new Gson().fromJson(content, MusicianInfo.class);
                            if (musicianInfo != null && musicianInfo.v.data != null)
                            {
                                if (musicianInfo.v.data.playlists != null)
                                {
                                    for (MusicianInfo.PlayListItem item : musicianInfo.v.data.playlists)
                                    {
                                        TrackMeta trackMeta = DomainMapper.toPlaylistCard(item);
                                        if (trackMeta != null)
                                        {
                                            playlists.add(trackMeta);
                                        }
                                    }
                                }

                                // This runs even when the playlist field is null. The empty list
                                // then clears any playlist cards left from an earlier load.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        playlistCards.clear();
                                        playlistCards.addAll(playlists);
                                        views.recyclerView.getAdapter().notifyDataSetChanged();
                                        views.progressBar.setVisibility(View.GONE);
                                    }
                                });

                                // The musician request starts only after the playlist response has
                                // been parsed.
                                LiveApi.fetchChannelArtists(new LiveApi.Callback()
                                {
                                    @Override
                                    public void onSuccess(String content)
                                    {
                                        MusicianInfo musicianInfo = new Gson().fromJson(content, MusicianInfo.class);
                                        if (musicianInfo != null && musicianInfo.v.data != null)
                                        {
                                            final List<SessionState> musicians = new ArrayList<>();

                                            if (musicianInfo.v.data.musician != null)
                                            {
                                                for (MusicianInfo.MusicianItem item : musicianInfo.v.data.musician)
                                                {
                                                    SessionState sessionState = DomainMapper.toMusicianCard(item);
                                                    if (sessionState != null)
                                                    {
                                                        musicians.add(sessionState);
                                                    }
                                                }
                                            }

                                            // Replaces the musician cards. A list of 5 becomes 3
                                            // small cards, the last one with only its top row
                                            // showing.
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    musicianCards.clear();
                                                    musicianCards.addAll(musicians);
                                                    views.recyclerView.getAdapter().notifyDataSetChanged();
                                                    views.progressBar.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String error)
                                    {
                                        // A failed stage only hides the spinner. Lists filled by
                                        // earlier stages, and older lists not yet replaced, are
                                        // left as they were.
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                views.progressBar.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int code, String error)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    views.progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String error)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        views.progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Members get their avatar URL loaded. Anyone else gets the default icon set directly.
     */
    private void loadAvatar()
    {
        UserSession session = UserSession.getInstance();
        if (session.getLoginState() == UserSession.LoginState.Member)
        {
            Achievement achievement = session.getCurrentUser();
            displayAvatar(achievement.getAvatar(), views.iconView);
        }
        else
        {
            views.iconView.setImageResource(R.drawable.default_profile_icon);
        }
    }

    /**
     * Loads the image into a circle and caches it in memory and on disk. The default profile icon
     * shows while loading, for an empty URI and on failure.
     */
    private void displayAvatar(String url, ImageView imageView)
    {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_profile_icon)        //设置图片加载或解码过程中的图片显示
                .showImageForEmptyUri(R.drawable.default_profile_icon)    //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_profile_icon)        //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                        //设置下载的图片是否缓存在SD卡中
                .displayer(new CircleBitmapDisplayer())        //显示为圆形
                .considerExifParams(true)                    //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();                                    //构建完成

        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options);
    }

    private void initRecyclerView()
    {
        // A horizontal, non-reversed list. TOUCH_SLOP_PAGING uses the larger paging slop, so a
        // drag has to travel further before it scrolls.
        LinearLayoutManager layoutManger = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        views.recyclerView.setLayoutManager(layoutManger);
        views.recyclerView.setAdapter(new CardAdapter(this));
        views.recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);

        views.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            // scrolled records any horizontal movement since the last idle state. lastPosition is
            // the adapter position of the leftmost child at that idle.
            private boolean scrolled = false;
            private int lastPosition = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    // Resting on the first card twice without scrolling reloads the cards
                    if (recyclerView.getChildCount() > 0)
                    {
                        View childView = recyclerView.getChildAt(0);
                        int adapterPosition = recyclerView.getChildAdapterPosition(childView);

                        // Example: the list rests at position 0, then is dragged against its start
                        // edge without moving, and goes idle again at position 0. Both positions
                        // are 0 and scrolled is false, so the cards reload.
                        if (adapterPosition == 0 && lastPosition == 0 && !scrolled)
                        {
                            showLoading();
                        }

                        lastPosition = adapterPosition;
                    }

                    scrolled = false;
                }

                // Snapping: when scrolling stops, the list is nudged so the cards come to rest at
                // fixed positions. The rule depends on the type of the leftmost visible card.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    int count = recyclerView.getChildCount();
                    if (count == 0)
                    {
                        return;
                    }

                    View leftChild = recyclerView.getChildAt(0);
                    int position = recyclerView.getChildAdapterPosition(leftChild);
                    // The type is taken from the adapter rather than the view, so the rules below
                    // depend on what sits at that position in the three lists.
                    int viewType = recyclerView.getAdapter().getItemViewType(position);

                    int childWidth = leftChild.getWidth();

                    if (viewType == CardAdapter.VIEW_TYPE_SMALL)
                    {
                        // A small card whose left edge is already at splitWidth is at rest, so no
                        // nudge is made.
                        if (leftChild.getLeft() != splitWidth)
                        {
                            View rightChild = recyclerView.getChildAt(count - 1);
                            // When the rightmost visible child ends exactly at the list's right
                            // edge, the list is left where it is, so the end of the strip is not
                            // pulled back.
                            if (rightChild.getRight() != recyclerView.getWidth())
                            {
                                int offset;

                                // Example with width 275: a left edge of -200 is past -137, so the
                                // list scrolls 75 and the card's right edge lands at 0. A left
                                // edge of -100 scrolls -120 instead, which brings it back to 20
                                // when splitWidth is 20.
                                if (leftChild.getLeft() < -childWidth / 2)
                                {
                                    offset = leftChild.getLeft() + childWidth;
                                }
                                else
                                {
                                    offset = leftChild.getLeft() - splitWidth;
                                }

                                recyclerView.smoothScrollBy(offset, 0);
                            }
                        }
                    }
                    else if (viewType == CardAdapter.VIEW_TYPE_LIVE || viewType == CardAdapter.VIEW_TYPE_PLAYLIST)
                    {
                        // This is the left edge that centres a big card. With a 1080 px list and
                        // 562 px cards it is 540 - 281 = 259.
                        int offset = recyclerView.getWidth() / 2 - childWidth / 2;

                        if (position == 0)
                        {
                            // The first card has two resting places: its left edge at splitWidth,
                            // or at offset - splitWidth - childWidth, which with the numbers above
                            // is -323 and centres the next card at 259.
                            if (leftChild.getLeft() != splitWidth && leftChild.getLeft() != offset - splitWidth - childWidth)
                            {
                                // Less than half off-screen snaps back to splitWidth. Further off
                                // snaps forward: with a left edge of -400 and a right edge of 162,
                                // the scroll is 162 - 259 + 20 = -77, which puts the left edge at
                                // -323.
                                if (Math.abs(leftChild.getLeft()) < childWidth / 2)
                                {
                                    offset = leftChild.getLeft() - splitWidth;
                                }
                                else
                                {
                                    offset = leftChild.getRight() - offset + splitWidth;
                                }

                                recyclerView.smoothScrollBy(offset, 0);
                            }
                        }
                        else
                        {
                            if (leftChild.getLeft() != offset - splitWidth - childWidth)
                            {
                                View rightChild = recyclerView.getChildAt(count - 1);
                                if (rightChild.getRight() != recyclerView.getWidth())
                                {
                                    // Example with offset 259: a left edge of -100 scrolls by -359
                                    // to centre this card. A left edge of -400 uses the right-edge
                                    // branch, scrolls by -77, and centres the next card instead.
                                    if (leftChild.getLeft() > -childWidth / 2)
                                    {
                                        offset = leftChild.getLeft() - offset;
                                    }
                                    else
                                    {
                                        offset = leftChild.getRight() - offset + splitWidth;
                                    }

                                    recyclerView.smoothScrollBy(offset, 0);
                                }
                            }
                        }

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only horizontal movement counts, which blocks the reload on the next idle state.
                if (dx != 0)
                {
                    scrolled = true;
                }
            }
        });
    }

    /**
     * Both a member login and a guest login redraw the avatar. loadAvatar picks the member's
     * picture or the default icon. Other states are ignored.
     */
    public void onEventMainThread(LoginEvent event)
    {
        switch (event.getState())
        {
            case LoginSuccess:
                loadAvatar();
                break;
            case LoginAsGuest:
                loadAvatar();
                break;
            default:
                break;
        }
    }

    /**
     * Any TextHolder posted on the event bus is shown as a snackbar while this screen is
     * registered.
     */
    public void onEventMainThread(TextHolder textHolder)
    {
        showSnackbar(textHolder.getText());
    }

    /**
     * Runtime permission checks only apply from API 23 (M). Below that, the picker opens directly.
     */
    private void checkStoragePermissionAndPick()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }
            else
            {
                pickPhoto();
            }
        }
        else
        {
            pickPhoto();
        }
    }

    private void pickPhoto()
    {
        // One photo, with a camera entry and without GIFs. The result comes back under
        // REQUEST_PICK_PHOTO.
        PhotoPickerIntent intent = new PhotoPickerIntent(CardActivity.this);
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(false);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /**
     * Opens a room by id. It passes the two orientation values and the cover URL, which the room
     * screen can show.
     */
    private void openRoom(int roomId, String url, int orientation, int isApp)
    {
        Intent intent = new Intent(CardActivity.this, RoomActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("orientation", orientation);
        intent.putExtra("isApp", isApp);
        intent.putExtra("coverUrl", url);
        startActivity(intent);
    }

    private void displayCover(String url, ImageView imageView)
    {
        // Cover images are skipped in the memory cache and decoded downsampled as RGB_565, which
        // takes 2 bytes a pixel instead of 4, keeping many cards light. The default host
        // background shows for an empty URI and on failure.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.card_default_host_bg)    //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.card_default_host_bg)        //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false)                        //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                        //设置下载的图片是否缓存在SD卡中
                .considerExifParams(false)                    //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型
                .displayer(new SimpleBitmapDisplayer())
                .build();

        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options);
    }

    private void showSnackbar(String message)
    {
        // The snackbar is anchored to topLayout.
        ToastUtils.showSnackbar(this, message, views.topLayout);
    }

    /**
     * First asks for an upload token. On success the parsed token goes into uploadImageInfo, and
     * the file is uploaded with it. A failed token request ends the flow.
     */
    private void uploadCover(final String locationImgPath)
    {
        LiveApi.fetchUploadToken(new LiveApi.Callback()
        {
            @Override
            public void onSuccess(String content)
            {
                // Stored in a field rather than passed along, because the broadcast receiver needs
                // the file id and URL when the upload completes.
                uploadImageInfo = new Gson().fromJson(content, UploadImageInfo.class);
                uploadFile(uploadImageInfo.v.data, locationImgPath);
            }

            @Override
            public void onFailure(int code, String error)
            {
            }
        });
    }

    private void uploadFile(final UploadImageInfo.Item upload, String file)
    {
        try
        {
            // A binary PUT to the token's URL, with its authorization and content-type headers,
            // retried at most twice. If the file is missing, an argument is rejected or the URL is
            // malformed, the error is logged and no upload starts.
            new BinaryUploadRequest(this, UPLOAD_ID_KEY, upload.url)
                    .setMethod("PUT")
                    .addHeader("Authorization", upload.auth)
                    .addHeader("Content-Type", upload.ctype)
                    .setFileToUpload(file)
                    .setMaxRetries(2)
                    .startUpload();
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "Error on uploadIconImg", e);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "Error on uploadIconImg", e);
        }
        catch (MalformedURLException e)
        {
            Log.e(TAG, "Error on uploadIconImg", e);
        }
    }

    /**
     * Receives the completion status of cover uploads.
     */
    private final UploadServiceBroadcastReceiver uploadReceiver = new UploadServiceBroadcastReceiver()
    {

        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse)
        {
            String uploadId = uploadInfo.getUploadId();
            int serverResponseCode = serverResponse.getHttpCode();
            // Only an HTTP 200 for this screen's upload id counts. Any other code, or another
            // upload's completion, is dropped.
            if (serverResponseCode == 200 && uploadId.equals(UPLOAD_ID_KEY))
            {
                // Tells the server the new cover by its file id, with no callback.
                LiveApi.setRoomCover(uploadImageInfo.v.data.fileID, null);

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The new cover URL goes into the session user, and the video URL is
                        // cleared, so later prepare cards built in loadCardData pick up the live
                        // cover first.
                        Achievement achievement = UserSession.getInstance().getCurrentUser();
                        achievement.setLiveCoverUrl(uploadImageInfo.v.data.url);
                        achievement.setVideoUrl(null);
                        UserSession.getInstance().setCurrentUser(achievement);

                        // Index 0 is where loadCardData puts the prepare card, so only that card's
                        // cover and video are changed.
                        liveCards.get(0).setCoverUrl(uploadImageInfo.v.data.url);
                        liveCards.get(0).setVideoUrl(null);

                        // Only position 0 is rebound. The rest of the strip is not redrawn.
                        views.recyclerView.getAdapter().notifyItemChanged(0);
                    }
                });
            }
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception)
        {
            Log.i(TAG, "Upload onError");
        }

        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo)
        {
            Log.i(TAG, "Upload onCancelled");
        }

    };

    /**
     * Shows and animates the indicator only while a bound service reports playing. Otherwise it
     * stops any running animation and hides the view, keeping its space with INVISIBLE.
     */
    public void refreshPlayerIndicator()
    {
        if (playerService != null && playerService.isPlaying())
        {
            views.playerView.setVisibility(View.VISIBLE);

            // The indicator's background has to be an AnimationDrawable for this cast to succeed.
            playerAnimation = (AnimationDrawable) views.playerView.getBackground();
            if (playerAnimation != null)
            {
                playerAnimation.start();
            }
        }
        else
        {
            if (playerAnimation != null && playerAnimation.isRunning())
            {
                playerAnimation.stop();
            }

            views.playerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Plain holder for the views initViews looks up once.
     */
    class CardViews
    {
        public RecyclerView recyclerView;
        public ImageView iconView;
        public ImageView playerView;
        public ProgressBar progressBar;
        public ViewGroup topLayout;
    }

    /**
     * Maps one index space onto three lists in order: live cards, then playlist cards, then
     * musician pairs.
     */
    class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * The scroll listener in initRecyclerView compares against these values to pick a snapping
         * rule.
         */
        public static final int VIEW_TYPE_LIVE = 1;
        public static final int VIEW_TYPE_SMALL = 2;
        public static final int VIEW_TYPE_PLAYLIST = 3;

        private LayoutInflater inflater;

        private int splitWidth;

        /**
         * Sizes start at 0 and are computed on the first holder creation, after the list has a
         * height.
         */
        private int bigCardWidth = 0;
        private int smallCardWidth = 0;

        private int bigCardHeight = 0;
        private int smallCardHeight = 0;

        public CardAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
            splitWidth = getResources().getDimensionPixelSize(R.dimen.card_split_width);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // A zero width is computed again on the next call. Example with a 1000 px list and
            // splitWidth 20: big 1000 × 562; small (1000 - 20) / 2 = 490 high, 275 wide.
            if (bigCardWidth == 0)
            {
                bigCardHeight = views.recyclerView.getHeight();
                bigCardWidth = (int) (bigCardHeight * CARD_WIDTH_RATIO);
            }
            if (smallCardWidth == 0)
            {
                smallCardHeight = (views.recyclerView.getHeight() - splitWidth) / 2;
                smallCardWidth = (int) (smallCardHeight * CARD_WIDTH_RATIO);
            }

            // Live and playlist cards share the big width. Every other type gets a small two-row
            // card.
            if (viewType == VIEW_TYPE_LIVE)
            {
                View view = inflater.inflate(R.layout.item_card_big, parent, false);
                view.getLayoutParams().width = bigCardWidth;
                view.requestLayout();
                return new LiveCardHolder(view);
            }
            else if (viewType == VIEW_TYPE_PLAYLIST)
            {
                View view = inflater.inflate(R.layout.item_card_playlist, parent, false);
                view.getLayoutParams().width = bigCardWidth;
                view.requestLayout();
                return new PlaylistCardHolder(view);
            }
            else
            {
                View view = inflater.inflate(R.layout.item_card_small, parent, false);
                view.getLayoutParams().width = smallCardWidth;
                view.requestLayout();
                return new SmallCardHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Each position is turned into an index in its own list by subtracting the lengths of
            // the lists before it.
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_LIVE)
            {
                SessionState card = liveCards.get(position);
                ((LiveCardHolder) holder).bind(card);
            }
            else if (viewType == VIEW_TYPE_PLAYLIST)
            {
                // Example with 2 live cards: position 3 reads playlistCards[1].
                int playlistPosition = position - liveCards.size();
                TrackMeta card = playlistCards.get(playlistPosition);
                ((PlaylistCardHolder) holder).bind(card);
            }
            else if (viewType == VIEW_TYPE_SMALL)
            {
                // Each small card holds two musicians. Example with 2 live, 3 playlist and 5
                // musicians: position 7 is pair 2, which reads index 4 on top and leaves the
                // bottom empty because index 5 does not exist.
                int cardPosition = position - liveCards.size() - playlistCards.size();

                int firstCardPosition = cardPosition * 2;
                int secondCardPosition = firstCardPosition + 1;

                SessionState firstCard = null;
                SessionState secondCard = null;

                if (musicianCards.size() > firstCardPosition)
                {
                    firstCard = musicianCards.get(firstCardPosition);
                }
                if (musicianCards.size() > secondCardPosition)
                {
                    secondCard = musicianCards.get(secondCardPosition);
                }

                ((SmallCardHolder) holder).bind(firstCard, secondCard);
            }
        }

        @Override
        public int getItemCount()
        {
            // Musician pairs are rounded up. With 2 live, 3 playlist and 5 musicians this gives 2
            // + 3 + 3 = 8 items.
            return liveCards.size() + playlistCards.size() + (musicianCards.size() + 1) / 2;
        }

        /**
         * With 2 live and 3 playlist cards, positions 0-1 are LIVE, 2-4 are PLAYLIST and 5 onward
         * are SMALL.
         */
        @Override
        public int getItemViewType(int position)
        {
            int viewType = 0;

            if (position < liveCards.size())
            {
                viewType = VIEW_TYPE_LIVE;
            }
            else if (position >= liveCards.size() && position < liveCards.size() + playlistCards.size())
            {
                viewType = VIEW_TYPE_PLAYLIST;
            }
            else
            {
                viewType = VIEW_TYPE_SMALL;
            }

            return viewType;
        }
    }

    /**
     * One small card holds two musician rows, top and bottom. Both rows use the same child view
     * ids under their own container.
     */
    class SmallCardHolder extends RecyclerView.ViewHolder
    {
        private SmallCardRowViews topRow = new SmallCardRowViews();
        private SmallCardRowViews bottomRow = new SmallCardRowViews();

        public SmallCardHolder(View itemView)
        {
            super(itemView);

            topRow.container = (FrameLayout) itemView.findViewById(R.id.above_layout);
            findRowViews(topRow.container, topRow);

            bottomRow.container = (FrameLayout) itemView.findViewById(R.id.below_layout);
            findRowViews(bottomRow.container, bottomRow);
        }

        private void findRowViews(View container, SmallCardRowViews row)
        {
            row.nicknameView = (TextView) container.findViewById(R.id.nickname_textview);
            row.mvLayout = container.findViewById(R.id.mv_layout);
            row.albumLayout = container.findViewById(R.id.album_layout);
            row.coverView = (ImageView) container.findViewById(R.id.cover_imageview);
            row.mvUpdateView = (ImageView) container.findViewById(R.id.mv_update_imageview);
            row.albumUpdateView = (ImageView) container.findViewById(R.id.album_update_imageview);
        }

        /**
         * The bottom card is null for the last pair when there is an odd number of musicians.
         */
        public void bind(final SessionState topCard, final SessionState bottomCard)
        {
            bindRow(topCard, topRow);
            bindRow(bottomCard, bottomRow);
        }

        private void bindRow(final SessionState card, final SmallCardRowViews row)
        {
            if (card == null)
            {
                // A missing card is hidden with INVISIBLE rather than GONE, so the top row keeps
                // its place in the column.
                row.container.setVisibility(View.INVISIBLE);
            }
            else
            {
                row.container.setVisibility(View.VISIBLE);
                // The nickname is shown in upper case.
                row.nicknameView.setText(card.getRank().getNickname().toUpperCase());

                // Values -1 and 0 hide the album badge, and 1 shows it with its update mark. The
                // video switch below follows the same rule.
                switch (card.getAlbumUpdated())
                {
                    case -1:
                        row.albumLayout.setVisibility(View.GONE);
                        break;
                    case 0:
                        row.albumLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        row.albumLayout.setVisibility(View.VISIBLE);
                        row.albumUpdateView.setVisibility(View.VISIBLE);
                        break;
                }
                switch (card.getVideoUpdated())
                {
                    case -1:
                        row.mvLayout.setVisibility(View.GONE);
                        break;
                    case 0:
                        row.mvLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        row.mvLayout.setVisibility(View.VISIBLE);
                        row.mvUpdateView.setVisibility(View.VISIBLE);
                        break;
                }

                // A cover is only requested when there is a URL for it.
                if (card.getCoverUrl() != null)
                {
                    displayCover(card.getCoverUrl(), row.coverView);
                }

                // One parsed colour fills the nickname, both badges and the row container. The
                // badge backgrounds have to be GradientDrawables for these casts.
                int color = StringUtils.parseColor(card.getCoverColor());
                row.nicknameView.setBackgroundColor(color);
                ((GradientDrawable) row.mvLayout.getBackground()).setColor(color);
                ((GradientDrawable) row.albumLayout.getBackground()).setColor(color);
                row.container.setBackgroundColor(color);

                row.container.setClickable(true);
                // Tapping a row opens that musician's profile with their id and cover URL.
                row.container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(CardActivity.this, AnchorProfileActivity.class);
                        intent.putExtra("anchorId", card.getRank().getUserId());
                        intent.putExtra("coverUrl", card.getCoverUrl());

                        // From API 16 the row's cover is shared with the next screen under the
                        // transition name "cover". Below that, the screen is started without
                        // options.
                        if (Build.VERSION.SDK_INT > 15)
                        {
                            ActivityOptionsCompat options =
                                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                                            CardActivity.this,
                                            row.coverView,   // The view which starts the transition
                                            "cover"    // The transitionName of the view we're transitioning to
                                    );
                            startActivity(intent, options.toBundle());
                        }
                        else
                        {
                            startActivity(intent);
                        }
                    }
                });
            }
        }


        class SmallCardRowViews
        {
            public FrameLayout container;
            public TextView nicknameView;
            public View mvLayout;
            public View albumLayout;
            public ImageView coverView;
            public ImageView mvUpdateView;
            public ImageView albumUpdateView;
        }
    }

    /**
     * A big card for one playlist, showing its cover, musician, title and subtitle. A tap opens
     * the playlist's detail screen.
     */
    class PlaylistCardHolder extends RecyclerView.ViewHolder
    {
        private View layout;
        private TextView nickView;
        private TextView titleView;
        private TextView subtitleView;
        private ImageView coverView;

        public PlaylistCardHolder(View itemView)
        {
            super(itemView);

            layout = itemView.findViewById(R.id.playlist_layout);

            nickView = (TextView) itemView.findViewById(R.id.playlist_nick);
            titleView = (TextView) itemView.findViewById(R.id.playlist_title);
            subtitleView = (TextView) itemView.findViewById(R.id.playlist_subtitle1);
            coverView = (ImageView) itemView.findViewById(R.id.playlist_cover);
        }

        public void bind(final TrackMeta card)
        {
            // A null or empty cover URL shows the default host background instead of a load.
            if (card.getCoverUrl() != null && !card.getCoverUrl().isEmpty())
            {
                displayCover(card.getCoverUrl(), coverView);
            }
            else
            {
                coverView.setImageResource(R.drawable.card_default_host_bg);
            }

            int color = StringUtils.parseColor(card.getBgColor());
            nickView.setBackgroundColor(color);
            nickView.setText(card.getMusician());
            titleView.setText(card.getTitle());
            subtitleView.setText(card.getSubtitle());

            layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(CardActivity.this, PlaylistDetailActivity.class);
                    intent.putExtra("playlistId", card.getPlaylistId());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * A big card that shows one of two layouts: a live room (code 1) or the member's prepare card
     * (code 3). Only the matching layout is made visible.
     */
    class LiveCardHolder extends RecyclerView.ViewHolder
    {
        private View itemView;
        private View liveLayout;
        private TextView nicknameView;
        private TextView titleView;
        private TextView liveCountView;
        private ImageView coverView;
        private View prepareLayout;
        private TextView changeCoverView;
        private Button liveButton;

        /**
         * The tap handler reads this field rather than a captured parameter, so it always acts on
         * the card bound last.
         */
        private SessionState card;

        public LiveCardHolder(View itemView)
        {
            super(itemView);

            this.itemView = itemView;

            liveLayout = itemView.findViewById(R.id.live_layout);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname_textview);
            titleView = (TextView) itemView.findViewById(R.id.title_textview);
            liveCountView = (TextView) itemView.findViewById(R.id.live_textview);
            coverView = (ImageView) itemView.findViewById(R.id.cover_imageview);
            prepareLayout = itemView.findViewById(R.id.prepare_live_layout);
            changeCoverView = (TextView) itemView.findViewById(R.id.change_cover_textview);
            liveButton = (Button) itemView.findViewById(R.id.live_button);
        }

        public void bind(final SessionState card)
        {
            this.card = card;

            if (card.getCode() == 1)
            {
                liveLayout.setVisibility(View.VISIBLE);
                prepareLayout.setVisibility(View.INVISIBLE);

                nicknameView.setText(card.getRank().getNickname());
                titleView.setText(card.getTitle());
                // The online count is shown together with a fixed suffix.
                liveCountView.setText(card.getOnlineCount() + "人观看");
                if (card.getCoverUrl() == null || card.getCoverUrl().isEmpty())
                {
                    coverView.setImageResource(R.drawable.card_default_host_bg);
                }
                else
                {
                    displayCover(card.getCoverUrl(), coverView);
                }

                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Tapping a room opens it with its id, cover and both orientation values,
                        // unless the room belongs to the current user, in which case a snackbar is
                        // shown instead.
                        SessionState current = LiveCardHolder.this.card;
                        if (UserSession.getInstance().getCurrentUser().getUserId() != current.getRank().getUserId())
                        {
                            openRoom(current.getRoomId(), current.getCoverUrl(), current.getHorizontal(), current.getAppHorizontal());
                        }
                        else
                        {
                            showSnackbar("不能进自己的直播房!");
                        }
                    }
                });
            }
            else if (card.getCode() == 3)
            {
                // Shows the prepare layout with the member's cover, or the default background when
                // the URL is null or empty.
                liveLayout.setVisibility(View.INVISIBLE);
                prepareLayout.setVisibility(View.VISIBLE);

                if (card.getCoverUrl() == null || card.getCoverUrl().isEmpty())
                {
                    coverView.setImageResource(R.drawable.card_default_host_bg);
                }
                else
                {
                    displayCover(card.getCoverUrl(), coverView);
                }

                // The label reflects the last refreshRecoverState result, which loadCardData waits
                // for before this card is created.
                if (hasRecoverableLive)
                {
                    liveButton.setText("恢复直播");
                }
                else
                {
                    liveButton.setText("开始直播");
                }
                liveButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // From API 23 (M), camera and audio must both be granted before
                        // promptRecoverLive runs. Only the missing permissions are requested, all
                        // under one request code. Below M the prompt runs directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            if (ContextCompat.checkSelfPermission(CardActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(CardActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                            {
                                promptRecoverLive();
                            }
                            else if (ContextCompat.checkSelfPermission(CardActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(CardActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                            {
                                ActivityCompat.requestPermissions(CardActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CAMERA_PERMISSION);
                            }
                            else if (ContextCompat.checkSelfPermission(CardActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                            {
                                ActivityCompat.requestPermissions(CardActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                            }
                            else if (ContextCompat.checkSelfPermission(CardActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                            {
                                ActivityCompat.requestPermissions(CardActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CAMERA_PERMISSION);
                            }
                        }
                        else
                        {
                            promptRecoverLive();
                        }
                    }
                });

                // Changing the cover starts the storage check, then the picker, the crop and the
                // upload.
                changeCoverView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        checkStoragePermissionAndPick();
                    }
                });
            }
        }
    }
}
