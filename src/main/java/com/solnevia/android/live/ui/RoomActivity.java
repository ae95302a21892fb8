/*
 * Runs the viewer screen for one live room. It reads the room id and display options from the
 * launching intent, asks a guest to sign in once, and enters the room through LiveApi. It then
 * logs the streaming kit into the room's channel, and once the login callback succeeds it plays
 * the room's stream onto the surface view. EventBus events for the current room feed a capped
 * barrage list, the fans avatar strip, the viewer and reward counts, and two gift queues whose
 * listener callbacks drive the gift views. Most handlers read roomDetail, so it must be loaded
 * before taps or events arrive, and onStop and exitRoom stop the stream and call leaveRoom.
 */
package com.solnevia.android.live.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.R;
import com.solnevia.android.live.account.NetworkStateMonitor;
import com.solnevia.android.live.account.ZegoAvKitManager;
import com.solnevia.android.live.app.runtime.AnimationManager;
import com.solnevia.android.live.app.runtime.BusinessLogManager;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.runtime.gift.DynamicGiftCallbacks;
import com.solnevia.android.live.runtime.gift.DynamicGiftQueue;
import com.solnevia.android.live.runtime.gift.GiftAnimDoneCallback;
import com.solnevia.android.live.runtime.gift.GiftAnimItem;
import com.solnevia.android.live.runtime.gift.RewardPlayer;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.Achievement;
import com.solnevia.android.live.domain.model.LiveRoom;
import com.solnevia.android.live.domain.model.PlayHistory;
import com.solnevia.android.live.domain.model.PlayHistoryEntry;
import com.solnevia.android.live.domain.model.ProductInfo;
import com.solnevia.android.live.domain.model.Rank;
import com.solnevia.android.live.domain.model.SongInfo;
import com.solnevia.android.live.domain.model.StreamOptions;
import com.solnevia.android.live.domain.server.EnterRoomUserInfo;
import com.solnevia.android.live.domain.server.LiveRoomInfo;
import com.solnevia.android.live.domain.server.RewardAnimateInfo;
import com.solnevia.android.live.event.CountHolder;
import com.solnevia.android.live.event.GiftPosition;
import com.solnevia.android.live.event.IntHolder;
import com.solnevia.android.live.event.ItemHolder;
import com.solnevia.android.live.event.ItemIndex;
import com.solnevia.android.live.event.ItemPosition;
import com.solnevia.android.live.event.PlaylistPosition;
import com.solnevia.android.live.event.RangeItem;
import com.solnevia.android.live.event.TrackSelection;
import com.solnevia.android.live.util.BlurUtil;
import com.solnevia.android.live.util.StringUtils;
import com.solnevia.android.live.util.ToastUtils;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.service.PlayerService;
import com.solnevia.android.live.ui.login.LoginOrRegisterActivity;
import com.solnevia.android.live.ui.widget.HorizontalFrameLayout;
import com.solnevia.android.live.ui.widget.StaticGiftView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.entity.ZegoUser;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * This activity is passed as the listener to both gift queues' enqueue calls. Its overrides
 * showDynamicGift, onGiftEnd and showStaticGift are how queued gifts reach the screen.
 */
public class RoomActivity extends BaseActivity implements DynamicGiftCallbacks.DynamicGiftListener,GiftAnimItem.GiftAnimListener {

    private static final String TAG = "RoomActivity";

    /**
     * Request code for the login screen. onActivityResult matches it to either load the room for
     * the first time or redo the streaming login as the newly signed-in user.
     */
    private static final int REQUEST_LOGIN = 1;
    /**
     * Used as both delay and period, in milliseconds, of the card flip timer: the first flip comes
     * 3000 ms after startCardFlip and then every 3000 ms.
     */
    private static final int CARD_FLIP_INTERVAL = 3000;
    /**
     * When adding an entry makes the barrage list longer than 100, the list is cut back to the
     * newest 50. For example, adding the 101st entry clears positions 0 to 50, which is 51
     * entries, leaving 50.
     */
    private static final int MAX_BARRAGE_COUNT = 100;
    /**
     * Number of entries kept after a trim. It must stay below MAX_BARRAGE_COUNT, or the clear
     * range in addBarrage would be empty or negative.
     */
    private static final int TRIM_BARRAGE_COUNT = 50;

    public static final String EXTRA_ROOM_INFO = "roomInfo";
    public static final String EXTRA_COVER_URL = "coverUrl";
    /**
     * Required extra: onCreate throws when it is missing.
     */
    public static final String EXTRA_ROOM_ID = "roomId";
    /**
     * An int extra; the value 1 makes onCreate request landscape.
     */
    public static final String EXTRA_ORIENTATION = "orientation";
    /**
     * An int extra; the value 1 also makes onCreate request landscape.
     */
    public static final String EXTRA_IS_APP = "isApp";

    /**
     * The room as mapped from the enterRoom reply. It stays null until the first successful load,
     * or until a status-1 failure creates a blank one. Most click and event handlers dereference
     * it without a check.
     */
    private LiveRoom roomDetail;
    private int roomId;//房间ID
    /**
     * Set by exitRoom so that onStop does not send its own leaveRoom after exitRoom already did.
     * onStart clears it again.
     */
    private boolean isLeaving;

    private FansAdapter fansAdapter;
    private UMShareListener shareListener;

    /**
     * The two flip animators and the timer are all created in startCardFlip and set back to null
     * by stopCardFlip.
     */
    private AnimatorSet cardRotateInAnim;
    private AnimatorSet cardRotateOutAnim;
    private Timer cardFlipTimer;

    /**
     * Copied from EXTRA_ORIENTATION. The value 1 requests landscape in onCreate, and any other
     * value leaves the orientation alone.
     */
    private int orientation = 0;
    private int grayColor;
    private int barrageTextColor;
    private int barrageSystemTextColor;

    /**
     * Number of fan avatars shown, which is also the number of grid columns. It caps fanAvatarUrls
     * and FansAdapter.getCount, and initViews sizes the grid width from it.
     */
    private int fanColumnCount = 5;
    private RoomGestureListener gestureListener;

    /**
     * The user is read when the activity is constructed, and again when a guest comes back from
     * signing in.
     */
    private BusinessLogManager logger = BusinessLogManager.getInstance();
    private Achievement currentUser = UserSession.getInstance().getCurrentUser();

    /**
     * Whether the status bar and top bar are currently shown. A tap on the gift area uses it to
     * choose between showing them and pushing the auto-hide back.
     */
    private boolean controlsVisible = true;
    private Handler handler = new Handler();
    /**
     * Posted 5000 ms ahead by showControls and by gift-area taps. Each post first removes any
     * pending copy, so at most one hide is ever waiting.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private ServiceConnection serviceConnection;
    /**
     * Set on the streaming kit in updateHostInfo. Only the channel login and the play start and
     * stop callbacks do anything; the rest are left empty.
     */
    private ZegoLiveCallback zegoLiveCallback = new ZegoLiveCallback() {

        @Override
        public void onLoginChannel(String channel, int errorCode) {
            // Error code 0 is the only success value. Any other code logs an error and leaves
            // through exitRoom.
            if (errorCode == 0) {
                logger.logInfo(TAG, "Login In Channel");
                // on mobile data, ask the user before playing
                if (NetworkStateMonitor.getInstance().getNetworkType() == NetworkStateMonitor.MOBILE) {
                    // The user's answer decides between starting the stream and leaving the room
                    // through exitRoom.
                    MiaApplication.getInstance().confirmMobileDataPlayback(new MiaApplication.NetworkChoiceCallback() {
                        @Override
                        public void onChoice(boolean isAccept) {
                            if (isAccept) {
                                logger.logInfo(TAG, "Use Mobile Data");
                                startPlayingStream();
                            } else {
                                logger.logInfo(TAG, "Exit Because of not allowing to use Mobile Data");
                                exitRoom();
                            }
                        }
                    });
                } else {
                    startPlayingStream();
                }
            } else {
                logger.logError(TAG, "Error on Login In Channel");
                exitRoom();
            }
        }
        @Override
        public void onPublishSucc(String streamId, String extraInfo, HashMap<String, Object> playUrls) {

        }

        @Override
        public void onPublishStop(int err, String streamId, String extraInfo) {

        }

        @Override
        public void onPlaySucc(String streamId, String extraInfo) {
            logger.logInfo(TAG, "Play Success");
            // The loading cover fades on play success and also on play stop, so the cover is
            // removed even when the stream stops.
            hideLoadingCover();
        }

        @Override
        public void onPlayStop(int err, String streamId, String extraInfo) {
            logger.logInfo(TAG, "Stop Playing");
            // Same fade as onPlaySucc; hideLoadingCover can run more than once and simply starts
            // the fade again.
            hideLoadingCover();
        }

        @Override
        public AuxData onAuxCallback(int dataLen) {
            return null;
        }

        @Override
        public void onVideoSizeChanged(String streamId, int width, int height) {
        }

        @Override
        public void onTakeRemoteViewSnapshot(Bitmap bitmap, ZegoAVKitCommon.ZegoRemoteViewIndex zegoRemoteViewIndex) {
        }

        @Override
        public void onTakeLocalViewSnapshot(Bitmap bitmap) {
        }

        @Override
        public void onCaptureVideoSize(int width, int height) {
        }

        @Override
        public void onPlayQualityUpdate(String streamId, int quality) {
        }

        @Override
        public void onPublishQulityUpdate(String streamId, int quality) {
        }
    };
    /**
     * Both fields are filled in updateHostInfo. zegoAVKit stays null until then, which is why
     * onStop, exitRoom and the CountHolder handler check it before use.
     */
    private ZegoUser zegoUser;
    private ZegoAVKit zegoAVKit;

    private RoomViews views;
    private SendGiftDialog giftDialog;
    private RewardAlbumDialog rewardDialog;
    private BarrageAdapter barrageAdapter;
    /**
     * Counts taps on the host area. Only reaching exactly 5 resets it and uploads the log; it is
     * never reset by time.
     */
    private int hostClickCount = 0;
    /**
     * Set to true after a fling hides the gift area. While it is true, showDynamicGift, onGiftEnd
     * and showStaticGift leave the views untouched.
     */
    private boolean isGiftPanelHidden = false;
    /**
     * Queue for gifts of type "2" and album rewards. The last enqueue argument is false for the
     * user's own actions and true for events from other clients.
     */
    private RewardPlayer staticGiftQueue = new RewardPlayer();
    /**
     * Queue for gifts of type "1". It gets the same false or true flag as the static queue.
     */
    private DynamicGiftQueue dynamicGiftQueue = new DynamicGiftQueue();
    /**
     * The entries that BarrageAdapter shows, oldest first. addBarrage appends to it and trims it
     * while holding this list as the lock.
     */
    private List<StreamOptions> barrageList = new LinkedList<>();
    /**
     * Avatar URLs for the fans strip, newest first. Trimming can replace it with a subList of
     * itself.
     */
    private List<String> fanAvatarUrls = new LinkedList<>();
    /**
     * Cover image URL from the intent. When it is null or empty, loadBlurredCover blurs the
     * default host background instead.
     */
    private String coverUrl;
    /**
     * Set when the service connects and cleared when it disconnects.
     */
    private PlayerService playerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API levels above Jelly Bean, the layout flags let content extend under the status and
        // navigation bars. showControls later shifts the top bar down by the status bar height to
        // compensate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // The content view must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_room);
        // Binding first means that any playback in PlayerService is stopped as soon as the
        // connection arrives.
        bindPlayerService();
        initViews();

        Intent intent = getIntent();
        // Without a room id there is nothing to enter, so the activity fails at once instead of
        // falling back to room 0.
        if (intent == null || !intent.hasExtra(EXTRA_ROOM_ID)) {
            throw new IllegalArgumentException("Must has ARG_ROOM_ID Param");
        }
        if (intent.hasExtra(EXTRA_ROOM_ID))
            roomId = intent.getIntExtra(EXTRA_ROOM_ID, 0);
        if (intent.hasExtra(EXTRA_COVER_URL))
            coverUrl = intent.getStringExtra(EXTRA_COVER_URL);
        if (intent.hasExtra(EXTRA_IS_APP))
            isApp = intent.getIntExtra(EXTRA_IS_APP, 0);
        if (intent.hasExtra(EXTRA_ORIENTATION))
            orientation = intent.getIntExtra(EXTRA_ORIENTATION, 0);

        // Either flag asks for landscape. The request is made only when the current configuration
        // is not landscape already.
        if (orientation == 1||isApp==1) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // Colours are read once here and used by the barrage holders: one for user lines, one for
        // highlighted system lines and one for plain system lines.
        barrageTextColor = getResources().getColor(R.color.barrage_text);
        barrageSystemTextColor = getResources().getColor(R.color.barrage_system_text);
        grayColor = getResources().getColor(R.color.gray);
        // The barrage list needs views set up by initViews, and it is built again after a
        // configuration change.
        initBarrageList();

        // One listener serves both onTouchEvent and the gift area's touch listener, so a fling on
        // either slides the gift panel.
        gestureListener = new RoomGestureListener(this);

        // After a successful share, the server is told through shareRoom and a system line is
        // added on the UI thread. roomDetail must be loaded by then, because its room id is read.
        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                LiveApi.shareRoom(roomDetail.getRoomId(), null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Mode 1 marks a system line; BarrageAdapter draws it with
                        // SystemMessageHolder.
                        StreamOptions options = new StreamOptions(1);
                        options.setRank(currentUser);
                        options.setText(String.format(getResources().getString(R.string.barrage_share), currentUser.getNickname()));
                        addBarrage(options);
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
    }
    /**
     * Copied from EXTRA_IS_APP. The value 1 forces landscape in the same way as orientation 1.
     */
    private int isApp = 0;
    /**
     * Keeps the login screen to a single launch per activity instance, even though onStart runs
     * again when the login screen returns.
     */
    private boolean loginAsked;
    @Override
    protected void onStart() {
        super.onStart();
        // The screen stays on only between onStart and onStop, where the flag is cleared.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered here and unregistered in onStop, so room events are delivered only while the
        // activity is visible.
        EventBus.getDefault().register(this);

        // Guests are sent to log in first, once. The room is then loaded from onActivityResult,
        // whatever the login result was.
        if (UserSession.getInstance().getLoginState() != UserSession.LoginState.Member) {
            if (!loginAsked) {
                loginAsked = true;
                startActivityForResult(new Intent(this, LoginOrRegisterActivity.class), REQUEST_LOGIN);
            }
        } else {
            // A member loads the room on every onStart. Coming back after onStop, which logged out
            // of the channel and called leaveRoom, therefore enters the room again.
            loadRoomInfo(roomId);
        }

        loadBlurredCover();

        // Cleared so that a later onStop not caused by exitRoom sends leaveRoom again.
        isLeaving = false;
        showControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balances in any open gift or reward dialog are reloaded each time the activity comes
        // back to the front.
        if (giftDialog != null && giftDialog.isShowing())
            giftDialog.loadBalance();
        if (rewardDialog != null && rewardDialog.isShowing())
            rewardDialog.loadBalance();
    }

    @Override
    protected void onStop() {
        super.onStop();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        stopCardFlip();

        EventBus.getDefault().unregister(this);

        // The stream and channel are released every time the activity stops. roomDetail is
        // non-null here, because zegoAVKit is only set in updateHostInfo, which reads roomDetail.
        if (zegoAVKit != null) {
            zegoAVKit.stopPlayStream(roomDetail.getStreamId());
            zegoAVKit.logoutChannel();
        }

        // When exitRoom already sent leaveRoom, isLeaving skips a second call. The result of this
        // call is ignored.
        if (!isLeaving) {
            LiveApi.leaveRoom(roomId, new LiveApi.Callback() {
                @Override
                public void onSuccess(String json) {

                }

                @Override
                public void onFailure(int status, String json) {

                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both orientations use five columns. The value is set before initViews, which sizes the
        // fans grid from it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横向
            fanColumnCount = 5;
        } else {//竖向
            fanColumnCount = 5;
        }
        // The layout is inflated again for the new configuration. Every view reference is rebuilt,
        // and the barrage adapter is recreated over the same barrageList, so no entries are lost.
        setContentView(R.layout.activity_room);
        initViews();
        initBarrageList();
        // Room data survives the rebuild, so it is bound to the new views when it has already
        // loaded.
        if (roomDetail != null) {
            bindRoomInfo();
        }
        showControls();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Binds to PlayerService with BIND_AUTO_CREATE. On connection the binder's service is kept and
     * any of its playback is stopped; on disconnection the reference is cleared.
     */
    private void bindPlayerService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                playerService = ((PlayerService.LocalBinder) service).getService();
                if (playerService != null) {
                    playerService.stopPlayback();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playerService = null;
            }
        };
        Intent intent = new Intent(this, PlayerService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate, then cancels the gift animations and hides all
        // gift views.
        unbindService(serviceConnection);
        resetGiftViews();
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Going back leaves through exitRoom. The activity finishes only after leaveRoom succeeds,
        // or at once if no room was loaded.
        exitRoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed go to the gesture detector, whose fling handling
        // slides the gift panel.
        return gestureListener.getDetector().onTouchEvent(event);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // A fresh holder replaces the old one. This matters when onConfigurationChanged runs this
        // method again on a new layout.
        views = new RoomViews();
        views.surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        views.resultLayout = findViewById(R.id.result_layout);
        views.resultCloseButton = (Button) findViewById(R.id.result_close_button);
        views.closeImage = findViewById(R.id.close_imageview);
        views.barrageRecycler = (RecyclerView) findViewById(R.id.barrage_recyclerview);
        views.shareImage = (ImageView) findViewById(R.id.room_share_imageview);
        views.resultBackground = (ImageView) findViewById(R.id.room_result_background);
        views.sendGiftImage = (ImageView) findViewById(R.id.room_send_gift);
        views.albumCover = (ImageView) findViewById(R.id.room_album_cover);
        views.albumBackCover = (ImageView) findViewById(R.id.room_album_back_cover);
        views.rewardCountText = (TextView) findViewById(R.id.room_album_reward_count);
        views.hostLayout = (LinearLayout) findViewById(R.id.host_layout);
        views.topLayout = findViewById(R.id.room_top_layout);
        views.fansGrid = (GridView) findViewById(R.id.room_fans_grid);
        views.dynamicGiftLayout = (RelativeLayout) findViewById(R.id.dynamic_gift_layout);
        views.dynamicGiftAnim = (ImageView) findViewById(R.id.gift_dynamic_anim);
        views.dynamicGiftUserIcon = (ImageView) findViewById(R.id.dynamic_gift_user_icon);
        views.dynamicGiftUserNick = (TextView) findViewById(R.id.dynamic_gift_user_nick);
        views.dynamicGiftContent = (TextView) findViewById(R.id.dynamic_gift_content);
        views.staticGiftLayout1 = (LinearLayout) findViewById(R.id.static_gift_layout1);
        views.staticGiftNum1 = (StaticGiftView) findViewById(R.id.static_gift_user_num1);
        views.staticGiftContent1 = (TextView) findViewById(R.id.static_gift_content1);
        views.staticGiftUserIcon1 = (ImageView) findViewById(R.id.static_gift_user_icon1);
        views.staticGiftIcon1 = (ImageView) findViewById(R.id.static_gift_icon1);
        views.staticGiftUserNick1 = (TextView) findViewById(R.id.static_gift_user_nick1);
        views.staticGiftLayout2 = (LinearLayout) findViewById(R.id.static_gift_layout2);
        views.staticGiftNum2 = (StaticGiftView) findViewById(R.id.static_gift_user_num2);
        views.staticGiftContent2 = (TextView) findViewById(R.id.static_gift_content2);
        views.staticGiftUserIcon2 = (ImageView) findViewById(R.id.static_gift_user_icon2);
        views.staticGiftIcon2 = (ImageView) findViewById(R.id.static_gift_icon2);
        views.staticGiftUserNick2 = (TextView) findViewById(R.id.static_gift_user_nick2);
        views.hostIcon = (ImageView) findViewById(R.id.host_icon_imageview);
        views.hostNameText = (TextView) findViewById(R.id.host_nickname_textview);
        views.viewerCountText = (TextView) findViewById(R.id.viewer_textview);
        views.resultIcon = (ImageView) findViewById(R.id.result_icon_imageview);
        views.resultNameText = (TextView) findViewById(R.id.result_nickname_textview);
        views.followToggle = (ToggleButton) findViewById(R.id.follow_togglebutton);
        views.barrageImage = (ImageView) findViewById(R.id.barrage_imageview);
        views.giftLayout = (HorizontalFrameLayout) findViewById(R.id.gift_layout);
        views.albumFrontLayout = (FrameLayout) findViewById(R.id.album_front_layout);
        views.albumBackLayout = (FrameLayout) findViewById(R.id.album_back_layout);
        views.loadingImage = (ImageView) findViewById(R.id.loading_imageview);
        views.loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        // The result screen's close button finishes directly and does not call leaveRoom.
        views.resultCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The close icon goes through exitRoom, the same path as the back key.
        views.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRoom();
            }
        });

        // Tapping the host avatar opens a report dialog about the host. roomDetail must be loaded,
        // since the host is read from it.
        views.hostIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ReportDialog reportDialog = new ReportDialog(RoomActivity.this, roomDetail.getHost());
                reportDialog.setListener(new ReportDialog.ReportListener() {
                    @Override
                    public void onReport(int type, String content) {
                        LiveApi.report(type, content, new LiveApi.Callback() {
                            @Override
                            public void onSuccess(String string) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("举报成功");
                                        reportDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int status, String string) {
                                reportDialog.dismiss();
                            }
                        });
                    }
                });
                reportDialog.setCanceledOnTouchOutside(true);
                reportDialog.show();
            }
        });

        // A guest only gets a message. A member follows or unfollows depending on roomDetail's
        // follow flag, and updateFollowState then resets the toggle from that flag on both success
        // and failure. A failed request therefore leaves the toggle matching the last known follow
        // state.
        views.followToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.getInstance().getLoginState() != UserSession.LoginState.Member) {
                    showToast("游客不能粉主播，请先登录");
                } else if (roomDetail.getFollow() == LiveRoomInfo.FOLLOW_NO_FOLLOW) {
                    LiveApi.followInRoom(roomDetail.getHost().getUserId(), roomDetail.getRoomId(), new LiveApi.Callback() {
                        @Override
                        public void onSuccess(String string) {
                            // The flag is updated on the callback thread before the UI runnable
                            // reads it through updateFollowState.
                            roomDetail.setFollow(LiveRoomInfo.FOLLOW_FOLLOWED);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateFollowState();
                                    showToast("关注成功");
                                    StreamOptions options = new StreamOptions(1);
                                    options.setRank(currentUser);
                                    options.setText(String.format(getResources().getString(R.string.barrage_follow), currentUser.getNickname()));
                                    addBarrage(options);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int status, final String string) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateFollowState();
                                    showToast(string);
                                }
                            });
                        }
                    });
                } else {
                    // Unfollowing uses only the host id, unlike the follow request, which also
                    // sends the room id.
                    LiveApi.unfollow(roomDetail.getHost().getUserId(), new LiveApi.Callback() {
                        @Override
                        public void onSuccess(String string) {
                            roomDetail.setFollow(LiveRoomInfo.FOLLOW_NO_FOLLOW);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateFollowState();
                                    showToast("已取消关注");
                                }
                            });
                        }

                        @Override
                        public void onFailure(int status, final String string) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateFollowState();
                                    showToast(string);
                                }
                            });
                        }
                    });
                }
            }
        });

        // Each choice dismisses the dialog before sharing. The SINA option uses its own builder in
        // shareToWeibo; the other three go through shareToPlatform.
        views.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ShareDialog fullScreenShareDialog = new ShareDialog(RoomActivity.this);
                fullScreenShareDialog.setShareListener(new ShareDialog.ShareListener() {
                    @Override
                    public void shareToWechatCircle() {
                        fullScreenShareDialog.dismiss();
                        shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }

                    @Override
                    public void shareToWechat() {
                        fullScreenShareDialog.dismiss();
                        shareToPlatform(SHARE_MEDIA.WEIXIN);
                    }

                    @Override
                    public void shareToQq() {
                        fullScreenShareDialog.dismiss();
                        shareToPlatform(SHARE_MEDIA.QQ);
                    }

                    @Override
                    public void shareToWeibo() {
                        fullScreenShareDialog.dismiss();
                        RoomActivity.this.shareToWeibo();
                    }
                });
                fullScreenShareDialog.show();
            }
        });

        // A new input dialog is built on each tap. The keyboard is hidden whenever that dialog is
        // dismissed.
        views.barrageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputBarrageDialog inputDialog = new InputBarrageDialog(RoomActivity.this, new InputBarrageDialog.OnSendListener() {
                    @Override
                    public void onSend(String input) {
                        sendBarrage(input);
                    }
                });
                inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideKeyboard();
                    }
                });
                inputDialog.setCanceledOnTouchOutside(true);
                inputDialog.show();
            }
        });

        // A new SendGiftDialog is built on each tap and kept in giftDialog so that onResume can
        // reload its balance while it is showing.
        views.sendGiftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftDialog = new SendGiftDialog(RoomActivity.this, AnimationManager.getInstance().getGifts());
                giftDialog.setListener(new SendGiftDialog.SendGiftListener() {

                    @Override
                    public void onSendWithoutGift() {
                        showToast("请选择礼物");
                    }

                    @Override
                    public void onGiftSend(final String giftId, final String count) {
                        giftDialog.dismiss();
                        // The gift is shown locally only after the server accepts it. The count
                        // stays the string the dialog gave.
                        LiveApi.sendGift(String.valueOf(roomDetail.getRoomId()), giftId, count, new LiveApi.Callback() {
                            @Override
                            public void onSuccess(String string) {
                                // A gift missing from AnimationManager's list produces neither a
                                // barrage line nor an animation here.
                                final ProductInfo gift = AnimationManager.getInstance().findGift(giftId);
                                if (gift != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            StreamOptions options = new StreamOptions(1);
                                            options.setRank(currentUser);
                                            options.setText(currentUser.getNickname() + gift.getDescription());
                                            options.setHighlighted(true);
                                            addBarrage(options);
                                            // Type "2" goes to the static queue with its play time
                                            // and empty icon and count. Type "1" goes to the
                                            // dynamic queue with its icon URL and count. Any other
                                            // type only adds the barrage line.
                                            if (gift.getType().equals("2")) {
                                                SongInfo songInfo = new SongInfo(gift.getDescription(), "", "", currentUser.getAvatar(), currentUser.getNickname(), gift.getId());
                                                songInfo.setDuration(gift.getPlayTime());
                                                staticGiftQueue.enqueue(songInfo, RoomActivity.this, false);

                                            } else if (gift.getType().equals("1")) {
                                                SongInfo songInfo = new SongInfo(gift.getDescription(), gift.getIconUrl(), count, currentUser.getAvatar(), currentUser.getNickname(), gift.getId());
                                                dynamicGiftQueue.enqueue(songInfo, RoomActivity.this, false);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(int status, final String string) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(string);
                                    }
                                });
                            }
                        });
                    }
                });
                giftDialog.setCanceledOnTouchOutside(true);
                giftDialog.show();
            }
        });

        // The gift area forwards touches to the same gesture detector. Its click hook shows the
        // controls when they are hidden, and otherwise pushes the auto-hide back by another 5000
        // ms.
        views.giftLayout.setOnTouchListener(gestureListener);
        views.giftLayout.setListener(new HorizontalFrameLayout.DealClickEventListener() {
            @Override
            public void onClickEvent(MotionEvent event) {
                if (controlsVisible == false) {
                    showControls();
                } else {
                    handler.removeCallbacks(hideControlsRunnable);
                    handler.postDelayed(hideControlsRunnable, 5000);
                }
            }
        });

        // five taps on the host area upload the diagnostic log
        views.hostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps spread over any length of time add up. The fifth one resets the counter to
                // 0 and uploads the log.
                hostClickCount += 1;
                if (hostClickCount == 5) {
                    hostClickCount = 0;
                    reportLog();
                }
            }
        });

        // Both album cards open the same reward dialog for the room's album. A successful reward
        // adds a highlighted system line and queues the reward animation, whose play time string
        // from AnimationManager is parsed as an int.
        views.albumFrontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardDialog = new RewardAlbumDialog(RoomActivity.this, roomDetail.getAlbum());
                rewardDialog.setListener(new RewardAlbumDialog.RewardListener() {
                    @Override
                    public void onRewardSelected(String albumId, String coin) {
                        rewardDialog.dismiss();
                        LiveApi.rewardAlbum(albumId, coin, String.valueOf(roomDetail.getRoomId()), new LiveApi.Callback() {
                            @Override
                            public void onSuccess(String string) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StreamOptions options = new StreamOptions(1);
                                        options.setRank(currentUser);
                                        options.setText(String.format(getResources().getString(R.string.barrage_reward), currentUser.getNickname()));
                                        options.setHighlighted(true);
                                        addBarrage(options);

                                        RewardAnimateInfo.Item rewardAnimate = AnimationManager.getInstance().getRewardAnimate();
                                        SongInfo songInfo = new SongInfo(rewardAnimate.description, "", "", currentUser.getAvatar(), currentUser.getNickname(), "reward_dir");
                                        songInfo.setDuration(Integer.parseInt(rewardAnimate.playTime));
                                        staticGiftQueue.enqueue(songInfo, RoomActivity.this, false);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int status, final String string) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(string);
                                    }
                                });
                            }
                        });
                    }
                });
                rewardDialog.show();
            }
        });

        // Same handling as the front card, so a tap works whichever side is showing after a flip.
        views.albumBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardDialog = new RewardAlbumDialog(RoomActivity.this, roomDetail.getAlbum());
                rewardDialog.setListener(new RewardAlbumDialog.RewardListener() {
                    @Override
                    public void onRewardSelected(String albumId, String coin) {
                        rewardDialog.dismiss();
                        LiveApi.rewardAlbum(albumId, coin, String.valueOf(roomDetail.getRoomId()), new LiveApi.Callback() {
                            @Override
                            public void onSuccess(String string) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StreamOptions options = new StreamOptions(1);
                                        options.setRank(currentUser);
                                        options.setText(String.format(getResources().getString(R.string.barrage_reward), currentUser.getNickname()));
                                        options.setHighlighted(true);
                                        addBarrage(options);

                                        RewardAnimateInfo.Item rewardAnimate = AnimationManager.getInstance().getRewardAnimate();
                                        SongInfo songInfo = new SongInfo(rewardAnimate.description, "", "", currentUser.getAvatar(), currentUser.getNickname(), "reward_dir");
                                        songInfo.setDuration(Integer.parseInt(rewardAnimate.playTime));
                                        staticGiftQueue.enqueue(songInfo, RoomActivity.this, false);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int status, final String string) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(string);
                                    }
                                });
                            }
                        });
                    }
                });
                rewardDialog.show();
            }
        });

        // Fans
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // Each column takes 34 dp: a 30 dp image plus 4 dp spacing. For example, 5 columns at
        // density 2.0 give a width of 5 × 34 × 2 = 340 px.
        int width = (int) (fanColumnCount * 34 * density);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.MATCH_PARENT);
        views.fansGrid.setLayoutParams(layoutParams);
        views.fansGrid.setColumnWidth((int) (30 * density));
        views.fansGrid.setHorizontalSpacing((int) (4 * density));
        views.fansGrid.setNumColumns(fanColumnCount);
        // NO_STRETCH keeps each column at exactly 30 dp instead of spreading the columns over the
        // width.
        views.fansGrid.setStretchMode(GridView.NO_STRETCH);
        fansAdapter = new FansAdapter();
        views.fansGrid.setAdapter(fansAdapter);
    }

    /**
     * On a new thread, loads the cover synchronously, passes it to BlurUtil.blur with 25, and
     * shows the result in the loading layout on the UI thread. If loading or blurring returns
     * null, the loading layout is left as it is.
     */
    private void loadBlurredCover() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap originalBitmap;
                if (coverUrl != null && !coverUrl.isEmpty()) {
                    originalBitmap = ImageLoader.getInstance().loadImageSync(coverUrl);
                } else {
                    originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.card_default_host_bg);
                }
                if (originalBitmap != null) {
                    final Bitmap blurredBitmap = BlurUtil.blur(RoomActivity.this, originalBitmap, 25);
                    if (blurredBitmap != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                views.loadingImage.setImageBitmap(blurredBitmap);
                                views.loadingLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Fades the loading image to alpha 0 over 400 ms, then hides the whole loading layout when the
     * fade ends. The image keeps alpha 0 afterwards.
     */
    private void hideLoadingCover() {
        views.loadingImage.animate().alpha(0).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                views.loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Same background load and blur as loadBlurredCover, but for the album cover URL. The result
     * goes to the back card, while the front card shows the cover without blur.
     */
    private void loadAlbumBackCover(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap originalBitmap = ImageLoader.getInstance().loadImageSync(url);
                if (originalBitmap != null) {
                    final Bitmap blurredBitmap = BlurUtil.blur(RoomActivity.this, originalBitmap, 25);
                    if (blurredBitmap != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                views.albumBackCover.setImageBitmap(blurredBitmap);
                            }
                        });
                    }
                }
            }
        }).start();
    }


    /**
     * Empty text and guests are turned away locally. Otherwise the comment is posted, and only
     * after success is it added as a mode 2 line with the current user's id, nickname and avatar.
     */
    private void sendBarrage(final String text) {
        if (text.isEmpty()) {
            showToast("评论内容不能为空");
        } else if (UserSession.getInstance().getLoginState() != UserSession.LoginState.Member) {
            showToast("游客不能发弹幕，请先登录");
            hideKeyboard();
        } else {
            LiveApi.sendRoomComment(roomDetail.getRoomId(), text, new LiveApi.Callback() {
                @Override
                public void onSuccess(String response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StreamOptions comment = new StreamOptions(2,currentUser.getUserId(),currentUser.getNickname(),currentUser.getAvatar(), text);
                            addBarrage(comment);
                        }
                    });
                }

                @Override
                public void onFailure(int status, final String string) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(string);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results are passed to UMShareAPI for every request code, before the login case is
        // handled.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_LOGIN:
                // The user is read again, since signing in changes who the current user is.
                currentUser = UserSession.getInstance().getCurrentUser();
                // For a guest, onStart skipped the load, so roomDetail is still null and the room
                // loads now. If it had loaded, only the streaming login is redone with the new
                // user.
                if (roomDetail == null) {
                    loadRoomInfo(roomId);
                } else {
                    updateHostInfo();
                }
                break;
        }
    }

    /**
     * Sets up a vertical list with a new BarrageAdapter over the shared barrageList. It runs again
     * after a configuration change because the RecyclerView is new.
     */
    private void initBarrageList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        views.barrageRecycler.setLayoutManager(layoutManager);
        views.barrageRecycler.setHasFixedSize(true);
        barrageAdapter = new BarrageAdapter(this);
        views.barrageRecycler.setAdapter(barrageAdapter);
    }

    /**
     * Enters the room on the server. On success it parses the reply with Gson, maps it into
     * roomDetail and starts the streaming login. It then binds the UI, shows any notice and starts
     * the card flip on the UI thread, and finally fetches the online users for the fans strip.
     * updateHostInfo runs on the callback's thread, not through runOnUiThread.
     */
    private void loadRoomInfo(final int id) {
        LiveApi.enterRoom(id, new LiveApi.Callback() {
            @Override
            public void onSuccess(String string) {
                LiveRoomInfo info = new Gson().fromJson(string, LiveRoomInfo.class);
                // roomDetail is replaced here, on the callback thread, before the UI runnable
                // below reads it.
                roomDetail = DomainMapper.toLiveRoom(info.v.data);
                updateHostInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rooms reporting isHorizontal() are also forced to landscape, under the
                        // same not-already-landscape check.
                        if (roomDetail.isHorizontal()) {
                            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        }
                        bindRoomInfo();
                        showNoticeDialog();
                        startCardFlip();
                    }
                });

                // Fans
                LiveApi.fetchRoomOnline(id, new LiveApi.Callback() {
                    @Override
                    public void onSuccess(String string) {
                        EnterRoomUserInfo info = new Gson().fromJson(string, EnterRoomUserInfo.class);
                        // Each online user's avatar is appended. A null or empty list adds
                        // nothing, but the enter line and the current user's avatar are still
                        // added below.
                        if (info != null && info.v.data != null && info.v.data.size() > 0) {
                            for (EnterRoomUserInfo.Item item : info.v.data)
                                fanAvatarUrls.add(item.userpic);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The current user's own enter line is added here. The RangeItem
                                // handler skips the current user so that this line is not
                                // repeated.
                                String enterString = String.format(getResources().getString(R.string.barrage_enter_room), currentUser.getNickname());
                                StreamOptions options = new StreamOptions(1, currentUser, enterString);
                                addBarrage(options);

                                // The current user's avatar moves to the front, and any earlier
                                // copy is removed first so it appears once. For example, with 5
                                // columns and 7 URLs after the insert, the list is cut to the
                                // first 5.
                                int index = fanAvatarUrls.indexOf(currentUser.getAvatar());
                                if (index > -1) {
                                    fanAvatarUrls.remove(index);
                                }
                                fanAvatarUrls.add(0, currentUser.getAvatar());
                                if (fanAvatarUrls.size() > fanColumnCount) {
                                    fanAvatarUrls = fanAvatarUrls.subList(0, fanColumnCount);
                                }
                                fansAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int status, String string) {

                    }
                });
                logger.logInfo(TAG, "Enter Live Room");
            }

            @Override
            public void onFailure(int status, final String string) {
                logger.logError(TAG, "Error on Enter Live Room");
                // Only status 1 leads to the result screen. Any other failure finishes the
                // activity without calling leaveRoom.
                if (status == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failure with status 1 carries the host info as two parts joined by
                            // "=-=": avatar first, then nickname. Any other number of parts
                            // leaves roomDetail untouched, and the result screen is still shown.
                            String[] result = string.split("=-=");
                            if (result.length == 2) {
                                Rank rank = new Rank();
                                rank.setAvatar(result[0]);
                                rank.setNickname(result[1]);
                                // roomDetail can still be null here when the very first room load
                                // fails. A blank LiveRoom is created so the result screen has a
                                // host to read.
                                if (roomDetail == null) {
                                    roomDetail = new LiveRoom();
                                }
                                roomDetail.setHost(rank);
                            }
                            // The result layout is shown and the loading cover faded even when the
                            // host info could not be split into two parts.
                            showResultLayout();
                            hideLoadingCover();
                        }
                    });
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Logs the shared streaming kit into roomDetail's channel as the current user. The kit answers
     * through zegoLiveCallback.onLoginChannel, which starts the stream or exits. Called after a
     * room load, and again after signing in so the kit uses the new user.
     */
    private void updateHostInfo() {
        // The streaming user id is the current user's getUserId() as a string.
        zegoUser = new ZegoUser(String.valueOf(currentUser.getUserId()), currentUser.getNickname());
        zegoAVKit = ZegoAvKitManager.getInstance().getKit();
        zegoAVKit.setZegoLiveCallback(zegoLiveCallback);
        zegoAVKit.loginChannel(zegoUser, roomDetail.getChannelId());
    }

    /**
     * Puts the room's stream into the first remote view in ScaleAspectFill mode. Nothing happens
     * when the surface view is missing.
     */
    private void startPlayingStream() {
        if (views.surfaceView != null) {
            zegoAVKit.setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex.First, ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill);
            zegoAVKit.setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex.First, views.surfaceView);
            zegoAVKit.startPlayStream(roomDetail.getStreamId(), ZegoAVKitCommon.ZegoRemoteViewIndex.First);
        }
    }

    /**
     * 订阅消息
     */
    public void onEventMainThread(ItemPosition event) {
        // Events for other rooms are ignored. The match is on the event's room id against
        // roomDetail.getRoomId(), which every room request in this class also sends.
        // roomDetail must be loaded before these events arrive.
        if (event.getRoomId() == roomDetail.getRoomId() && event.getItem() != null) {
            addBarrage(event.getItem());
        }
    }

    /**
     * Another user entered. The current user's own entry is skipped, because loadRoomInfo already
     * added its line and avatar.
     */
    public void onEventMainThread(RangeItem rangeItem) {
        if (rangeItem.getRoomId() == roomDetail.getRoomId() && rangeItem.getUser().getUserId() != currentUser.getUserId()) {
            Rank rank = rangeItem.getUser();
            String enterString = String.format(getResources().getString(R.string.barrage_enter_room), rank.getNickname());
            StreamOptions options = new StreamOptions(1, rank, enterString);
            addBarrage(options);

            // Same move-to-front and trim to fanColumnCount as in loadRoomInfo. For example, a
            // returning user already at position 3 moves to position 0 with no duplicate.
            int index = fanAvatarUrls.indexOf(rank.getAvatar());
            if (index > -1) {
                fanAvatarUrls.remove(index);
            }
            fanAvatarUrls.add(0, rank.getAvatar());
            if (fanAvatarUrls.size() > fanColumnCount) {
                fanAvatarUrls = fanAvatarUrls.subList(0, fanColumnCount);
            }
            fansAdapter.notifyDataSetChanged();

            // The event's online count is stored as the like count and shown as the current viewer
            // count.
            roomDetail.setOnlineCount(rangeItem.getOnlineCount());
            updateViewerCount(rangeItem.getOnlineCount());
        }
    }

    /**
     * 用户赠送礼物回调
     */
    public void onEventMainThread(GiftPosition event) {
        // No sender check is made here. When the gift is not in AnimationManager's list, the line
        // uses the event's gift name and no animation follows.
        if (event.getRoomId() == roomDetail.getRoomId()) {
            if (event.getGift() != null) {
                PlayHistoryEntry entity = event.getGift();
                ProductInfo productInfo = AnimationManager.getInstance().findGift(entity.getGiftId());
                StreamOptions options = new StreamOptions(1);
                options.setRank(entity.getSender());
                StringBuilder builder = new StringBuilder();
                builder.append(entity.getSender().getNickname());
                if (productInfo != null) {
                    builder.append(productInfo.getDescription());
                } else {
                    builder.append("赠送给主播礼物").append(entity.getGiftName());
                }
                options.setText(builder.toString());
                options.setHighlighted(true);
                addBarrage(options);
                if (productInfo == null) {
                    return;
                }
                // Same split by type as a locally sent gift, but the queues get true. For type "1"
                // the count comes from the event's gift count.
                if (productInfo.getType().equals("2")) {
                    SongInfo songInfo = new SongInfo(productInfo.getDescription(), "", "", entity.getSender().getAvatar(), entity.getSender().getNickname(), productInfo.getId());
                    songInfo.setDuration(productInfo.getPlayTime());
                    staticGiftQueue.enqueue(songInfo, RoomActivity.this, true);
                } else if (productInfo.getType().equals("1")) {
                    SongInfo songInfo = new SongInfo(productInfo.getDescription(), productInfo.getIconUrl(), entity.getGiftCount(), entity.getSender().getAvatar(), entity.getSender().getNickname(), productInfo.getId());
                    dynamicGiftQueue.enqueue(songInfo, RoomActivity.this, true);
                }
            }
        }
    }

    /**
     * Listener callback for one dynamic gift. The frames are loaded on the calling thread, and the
     * views are filled and the animation started on the UI thread. While the panel is hidden
     * nothing is shown.
     */
    @Override
    public void showDynamicGift(final SongInfo song) {
        if (!isGiftPanelHidden) {
            final AnimationDrawable animation = AnimationManager.getInstance().loadAnimation(song.getAnimationName());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.dynamicGiftLayout.setVisibility(View.VISIBLE);
                    views.dynamicGiftUserNick.setText(song.getNickname());
                    views.dynamicGiftContent.setText(song.getDescription());
                    loadImage(song.getAvatar(), views.dynamicGiftUserIcon);
                    views.dynamicGiftAnim.setImageDrawable(animation);
                    animation.start();
                }
            });
        }
    }

    /**
     * Hides the dynamic gift layout and stops its frames on the UI thread. While the panel is
     * hidden, nothing is done.
     */
    @Override
    public void onGiftEnd() {
        if (!isGiftPanelHidden) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.dynamicGiftLayout.setVisibility(View.GONE);
                    AnimationDrawable animation = (AnimationDrawable) views.dynamicGiftAnim.getDrawable();
                    if (animation != null)
                        animation.stop();
                }
            });
        }
    }

    /**
     * Stops the dynamic animation, recycles the bitmap of each BitmapDrawable frame and detaches
     * all callbacks. The frames cannot be drawn again afterwards.
     */
    private void recycleGiftFrames() {
        AnimationDrawable animation = (AnimationDrawable) views.dynamicGiftAnim.getDrawable();
        if (animation != null) {
            animation.stop();
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                Drawable drawable = animation.getFrame(i);
                if (drawable instanceof BitmapDrawable) {
                    if (((BitmapDrawable) drawable).getBitmap() != null)
                        ((BitmapDrawable) drawable).getBitmap().recycle();
                }
                drawable.setCallback(null);
            }
            animation.setCallback(null);
        }
    }

    /**
     * Puts the gift into the first free of two static slots, where a slot is free when its layout
     * is GONE. When both slots are busy, nothing happens. A slot frees itself, resets its counter
     * text to "X 1", marks the item finished and calls callback.onDone when its count animation
     * ends.
     */
    @Override
    public void showStaticGift(final GiftAnimItem item, final SongInfo gift,final GiftAnimDoneCallback callback) {
        if (!isGiftPanelHidden) {
            if (views.staticGiftLayout1.getVisibility() == View.GONE) {
                views.staticGiftLayout1.setVisibility(View.VISIBLE);
                views.staticGiftUserNick1.setText(gift.getNickname());
                views.staticGiftContent1.setText(gift.getDescription());
                loadImage(gift.getAvatar(), views.staticGiftUserIcon1);
                // The icon is read from AnimationManager's download directory, under the name
                // StringUtils.md5 gives for the icon URL. The file must already be there.
                String fileName = StringUtils.md5(gift.getIconUrl());
                File imageFile = new File(AnimationManager.getInstance().getDownloadDir(), fileName);
                String uri = "file://" + imageFile.getAbsolutePath();
                ImageLoader.getInstance().displayImage(uri, views.staticGiftIcon1);
                views.staticGiftNum1.setListener(new StaticGiftView.StaticGiftAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        views.staticGiftLayout1.setVisibility(View.GONE);
                        views.staticGiftNum1.setText("X 1");
                        item.setFinished(true);
                        callback.onDone();
                    }
                });
                // The gift count is a decimal string; Integer.valueOf
                // throws if it is not numeric.
                views.staticGiftNum1.setNum(Integer.valueOf(gift.getCount()));
            } else if (views.staticGiftLayout2.getVisibility() == View.GONE) {
                // The second slot is used only while the first is busy, so two static gifts can be
                // on screen at once.
                views.staticGiftLayout2.setVisibility(View.VISIBLE);
                views.staticGiftUserNick2.setText(gift.getNickname());
                views.staticGiftContent2.setText(gift.getDescription());
                loadImage(gift.getAvatar(), views.staticGiftUserIcon2);
                String fileName = StringUtils.md5(gift.getIconUrl());
                File imageFile = new File(AnimationManager.getInstance().getDownloadDir(), fileName);
                String uri = "file://" + imageFile.getAbsolutePath();
                ImageLoader.getInstance().displayImage(uri, views.staticGiftIcon2);
                views.staticGiftNum2.setListener(new StaticGiftView.StaticGiftAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        views.staticGiftLayout2.setVisibility(View.GONE);
                        views.staticGiftNum2.setText("X 1");
                        item.setFinished(true);
                        callback.onDone();
                    }
                });
                views.staticGiftNum2.setNum(Integer.valueOf(gift.getCount()));
            }
        }
    }

    /**
     * An album reward event for this room. For the current user only the count is updated, since
     * the local reward path already added the line and the animation. For other users, a
     * highlighted line, the count and the reward animation are all added.
     */
    public void onEventMainThread(PlaylistPosition event) {
        if (event.getRoomId() == roomDetail.getRoomId()) {
            if (event.getPlaylist().getSender().getUserId() == currentUser.getUserId()) {
                final PlayHistory history = event.getPlaylist();
                roomDetail.getAlbum().setRewardCount(String.valueOf(history.getRewardCount()));
                updateRewardCount();
            } else {
                PlayHistory history = event.getPlaylist();
                StreamOptions options = new StreamOptions(1);
                options.setRank(history.getSender());
                options.setText(String.format(getResources().getString(R.string.barrage_reward), history.getSender().getNickname()));
                options.setHighlighted(true);
                addBarrage(options);

                roomDetail.getAlbum().setRewardCount(String.valueOf(history.getRewardCount()));
                updateRewardCount();

                RewardAnimateInfo.Item item = AnimationManager.getInstance().getRewardAnimate();
                SongInfo songInfo = new SongInfo(item.description, "", "", history.getSender().getAvatar(), history.getSender().getNickname(), "reward_dir");
                songInfo.setDuration(Integer.parseInt(item.playTime));
                staticGiftQueue.enqueue(songInfo, RoomActivity.this, true);
            }
        }
    }

    /**
     * Another user's follow in this room adds a plain system line built from the barrage_follow
     * string. The current user's own follows are added locally by the follow toggle instead.
     */
    public void onEventMainThread(ItemIndex itemIndex) {
        if (itemIndex.getRoomId() == roomDetail.getRoomId() && itemIndex.getUser().getUserId() != currentUser.getUserId()) {
            final Rank rank = itemIndex.getUser();
            StreamOptions options = new StreamOptions(1);
            options.setRank(rank);
            options.setText(String.format(getResources().getString(R.string.barrage_follow), rank.getNickname()));
            addBarrage(options);
        }
    }

    /**
     * Another user's share in this room adds a system line built from barrage_share. The current
     * user's own shares are added by shareListener.
     */
    public void onEventMainThread(TrackSelection trackSelection) {
        if (trackSelection.getRoomId() == roomDetail.getRoomId() && trackSelection.getUser().getUserId() != currentUser.getUserId()) {
            Rank rank = trackSelection.getUser();
            StreamOptions options = new StreamOptions(1);
            options.setRank(rank);
            options.setText(String.format(getResources().getString(R.string.barrage_share), rank.getNickname()));
            addBarrage(options);
        }
    }

    /**
     * Runs for any CountHolder event, with no room check: the preview is stopped, the channel
     * left, the result screen shown over the stream and the gift views cleared.
     */
    public void onEventMainThread(CountHolder countHolder) {
        if (zegoAVKit != null) {
            zegoAVKit.stopPreview();
            zegoAVKit.logoutChannel();
        }
        showResultLayout();
        resetGiftViews();
    }

    /**
     * Cancels both counter animations and any running dynamic frames, and hides all three gift
     * layouts. It also runs from onDestroy.
     */
    private void resetGiftViews() {
        views.staticGiftNum1.cancelAnimation();
        views.staticGiftNum2.cancelAnimation();

        views.staticGiftLayout1.setVisibility(View.GONE);
        views.staticGiftLayout2.setVisibility(View.GONE);

        AnimationDrawable dynamicAnim = (AnimationDrawable) views.dynamicGiftAnim.getDrawable();
        if (dynamicAnim != null && dynamicAnim.isRunning()) {
            dynamicAnim.stop();
        }

        views.dynamicGiftLayout.setVisibility(View.GONE);
    }

    /**
     * The held value is compared with the room id. On a match, a plain system line from
     * barrage_breaking is added.
     */
    public void onEventMainThread(IntHolder holder) {
        if (holder.getValue() == roomDetail.getRoomId()) {
            StreamOptions options = new StreamOptions(1);
            options.setText(getString(R.string.barrage_breaking));
            addBarrage(options);
        }
    }

    /**
     * 退出直播间
     */
    private void exitRoom() {
        isLeaving = true;
        if (zegoAVKit != null) {
            zegoAVKit.stopPlayStream(roomDetail.getStreamId());
            zegoAVKit.logoutChannel();
        }
        if (roomDetail != null) {
            LiveApi.leaveRoom(roomDetail.getRoomId(), new LiveApi.Callback() {
                @Override
                public void onSuccess(String json) {
                    logger.logInfo(TAG, "Leave Live Room");
                    finish();
                }

                @Override
                public void onFailure(int status, String json) {
                    logger.logError(TAG, "Error on Leaving Live Room");
                }
            });
        } else {
            finish();
        }
    }

    /**
     * 展示一条弹幕
     */
    private void addBarrage(StreamOptions comment) {
        // The lock on barrageList covers the list change and the adapter notices together.
        synchronized (barrageList) {
            barrageList.add(comment);
            int size = barrageList.size();
            if (size > MAX_BARRAGE_COUNT) {
                // The older entries are removed from barrageList itself. The adapter reads
                // barrageList on every bind, so they must be gone before the notices below run.
                barrageList.subList(0, size - TRIM_BARRAGE_COUNT).clear();
                barrageAdapter.notifyItemRangeRemoved(0, size - TRIM_BARRAGE_COUNT);
            }
            // The new entry is always the last item. For example, after a trim from 101 entries to
            // 50 it sits at position 49, and the list scrolls to it.
            barrageAdapter.notifyItemInserted(barrageList.size() - 1);
            views.barrageRecycler.smoothScrollToPosition(barrageList.size() - 1);
        }
    }

    private void startCardFlip() {
        // A flip already running (the room reloaded, or its album changed) is stopped first.
        stopCardFlip();
        // No flipping happens unless the room has an album with a non-empty id. This matches the
        // check in updateCardVisibility, which hides both cards in the same case.
        if (roomDetail.getAlbum() == null || roomDetail.getAlbum().getId() == null ||
                roomDetail.getAlbum().getId().isEmpty()) {
            return;
        }
        // Animators are loaded fresh on each start, since stopCardFlip set the old ones to null.
        cardRotateInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.card_rotate_in);
        cardRotateOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.card_rotate_out);
        setCardCameraDistance();
        // The Timer runs its task on its own thread, which is why flipCards moves the animation
        // onto the UI thread.
        cardFlipTimer = new Timer();
        TimerTask cardFlipTask = new TimerTask() {
            @Override
            public void run() {
                flipCards();
            }
        };
        cardFlipTimer.schedule(cardFlipTask, CARD_FLIP_INTERVAL, CARD_FLIP_INTERVAL);
    }

    private void setCardCameraDistance() {
        // camera distance for the card flip animation
        int distance = 16000;
        // The distance is scaled by screen density. For example, density 3.0 gives 3.0 × 16000 =
        // 48000.
        float scale = getResources().getDisplayMetrics().density * distance;
        views.albumFrontLayout.setCameraDistance(scale);
        views.albumBackLayout.setCameraDistance(scale);
    }

    /**
     * Cancelling the timer stops further flips, and cancelling the animators stops a flip that is
     * under way. Fields that are already null are skipped, so this can run before any start.
     */
    private void stopCardFlip() {
        if (cardFlipTimer != null) {
            cardFlipTimer.cancel();
            cardFlipTimer = null;
        }
        if (cardRotateInAnim != null) {
            cardRotateInAnim.cancel();
            cardRotateInAnim = null;
        }
        if (cardRotateOutAnim != null) {
            cardRotateOutAnim.cancel();
            cardRotateOutAnim = null;
        }
    }

    /**
     * The front card's alpha decides the direction. When it is exactly 1, the back card rotates in
     * and the front rotates out; otherwise the front rotates in and the back rotates out.
     */
    private void flipCards() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (views.albumFrontLayout.getAlpha() == 1) {
                    cardRotateInAnim.setTarget(views.albumBackLayout);
                    cardRotateOutAnim.setTarget(views.albumFrontLayout);
                    cardRotateInAnim.start();
                    cardRotateOutAnim.start();
                } else {
                    cardRotateInAnim.setTarget(views.albumFrontLayout);
                    cardRotateOutAnim.setTarget(views.albumBackLayout);
                    cardRotateInAnim.start();
                    cardRotateOutAnim.start();
                }
            }
        });
    }

    /**
     * Only a focused view has a window token to hide the keyboard from; with no focus, nothing
     * happens.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Counts of 1000 or more show as 999+. For example, 1000 shows 999+ and 999 shows as it is.
     * The count is a string, and Integer.valueOf throws if it is not numeric.
     */
    private void updateRewardCount() {
        if (Integer.valueOf(roomDetail.getAlbum().getRewardCount()) >= 1000) {
            views.rewardCountText.setText("999+");
        } else {
            views.rewardCountText.setText(roomDetail.getAlbum().getRewardCount());
        }
    }

    /**
     * Fills the top bar and the album cards from roomDetail. Called after a room load and after a
     * configuration change.
     */
    private void bindRoomInfo() {
        loadImage(roomDetail.getHost().getAvatar(), views.hostIcon);
        updateViewerCount(roomDetail.getOnlineCount());
        views.hostNameText.setText(roomDetail.getHost().getNickname());
        updateFollowState();
        updateCardVisibility();
    }

    /**
     * Shows both cards only for an album with a non-empty id. The front gets the cover directly,
     * and the back gets a blurred copy from a worker thread.
     */
    private void updateCardVisibility() {
        if (roomDetail.getAlbum() == null || roomDetail.getAlbum().getId() == null ||
                roomDetail.getAlbum().getId().isEmpty()) {
            views.albumFrontLayout.setVisibility(View.GONE);
            views.albumBackLayout.setVisibility(View.GONE);
        } else {
            views.albumFrontLayout.setVisibility(View.VISIBLE);
            views.albumBackLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(roomDetail.getAlbum().getCoverUrl(), views.albumCover);
            updateRewardCount();
            loadAlbumBackCover(roomDetail.getAlbum().getCoverUrl());
        }
    }

    public void onEventMainThread(ItemHolder itemHolder) {
        // An album update may turn a card-less room into one with cards, so visibility is
        // recomputed and flipping restarted.
        roomDetail.setAlbum(itemHolder.getItem());
        updateCardVisibility();
        startCardFlip();
    }

    private void showNoticeDialog() {
        // The notice dialog appears only when the room has a notice, and it cannot be dismissed
        // by tapping outside.
        if (roomDetail.getNotice() != null) {
            RedPacketDialog dialog = new RedPacketDialog(this, roomDetail.getNotice().getTitle(), roomDetail.getNotice().getContent());
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * All avatars and small images go through ImageLoader with AppConfig.avatarOptions.
     */
    private void loadImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, AppConfig.avatarOptions);
    }

    /**
     * The count follows a fixed label and is shown as the current number of viewers.
     */
    private void updateViewerCount(int viewerCount) {
        String countText = "当前人数：" + viewerCount;
        views.viewerCountText.setText(countText);
    }

    /**
     * When a room is known, the host's name and avatar are shown and a blurred copy of the avatar
     * fills the background from a worker thread. When there is none, the icon is hidden but the
     * layout still appears.
     */
    private void showResultLayout() {
        if (roomDetail != null) {
            views.resultNameText.setText(roomDetail.getHost().getNickname());
            loadImage(roomDetail.getHost().getAvatar(), views.resultIcon);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap originalBitmap = ImageLoader.getInstance().loadImageSync(roomDetail.getHost().getAvatar());
                    if (originalBitmap != null) {
                        Bitmap blurredBitmap = BlurUtil.blur(RoomActivity.this, originalBitmap, 25);
                        final Drawable background = new BitmapDrawable(getResources(), blurredBitmap);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                views.resultBackground.setImageDrawable(background);
                            }
                        });
                    }
                }
            }).start();
            views.resultIcon.setVisibility(View.VISIBLE);
        } else {
            views.resultIcon.setVisibility(View.INVISIBLE);
        }
        views.resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any follow value other than FOLLOW_NO_FOLLOW shows the toggle as checked.
     */
    private void updateFollowState() {
        if (roomDetail.getFollow() == LiveRoomInfo.FOLLOW_NO_FOLLOW) {
            views.followToggle.setChecked(false);
        } else {
            views.followToggle.setChecked(true);
        }
    }

    /**
     * Grid adapter over fanAvatarUrls. getCount is capped at fanColumnCount; for example, 7 URLs
     * with 5 columns show 5. Items are not identified, so getItem returns null and every id is 0.
     */
    private class FansAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fanAvatarUrls.size() > fanColumnCount ? fanColumnCount : fanAvatarUrls.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            FanViewHolder holder;
            // Views are reused through a tag holder, so only new cells inflate item_enter_fans.
            if (convertView == null) {
                convertView = LayoutInflater.from(RoomActivity.this).inflate(R.layout.item_enter_fans, parent, false);
                holder = new FanViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.enter_user_icon);
                convertView.setTag(holder);
            } else {
                holder = (FanViewHolder) convertView.getTag();
            }
            loadImage(fanAvatarUrls.get(position), holder.avatarView);
            return convertView;
        }

        class FanViewHolder {
            ImageView avatarView;
        }
    }

    /**
     * Adds FLAG_FULLSCREEN to hide the status bar and FLAG_LAYOUT_NO_LIMITS so the window draws
     * under it. The top bar's downward shift is removed so it sits at the top edge.
     */
    private void hideControls() {
        controlsVisible = false;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        views.topLayout.setTranslationY(0);
    }

    /**
     * Reverses hideControls and schedules the next hide 5000 ms later. The top bar is pushed down
     * by the status bar height so that it sits below the bar once the bar is back.
     */
    private void showControls() {
        controlsVisible = true;
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 5000);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        views.topLayout.setTranslationY(getStatusBarHeight());
    }

    /**
     * Looks up the platform's status_bar_height dimension in pixels, returning 0 when the resource
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Uploads the kit's log and sends the server a one-line summary of the nickname, OS release,
     * app version, device model, user, room, stream and host ids, with a toast for either result.
     * zegoAVKit and roomDetail must both be set.
     */
    private void reportLog() {
        zegoAVKit.uploadLog();
        StringBuffer buffer = new StringBuffer()
                .append("Android 昵称：")
                .append(currentUser.getNickname())
                .append("，系统版本号：")
                .append(Build.VERSION.RELEASE)
                .append("，应用版本号：")
                .append("1.0.7")
                .append("，设备型号：")
                .append(Build.MODEL)
                .append("，userID：")
                .append(currentUser.getUserId())
                .append("，roomID：")
                .append(roomDetail.getRoomId())
                .append("，streamID：")
                .append(roomDetail.getStreamId())
                .append("，主播ID：")
                .append(roomDetail.getHost().getUserId());

        LiveApi.sendRoomLog(roomDetail.getRoomId(), buffer.toString(), "", new LiveApi.Callback() {
            @Override
            public void onSuccess(String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("上报日志成功");
                    }
                });
            }

            @Override
            public void onFailure(int status, String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("上报日志失败");
                    }
                });
            }
        });
        BusinessLogManager.getInstance().setUploadListener(null);
    }

    /**
     * Toasts are shown inside room_bar_layout through ToastUtils.
     */
    private void showToast(String content) {
        ToastUtils.show(this, content, (ViewGroup) findViewById(R.id.room_bar_layout));
    }

    /**
     * Builds a web-link share from roomDetail's share info, with the host avatar as the thumbnail.
     * The result goes to shareListener, which adds the share line on success.
     */
    private void shareToPlatform(SHARE_MEDIA platform) {
        com.umeng.socialize.media.UMWeb media = new com.umeng.socialize.media.UMWeb(roomDetail.getShareInfo().getUrl());
        media.setThumb(roomDetail.getHost().getAvatar());
        media.setTitle(roomDetail.getShareInfo().getTitle());
        new ShareAction(this).setPlatform(platform).withText(roomDetail.getShareInfo().getContent())
                .withTitle(roomDetail.getShareInfo().getTitle()).withTargetUrl(roomDetail.getShareInfo().getUrl())
                .withMedia(media).setCallback(shareListener).share();
    }

    /**
     * The SINA share joins the share title and its weibo content into the text, uses an empty
     * title and attaches the host avatar as an image.
     */
    private void shareToWeibo() {
        com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(this, roomDetail.getHost().getAvatar());
        new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                .withText(roomDetail.getShareInfo().getTitle() + roomDetail.getShareInfo().getWeiboShareContent()).withTitle("")
                .withTargetUrl(roomDetail.getShareInfo().getUrl()).withMedia(image).setCallback(shareListener).share();
    }

    /**
     * Holder for every view found in initViews. It is replaced as a whole after a configuration
     * change, so handlers always read views through the current holder.
     */
    private class RoomViews {
        public SurfaceView surfaceView;
        public View resultLayout;
        public View topLayout;
        public ImageView dynamicGiftAnim;
        public ImageView dynamicGiftUserIcon;
        public TextView dynamicGiftUserNick;
        public TextView dynamicGiftContent;
        public RelativeLayout dynamicGiftLayout;
        public ImageView loadingImage;
        public RelativeLayout loadingLayout;
        public LinearLayout staticGiftLayout1;
        public StaticGiftView staticGiftNum1;
        public ImageView staticGiftUserIcon1;
        public ImageView staticGiftIcon1;
        public TextView staticGiftUserNick1;
        public TextView staticGiftContent1;
        public LinearLayout staticGiftLayout2;
        public StaticGiftView staticGiftNum2;
        public ImageView staticGiftUserIcon2;
        public ImageView staticGiftIcon2;
        public TextView staticGiftUserNick2;
        public TextView staticGiftContent2;
        public Button resultCloseButton;
        public View closeImage;
        public RecyclerView barrageRecycler;
        public ImageView hostIcon;
        public TextView hostNameText;
        public TextView viewerCountText;
        public ImageView resultIcon;
        public ImageView resultBackground;
        public TextView resultNameText;
        public ToggleButton followToggle;
        public ImageView shareImage;
        public ImageView barrageImage;
        public HorizontalFrameLayout giftLayout;
        public FrameLayout albumFrontLayout;
        public FrameLayout albumBackLayout;
        public ImageView sendGiftImage;
        public ImageView albumCover;
        public ImageView albumBackCover;
        public TextView rewardCountText;
        public LinearLayout hostLayout;
        public GridView fansGrid;
    }

    /**
     * Gesture callbacks for the room. Its detector is built around the listener itself unless one
     * is passed in.
     */
    class RoomGestureListener extends GestureDetector.SimpleOnGestureListener implements
            View.OnTouchListener {

        Context context;
        GestureDetector detector;

        public RoomGestureListener(Context ctx) {
            this(ctx, null);
        }

        public RoomGestureListener(Context ctx, GestureDetector gestureDetector) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(ctx, this);
            }
            this.context = ctx;
            this.detector = gestureDetector;
        }

        /**
         * A fling with zero or positive X velocity hides the gift panel, and a negative one shows
         * it. The superclass result is still returned.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (velocityX >= 0) {
                hideGiftPanel();
            } else if (velocityX < 0) {
                showGiftPanel();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        /**
         * The touch counts as consumed only when the detector reports it handled the event.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return detector.onTouchEvent(event);
        }

        public GestureDetector getDetector() {
            return detector;
        }

    }

    /**
     * Slides the gift area right by its width minus its left edge. For example, width 600 and left
     * 100 move it 500 px.
     */
    private void hideGiftPanel() {
        isGiftPanelHidden = true;
        float leftToRight = views.giftLayout.getWidth() - views.giftLayout.getLeft();
        ObjectAnimator.ofFloat(views.giftLayout, "translationX", leftToRight).start();
    }

    /**
     * Sets translationX to minus the left edge. For example, left 100 gives -100, and left 0 puts
     * it back where it was laid out.
     */
    private void showGiftPanel() {
        isGiftPanelHidden = false;
        float rightToLeft = -views.giftLayout.getLeft();
        ObjectAnimator.ofFloat(views.giftLayout, "translationX", rightToLeft).start();
    }

    /**
     * Reads barrageList directly by position. Mode 1 entries use SystemMessageHolder and all
     * others use UserMessageHolder; both inflate item_barrage.
     */
    class BarrageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_USER = 1;
        private static final int VIEW_TYPE_SYSTEM = 2;

        private LayoutInflater inflater;

        public BarrageAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != VIEW_TYPE_SYSTEM) {
                return new UserMessageHolder(inflater.inflate(R.layout.item_barrage, parent, false));
            } else {
                return new SystemMessageHolder(inflater.inflate(R.layout.item_barrage, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions index straight into barrageList, so the list must agree with the notices
            // addBarrage sent.
            StreamOptions streamOptions = barrageList.get(position);
            if (holder instanceof UserMessageHolder) {
                ((UserMessageHolder) holder).bind(streamOptions);
            } else if (holder instanceof SystemMessageHolder) {
                ((SystemMessageHolder) holder).bind(streamOptions);
            }
        }

        @Override
        public int getItemCount() {
            // Guards against a null list.
            return barrageList == null ? 0 : barrageList.size();
        }

        /**
         * Mode 1 gives the system type. Any other mode, including 2 from sendBarrage, gives the
         * user type.
         */
        @Override
        public int getItemViewType(int position) {
            return barrageList.get(position).getMode() == 1 ? VIEW_TYPE_SYSTEM : VIEW_TYPE_USER;
        }

        class UserMessageHolder extends RecyclerView.ViewHolder {
            public TextView contentView;
            public ImageView rewardIcon;
            public ImageView giftIcon;

            public UserMessageHolder(View itemView) {
                super(itemView);
                contentView = (TextView) itemView.findViewById(R.id.content_textview);
                rewardIcon = (ImageView) itemView.findViewById(R.id.reward_album_imageview);
                giftIcon = (ImageView) itemView.findViewById(R.id.send_gift_imageview);
            }

            /**
             * The text is "nickname:text", with the nickname and colon coloured black. For
             * example, nickname "abc" colours the first 4 characters.
             */
            public void bind(StreamOptions streamOptions) {
                SpannableString spannableString = new SpannableString(streamOptions.getRank().getNickname() + ":" + streamOptions.getText());
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, streamOptions.getRank().getNickname().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                contentView.setText(spannableString);
                // The rest of the text takes barrageTextColor from the view, while the span keeps
                // the prefix black.
                contentView.setTextColor(barrageTextColor);
                // The reward and gift icons follow the entry's own flags and are hidden otherwise.
                rewardIcon.setVisibility(streamOptions.isAlbumRewarder() ? View.VISIBLE : View.GONE);
                giftIcon.setVisibility(streamOptions.isGiftSender() ? View.VISIBLE : View.GONE);
            }
        }

        class SystemMessageHolder extends RecyclerView.ViewHolder {
            public TextView contentView;
            public ImageView rewardIcon;
            public ImageView giftIcon;

            public SystemMessageHolder(View itemView) {
                super(itemView);
                contentView = (TextView) itemView.findViewById(R.id.content_textview);
                rewardIcon = (ImageView) itemView.findViewById(R.id.reward_album_imageview);
                giftIcon = (ImageView) itemView.findViewById(R.id.send_gift_imageview);
            }

            /**
             * System lines show only their text, without a nickname prefix, and take the highlight
             * colour or gray depending on the entry's highlighted flag.
             */
            public void bind(StreamOptions streamOptions) {
                contentView.setText(streamOptions.getText());
                // System lines flagged highlighted (gifts, rewards, follows you sent) use the
                // highlight colour; the rest are gray.
                if (streamOptions.isHighlighted()) {
                    contentView.setTextColor(barrageSystemTextColor);
                } else {
                    contentView.setTextColor(grayColor);
                }
                rewardIcon.setVisibility(streamOptions.isAlbumRewarder() ? View.VISIBLE : View.GONE);
                giftIcon.setVisibility(streamOptions.isGiftSender() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
