/*
 * Runs a host's live broadcast screen. It builds the room settings from the launching intent, then
 * drives the streaming engine through preview, channel login, an optional three-second countdown
 * and publishing, and shows a result summary once publishing stops. Most EventBus events are
 * filtered by room id and feed the barrage list, the newest-visitors grid, the album reward count
 * and the static and dynamic gift players; the gift callbacks then draw into two static slots and
 * one dynamic slot. Nearly every method reads roomInfo and views, so roomInfo must be set and
 * initViews must have run before the engine or any handler touches them. Timers drive the
 * elapsed-time label, the countdown and the album card flip, and each one posts its view work back
 * through runOnUiThread.
 */
package com.solnevia.android.live.ui;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.solnevia.android.live.R;
import com.solnevia.android.live.account.AppPreferences;
import com.solnevia.android.live.account.ZegoAvKitManager;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.model.Achievement;
import com.solnevia.android.live.domain.model.PlayHistory;
import com.solnevia.android.live.domain.model.PlayHistoryEntry;
import com.solnevia.android.live.domain.model.PremiumLiveRoom;
import com.solnevia.android.live.domain.model.ProductInfo;
import com.solnevia.android.live.domain.model.ProfileInfo;
import com.solnevia.android.live.domain.model.Rank;
import com.solnevia.android.live.domain.model.SongInfo;
import com.solnevia.android.live.domain.model.StreamOptions;
import com.solnevia.android.live.domain.model.TrackState;
import com.solnevia.android.live.domain.server.LiveResultStateInfo;
import com.solnevia.android.live.domain.server.LoginInfo;
import com.solnevia.android.live.domain.server.RewardAnimateInfo;
import com.solnevia.android.live.event.GiftPosition;
import com.solnevia.android.live.event.IntHolder;
import com.solnevia.android.live.event.ItemHolder;
import com.solnevia.android.live.event.ItemIndex;
import com.solnevia.android.live.event.ItemPosition;
import com.solnevia.android.live.event.PlaylistPosition;
import com.solnevia.android.live.event.RangeItem;
import com.solnevia.android.live.event.TrackSelection;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.app.runtime.AnimationManager;
import com.solnevia.android.live.app.runtime.BusinessLogManager;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.runtime.gift.DynamicGiftCallbacks;
import com.solnevia.android.live.runtime.gift.DynamicGiftQueue;
import com.solnevia.android.live.runtime.gift.GiftAnimDoneCallback;
import com.solnevia.android.live.runtime.gift.GiftAnimItem;
import com.solnevia.android.live.runtime.gift.RewardPlayer;
import com.solnevia.android.live.ui.widget.HorizontalFrameLayout;
import com.solnevia.android.live.ui.widget.StaticGiftView;
import com.solnevia.android.live.util.BlurUtil;
import com.solnevia.android.live.util.StringUtils;
import com.solnevia.android.live.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.entity.ZegoUser;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * 直播页面
 */
public class LiveActivity extends BaseActivity implements DynamicGiftCallbacks.DynamicGiftListener, GiftAnimItem.GiftAnimListener {
    // 推流状态：无直播、已准备、直播中
    private enum PublishState {No, Prepare, Yes}
    // 相册回调
    private static final int REQUEST_CHOOSE_ALBUM = 1;
    // 最大弹幕数
    private static final int MAX_BARRAGE_COUNT = 100;
    // 超过上限后保留的弹幕数
    private static final int TRIM_COUNT = MAX_BARRAGE_COUNT / 2;
    // 相册卡片翻转间隔
    private static final int CARD_FLIP_INTERVAL_MS = 3000;
    // 通知ID
    private static final int NOTIFICATION_ID = 1001;

    // ARG Activity
    public static final String ARG_PREPARE = "argPrepare";
    /**
     * Intent extra keys. ARG_PREPARE carries a TrackState from the prepare screen and
     * ARG_ROOM_INFO carries a ready PremiumLiveRoom. onCreate requires at least one of them and
     * throws otherwise.
     */
    public static final String ARG_ROOM_INFO = "argRoomInfo";
    // LOG 标签
    private static final String TAG = "LiveActivity";

    /**
     * Holds every view reference looked up by initViews. It is replaced each time the layout is
     * re-inflated on a configuration change, and callbacks read it through this field, so they
     * always reach the current views.
     */
    private LiveViews views;

    /**
     * Built once in onCreate. It serves as the touch listener of the interaction panel and also
     * receives, through onTouchEvent, the touches the activity gets directly, so both paths share
     * one detector.
     */
    private GestureListener gestureListener; // 手势监听

    /**
     * Album card flip animators. startCardFlip loads fresh instances, stopCardFlip cancels them
     * and sets them to null, and flipCard retargets them between the front and back cards on every
     * flip.
     */
    private AnimatorSet cardEnterAnimator;
    private AnimatorSet cardExitAnimator;
    /**
     * Calls flipCard every CARD_FLIP_INTERVAL_MS while an album is set. It is null whenever no
     * flip is scheduled, which is what stopCardFlip checks.
     */
    private Timer cardFlipTimer;
    /**
     * The shared engine instance from ZegoAvKitManager, assigned in initLiveEngine. Its live
     * callback is the only place that moves publishState to Yes or back to No, and the only place
     * that sets channelLoggedIn.
     */
    private ZegoAVKit zegoAvKit;          // 直播引擎

    /**
     * Set in onCreate from one of the two intent extras. Nearly every method reads it for the room
     * id, the album, the stream id and the mic, camera and beauty toggles.
     */
    private PremiumLiveRoom roomInfo;     // 房间信息
    private Achievement userInfo;        // 主播信息

    /**
     * Rotation code from the prepare screen, in the range 0 to 3. It stays 0 when the room arrives
     * through ARG_ROOM_INFO, and it is forwarded to the album chooser as an extra.
     */
    private int orientation;              // 屏幕方向
    /**
     * Counts taps on the host area. When it reaches 5 it resets to 0 and uploadLogReport runs, so
     * every fifth tap sends one report.
     */
    private int hostClickCount = 0;       // 点击主播区域 5 次上报日志

    /**
     * Publish lifecycle. startPublishing moves No to Prepare, onPublishSucc moves it to Yes, and
     * onPublishStop moves it back to No. onStart and onStop only touch the camera and mic while it
     * is Yes.
     */
    private PublishState publishState = PublishState.No;   // 推流状态
    /**
     * Set by onLoginChannel. While it is true, loginChannelIfNeeded skips logging in again.
     */
    private boolean channelLoggedIn = false;       // 进入频道成功
    /**
     * Backing list of barrageAdapter, read directly by that adapter. appendBarrage is the only
     * writer; it synchronizes on this list and caps it at MAX_BARRAGE_COUNT. Because it is a field
     * rather than a view, the barrage history survives layout rebuilds.
     */
    private List<StreamOptions> barrageList = new LinkedList<>(); // 弹幕用，考虑多线程问题
    /**
     * Colours resolved once in onCreate. Chat lines use barrageTextColor, while notices use
     * systemTextColor when highlighted and grayColor otherwise.
     */
    private int barrageTextColor;
    private int systemTextColor;
    private int grayColor;
    /**
     * Avatar URLs of the most recent visitors, newest first, with no duplicate URLs and at most
     * fanDisplayCount entries. FansAdapter reads it directly, so the adapter must be notified
     * after every change.
     */
    private List<String> fanAvatars = new LinkedList<>(); // 最新进入的用户的头像
    /**
     * Number of avatar columns in the fans grid. initViews sizes the grid from it, and
     * onConfigurationChanged sets it to 5 for both orientations.
     */
    private int fanDisplayCount = 5;
    /**
     * Queue for static gifts and album rewards. enqueue passes this activity as the listener, and
     * this activity implements both gift callback interfaces.
     */
    private RewardPlayer giftPlayer = new RewardPlayer();     // 静态播放
    private DynamicGiftQueue effectPlayer = new DynamicGiftQueue(); // 动态播放
    /**
     * Wall-clock milliseconds recorded in onPublishSucc. The elapsed timer subtracts it on every
     * tick.
     */
    private long startTime = 0; // 直播开始时间
    private BusinessLogManager logger = BusinessLogManager.getInstance();
    /**
     * Ticks once a second while the room is live. It is null before publishing and again after the
     * stop.
     */
    private Timer elapsedTimer;         // 时间显示的计时器
    /**
     * Set by slideOutPanel and cleared by slideInPanel. While it is true, the gift callbacks draw
     * nothing.
     */
    private boolean panelSlidOut = false; // 互动面板已滑出时不播放礼物
    // 显示 view
    private boolean controlsVisible = true;
    /**
     * Main-thread handler. It runs hideControlsTask 5 seconds after the last showControls call or
     * panel tap.
     */
    private Handler handler = new Handler();
    /**
     * Posted through handler with a delay. It is always removed before being re-posted, so at most
     * one hide is pending at a time.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Removes the notification posted under NOTIFICATION_ID. onStart calls it each time the screen
     * returns to the foreground.
     */
    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * Tells the server the room went to the background. onStop calls it only while publishing, and
     * no callback is passed, so neither the result nor a failure is seen here.
     */
    private void notifyEnterBackground() {
        LiveApi.sendRoomBackend(roomInfo.getRoomId(), null);
    }

    // 由准备页参数构建房间信息
    private PremiumLiveRoom buildRoomInfo(TrackState state) {
        PremiumLiveRoom roomInfo = new PremiumLiveRoom();
        roomInfo.setCountdown(1);
        roomInfo.setRoomId(state.getRoomId());
        roomInfo.setTitle(state.getTitle());
        roomInfo.setShareInfo(state.getShareInfo());
        // Beauty setting is stored in the beautyEnabled field, which applyBeautifying reads.
        roomInfo.setBeautyEnabled(state.isBeautyEnabled());        // 是否开启美颜
        roomInfo.setFrontCamera(state.isFrontCamera());
        roomInfo.setMicEnabled(AppPreferences.getInstance().isLiveUseMic());
        roomInfo.setAlbum(state.getAlbum());
        return roomInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Above JELLY_BEAN the content is laid out behind the status and navigation bars. This is
        // why showControls shifts the top bar down by the status bar height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_live);

        // 权限检查
        if (UserSession.getInstance().getCurrentUser().getRole() != LoginInfo.ROLE_MUSICIAN) {
            throw new InvalidParameterException("You have no Permission to open it");
        }
        userInfo = UserSession.getInstance().getCurrentUser();
        Intent intent = getIntent();
        // Needs at least one of the two extras. When both are present, ARG_ROOM_INFO is read last
        // and replaces the room built from ARG_PREPARE.
        if (intent == null || (!intent.hasExtra(ARG_PREPARE) && !intent.hasExtra(ARG_ROOM_INFO))) {
            throw new InvalidParameterException("Needs ARG_PREPARE params");
        }
        // 解析上一个界面（创建直播）的参数，获取直播信息
        if (intent.hasExtra(ARG_PREPARE)) {
            TrackState state = (TrackState) intent.getSerializableExtra(ARG_PREPARE);
            roomInfo = buildRoomInfo(state);
            // 屏幕方向：0竖屏，1横屏，2反向竖屏，3反向横屏
            if (state != null) {
                // Any rotation value outside 0 to 3 leaves the requested orientation unchanged.
                orientation = state.getRotation();
                // The orientation is always requested, so the screen keeps it; a turn doesn't
                // restart this screen (it handles orientation changes itself).
                if (orientation == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == 2) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if (orientation == 3) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        }
        // 直接传入房间信息时，读取本地保存的设置
        if (intent.hasExtra(ARG_ROOM_INFO)) {
            roomInfo = (PremiumLiveRoom) intent.getSerializableExtra(ARG_ROOM_INFO);
            // A room passed in whole has its device toggles overwritten by stored preferences, so
            // whatever toggles it carried are dropped.
            roomInfo.setFrontCamera(AppPreferences.getInstance().isLiveUseFromCamera());
            roomInfo.setMicEnabled(AppPreferences.getInstance().isLiveUseMic());
            roomInfo.setBeautyEnabled(AppPreferences.getInstance().isLiveUseBeauty());
        }

        // Registers the onEventMainThread handlers below. onDestroy unregisters them.
        EventBus.getDefault().register(this);

        gestureListener = new GestureListener(this); // 滑动手势监听

        barrageTextColor = getResources().getColor(R.color.barrage_text);
        systemTextColor = getResources().getColor(R.color.barrage_system_text);
        grayColor = getResources().getColor(R.color.gray);
        // initViews has to precede initBarrageList and loadHostInfo, because both write into
        // views.
        initViews(); // 直播界面
        initLiveEngine();
        initBarrageList();
        loadHostInfo(); // 填写主播信息
        // The login result arrives in zegoLiveCallback.onLoginChannel, which then starts either
        // the countdown or publishing.
        loginChannelIfNeeded(); // 登录直播频道
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preview is restarted on every start because onStop always stops it.
        startPreviewWithSettings(); // 开启预览
        startCardFlip();       // 相册卡片轮播
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cancelNotification();
        // While live, this restores the camera and mic that onStop turned off. The mic follows the
        // room's toggle rather than always being on.
        if (publishState == PublishState.Yes) {
            zegoAvKit.setFrontCam(roomInfo.isFrontCamera());
            zegoAvKit.enableCamera(true);
            zegoAvKit.enableMic(roomInfo.isMicEnabled());
        }
        // Shows the top bar and schedules it to hide after five seconds.
        showControls(); // 显示控件，延时隐藏
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both branches set 5, so the grid keeps five columns in either orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            fanDisplayCount = 5;
        } else {
            //竖屏
            fanDisplayCount = 5;
        }
        // Must come before initViews, because the old view objects are detached once the layout is
        // replaced.
        setContentView(R.layout.activity_live);
        initViews();
        initBarrageList();
        if (roomInfo != null) {  //预览部分， 加载主播信息
            startPreviewWithSettings();
            loadHostInfo();
        }
        showControls();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While live, the server is told the room went to the background and the camera and mic
        // are disabled, but publishing itself continues. onStart turns the camera and mic back on.
        if (publishState == PublishState.Yes) {
            notifyEnterBackground();
            zegoAvKit.enableCamera(false);
            zegoAvKit.enableMic(false);
        }
        // Preview is stopped in every publish state, not only while live.
        zegoAvKit.stopPreview();
        stopCardFlip();//停止相册定时器
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share SDK first so that share flows complete, and then the album
        // chooser result is handled.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHOOSE_ALBUM:
                // The chooser has to return RESULT_OK together with the arg_selected_album extra;
                // any other result is ignored.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("arg_selected_album")) {
                    setRewardAlbum((ProfileInfo) data.getSerializableExtra("arg_selected_album"));
                }
                break;
            default:
                break;
        }
    }

    // 设置打赏专辑
    private void setRewardAlbum(ProfileInfo album) {
        if (album != null) {
            LiveApi.setRoomAlbum(roomInfo.getRoomId(), album.getId(),
                    1, new LiveApi.Callback() {
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onFailure(int errorCode, final String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("设置打赏专辑失败：" + error);
                                }
                            });
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        resetGiftViews();// 重置礼物视图
        zegoAvKit.setCaptureRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_0);
    }

    // 初始化界面
    private void initViews() {
        views = new LiveViews();
        views.localPreview = (SurfaceView) findViewById(R.id.local_layout);
        views.stopPublishButton = (ImageView) findViewById(R.id.stop_publish_button);

        views.resultLayout = findViewById(R.id.result_layout);
        views.resultBackground = (ImageView) findViewById(R.id.live_result_background);
        views.resultCloseButton = (Button) findViewById(R.id.result_close_button);
        views.barrageRecycler = (RecyclerView) findViewById(R.id.barrage_recyclerview);
        views.hostIcon = (ImageView) findViewById(R.id.host_icon_imageview);
        views.timeText = (TextView) findViewById(R.id.time_textview);
        views.viewCountText = (TextView) findViewById(R.id.view_count_textview);
        views.hostLayout = (LinearLayout) findViewById(R.id.host_layout);
        views.liveShowFunctionButton = (ImageView) findViewById(R.id.live_show_function);
        views.topLayout = findViewById(R.id.live_top_layout);

        views.fansGrid = (GridView) findViewById(R.id.fans_grid);

        views.giftDynamicLayout = (RelativeLayout) findViewById(R.id.live_dynamic_gift_layout);
        views.giftDynamicAnim = (ImageView) findViewById(R.id.live_gift_dynamic_anim);
        views.giftDynamicUserIcon = (ImageView) findViewById(R.id.live_dynamic_gift_user_icon);
        views.giftDynamicUserNick = (TextView) findViewById(R.id.live_dynamic_gift_user_nick);
        views.giftDynamicContent = (TextView) findViewById(R.id.live_dynamic_gift_content);
        views.staticGiftLayout1 = (LinearLayout) findViewById(R.id.live_static_gift_layout1);
        views.staticGiftUserNum1 = (StaticGiftView) findViewById(R.id.live_static_gift_user_num1);
        views.staticGiftContent1 = (TextView) findViewById(R.id.live_static_gift_content1);
        views.staticGiftUserIcon1 = (ImageView) findViewById(R.id.live_static_gift_user_icon1);
        views.staticGiftIcon1 = (ImageView) findViewById(R.id.live_static_gift_icon1);
        views.staticGiftUserNick1 = (TextView) findViewById(R.id.live_static_gift_user_nick1);
        views.staticGiftLayout2 = (LinearLayout) findViewById(R.id.live_static_gift_layout2);
        views.staticGiftUserNum2 = (StaticGiftView) findViewById(R.id.live_static_gift_user_num2);
        views.staticGiftContent2 = (TextView) findViewById(R.id.live_static_gift_content2);
        views.staticGiftUserIcon2 = (ImageView) findViewById(R.id.live_static_gift_user_icon2);
        views.staticGiftIcon2 = (ImageView) findViewById(R.id.live_static_gift_icon2);
        views.staticGiftUserNick2 = (TextView) findViewById(R.id.live_static_gift_user_nick2);

        views.resultIcon = (ImageView) findViewById(R.id.result_icon_imageview);
        views.resultNickname = (TextView) findViewById(R.id.result_nickname_textview);
        views.resultTotalViewer = (TextView) findViewById(R.id.result_total_viewer_textview);
        views.resultNewFollower = (TextView) findViewById(R.id.result_new_follower_textview);
        views.resultIncome = (TextView) findViewById(R.id.result_income_textview);
        views.timingLayout = (FrameLayout) findViewById(R.id.timing_layout);
        views.livePointIcon = (ImageView) findViewById(R.id.live_point_imageview);
        views.barrageButton = (ImageView) findViewById(R.id.barrage_imageview);

        views.interactLayout = (HorizontalFrameLayout) findViewById(R.id.interact_layout);
        views.albumFrontLayout = (FrameLayout) findViewById(R.id.album_front_layout);
        views.albumBackLayout = (FrameLayout) findViewById(R.id.album_back_layout);
        views.albumCover = (ImageView) findViewById(R.id.live_album_cover);
        views.albumBackCover = (ImageView) findViewById(R.id.live_album_back_cover);
        views.albumRewardCount = (TextView) findViewById(R.id.live_album_reward_count);
        views.addAlbumButton = (ImageView) findViewById(R.id.live_add_album);
        views.giftButton = (ImageView) findViewById(R.id.gift_imageview);


        // 直播停止按钮
        views.stopPublishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPublishing();  // 停止推流
                logoutChannel(); // 离开频道
            }
        });
        // 结果页关闭按钮
        views.resultCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hidden until onPublishSucc calls showLiveBadge. INVISIBLE keeps its space in the layout.
        views.livePointIcon.setVisibility(View.INVISIBLE); // 直播开始才出现

        // 评论
        views.barrageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputBarrageDialog commentDialog = new InputBarrageDialog(LiveActivity.this,
                        new InputBarrageDialog.OnSendListener() {
                            @Override
                            public void onSend(final String text) {
                                sendComment(text);
                            }
                        });
                commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideKeyboard();
                    }
                });
                commentDialog.setCanceledOnTouchOutside(true);
                commentDialog.show();
            }
        });

        // Flings on the panel go to the shared detector, which slides the panel out or back in.
        views.interactLayout.setOnTouchListener(gestureListener);

        // A tap shows the controls if they are hidden. If they are already shown, it restarts the
        // five-second hide delay instead.
        views.interactLayout.setListener(new HorizontalFrameLayout.DealClickEventListener() {
            @Override
            public void onClickEvent(MotionEvent motionEvent) {
                if (!controlsVisible) {
                    showControls();
                } else {
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 5000L);
                }
            }
        });

        // Both card faces open the same album rank dialog, so a tap works whichever side the flip
        // is showing.
        views.albumFrontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Click albumFront");
                showAlbumRankDialog();
            }
        });
        views.albumBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Click albumBack");
                showAlbumRankDialog();
            }
        });
        views.giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftRankDialog();
            }
        });
        // Reads roomInfo's album, so roomInfo must already be set at this point.
        refreshAlbumView(); // 刷新 albums
        views.hostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostClickCount++;
                if (hostClickCount == 5) {
                    hostClickCount = 0;
                    uploadLogReport();
                }
            }
        });
        views.liveShowFunctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOptions();
            }
        });
        // Opens the album chooser for the current user and passes the orientation on. The chosen
        // album comes back in onActivityResult under REQUEST_CHOOSE_ALBUM.
        views.addAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Achievement user = UserSession.getInstance().getCurrentUser(); // 获取当前主播
                Intent intent = new Intent(LiveActivity.this, ChooseAlbumActivity.class);
                intent.putExtra("arg_user_id", user.getUserId());
                intent.putExtra("orientation", orientation);
                startActivityForResult(intent, REQUEST_CHOOSE_ALBUM);
            }
        });

        // 屏幕密度
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final float density = dm.density;
        int gridWidth = (int) (fanDisplayCount * 34 * density);
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(gridWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        views.fansGrid.setLayoutParams(gridParams);
        views.fansGrid.setColumnWidth((int) (30 * density));
        views.fansGrid.setHorizontalSpacing((int) (4 * density));
        views.fansGrid.setNumColumns(fanDisplayCount);
        views.fansGrid.setStretchMode(GridView.NO_STRETCH);
        // A new adapter is created each time initViews runs. It reads fanAvatars live, so nothing
        // has to be copied across.
        fansAdapter = new FansAdapter();
        views.fansGrid.setAdapter(fansAdapter);

    }

    // 刷新相册界面
    private void refreshAlbumView() {
        if (roomInfo.getAlbum() == null ||
                roomInfo.getAlbum().getId() == null ||
                roomInfo.getAlbum().getId().isEmpty()) {
            views.albumFrontLayout.setVisibility(View.GONE); // 隐藏相册卡片
            views.albumBackLayout.setVisibility(View.GONE);
            views.addAlbumButton.setVisibility(View.VISIBLE);
        } else {
            views.albumFrontLayout.setVisibility(View.VISIBLE);
            views.albumBackLayout.setVisibility(View.VISIBLE);
            views.addAlbumButton.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(roomInfo.getAlbum().getCoverUrl(), views.albumCover);
            roomInfo.getAlbum().setRewardCount("0");
            updateRewardCount(); // 更新打赏数量
            loadBlurredBackground(roomInfo.getAlbum().getCoverUrl());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureListener.getDetector().onTouchEvent(event);
    }

    // 异步线程，大图bitmap，滤镜
    private void loadBlurredBackground(final String location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(location);
                if (bitmap != null) {
                    final Bitmap blurred = BlurUtil.blur(LiveActivity.this,
                            bitmap, 25);
                    if (blurred != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                views.albumBackCover.setImageBitmap(blurred);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    // 初始化弹幕列表
    private void initBarrageList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        views.barrageRecycler.setLayoutManager(mLayoutManager);
        views.barrageRecycler.setHasFixedSize(true);
        barrageAdapter = new BarrageAdapter(this);
        views.barrageRecycler.setAdapter(barrageAdapter);
    }

    // 初始化引擎
    private void initLiveEngine() {
        zegoAvKit = ZegoAvKitManager.getInstance().getKit();
        zegoAvKit.setZegoLiveCallback(zegoLiveCallback);
    }

    /**
     * Logs in with the host's user id, as a string, used both as the user id and as the channel
     * name. Login is skipped once onLoginChannel has reported success.
     */
    private void loginChannelIfNeeded() {
        if (!channelLoggedIn) {
            ZegoUser user = new ZegoUser(String.valueOf(userInfo.getUserId()), userInfo.getNickname());
            zegoAvKit.loginChannel(user, String.valueOf(userInfo.getUserId()));
        }
    }

    /**
     * Binds the current SurfaceView, applies the camera and beauty settings from roomInfo, and
     * then starts the preview. It needs views.localPreview, so it must run after initViews.
     */
    private void startPreviewWithSettings() {
        zegoAvKit.setLocalView(views.localPreview);    // 设置预览视图
        zegoAvKit.setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill);
        zegoAvKit.setFrontCam(roomInfo.isFrontCamera()); // 判断是否开启前置摄像头
        zegoAvKit.enableCamera(true);
        applyBeautifying(); // 美颜相关
        zegoAvKit.startPreview();                     // 开始预览
    }

    /**
     * Maps the boolean onto the engine's beautifying argument: 1 when beauty is enabled, 0 when it
     * is not.
     */
    private void applyBeautifying() {
        if (roomInfo.isBeautyEnabled()) {
            zegoAvKit.enableBeautifying(1);
        } else {
            zegoAvKit.enableBeautifying(0);
        }
    }
   /**
    * The count is stored as a string and parsed with Integer.valueOf, so it must be numeric.
    * Values of 1000 or more show as "999+": "1500" shows 999+, while "999" shows as it is.
    */
   private void updateRewardCount() {
        if (Integer.valueOf(roomInfo.getAlbum().getRewardCount()) >= 1000) {
            views.albumRewardCount.setText("999+");
        } else {
            views.albumRewardCount.setText(roomInfo.getAlbum().getRewardCount());
        }
    }

    // 需要倒计时则先倒计时，否则直接推流
    private void startPublishOrCountdown() {
        // Countdown 1 is what buildRoomInfo sets for the prepare path, so rooms built from
        // ARG_PREPARE get the countdown; rooms passed in directly keep whatever countdown they
        // carry.
        if (roomInfo.getCountdown() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView textView = (TextView) views.timingLayout.findViewById(R.id.number_textview);
                    textView.setText("" + 3);
                    startCountdown(3, textView);
                    views.timingLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            startPublishing();
        }
    }

    // 一秒后执行下一步倒计时
    private void startCountdown(int seconds, TextView textView) {
        Timer timer = new Timer();
        timer.schedule(new CountdownTask(seconds, textView), 1000);
    }

    // 发送评论
    private void sendComment(final String text) {
        if (text.isEmpty()) {
            showToast("评论内容不能为空");
        } else {
            LiveApi.sendRoomComment(roomInfo.getRoomId(), text, new LiveApi.Callback() {
                @Override
                public void onSuccess(String response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Achievement user = UserSession.getInstance().getCurrentUser();
                            StreamOptions comment = new StreamOptions(2,
                                    user.getUserId(),
                                    user.getNickname(),
                                    user.getAvatar(),
                                    text);
                            appendBarrage(comment);
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, final String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(error);
                        }
                    });
                }
            });
        }
    }

    // 直播结束后显示结果页（模糊背景、头像、统计数据）
    private void showRoomSummary() {
        views.resultNickname.setText(userInfo.getNickname());
        loadImage(userInfo.getAvatar(), views.resultIcon); //主播头像
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loads and blurs the host avatar off the UI thread. Nothing is set if the load
                // returns null.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(userInfo.getAvatar());
                if (bitmap != null) {
                    final Bitmap blurred = BlurUtil.blur(LiveActivity.this,
                            bitmap, 25);
                    final Drawable background = new BitmapDrawable(getResources(), blurred);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            views.resultBackground.setImageDrawable(background);
                        }
                    });
                }
            }
        }).start();

        // 房间概览数据
        LiveApi.fetchRoomStat(roomInfo.getRoomId(), new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                final LiveResultStateInfo result = new Gson().fromJson(response, LiveResultStateInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        views.resultTotalViewer.setText(result.v.data.viewCnt);     // 总观看人数
                        views.resultNewFollower.setText(result.v.data.newFansCnt);  // 新增粉丝数
                        views.resultIncome.setText(result.v.data.newMcoinsCnt);     // 新增 coins
                    }
                });
            }
            @Override
            public void onFailure(final int errorCode, String error) {
                // never show errors
            }
        });
        // The page becomes visible at once, before the background image and the stats arrive.
        views.resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only in PublishState.No, so a second call from the countdown or a re-login does not
     * publish twice. Prepare marks a pending request until onPublishSucc. An empty stored stream
     * id is passed as null.
     */
    private void startPublishing() {
        if (publishState == PublishState.No) {//未直播时才能开启直播
            publishState = PublishState.Prepare;
            zegoAvKit.enableMic(roomInfo.isMicEnabled());// 是否开启麦克风
            zegoAvKit.enableTorch(false);     // 关闭闪光灯
            String streamId = roomInfo.getStreamId();
            if (streamId == null || streamId.isEmpty()) {
                streamId = null;
            }
            zegoAvKit.startPublish(roomInfo.getTitle(), streamId); // 开始推流
        }
    }
    /**
     * Runs unconditionally. publishState changes only when onPublishStop arrives.
     */
    private void stopPublishing() {
        zegoAvKit.stopPublish();
    }

    private void logoutChannel() {
        zegoAvKit.logoutChannel();
    }

    // 关闭直播间
    private void closeLiveRoom() {
        LiveApi.closeRoom(roomInfo.getRoomId(), new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                logger.logInfo(TAG, "Close Live Room");
            }
            @Override
            public void onFailure(int errorCode, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(error);
                    }
                });
                logger.logError(TAG, "Error on Close Live Room");
            }
        });
    }


    // 动态礼物播放回调
    @Override
    public void showDynamicGift(final SongInfo gift) {
        if (!panelSlidOut) {
            final AnimationDrawable animationDrawable =
                    AnimationManager.getInstance().loadAnimation(gift.getAnimationName());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.giftDynamicLayout.setVisibility(View.VISIBLE);
                    views.giftDynamicUserNick.setText(gift.getNickname());
                    views.giftDynamicContent.setText(gift.getDescription());
                    loadImage(gift.getAvatar(), views.giftDynamicUserIcon);
                    views.giftDynamicAnim.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                }
            });
        }
    }
    // 动态礼物播放回调
    @Override
    public void onGiftEnd() {
        if (!panelSlidOut) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.giftDynamicLayout.setVisibility(View.GONE);
                    AnimationDrawable animationDrawable =
                            (AnimationDrawable) views.giftDynamicAnim.getDrawable();
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                }
            });
        }
    }

    // 回收动态礼物的帧图像
    private void recycleGiftAnimation() {
        AnimationDrawable animation = (AnimationDrawable) views.giftDynamicAnim.getDrawable();
        if (animation != null) {
            animation.stop();
            for (int j = 0; j < animation.getNumberOfFrames(); j++) {
                Drawable frame = animation.getFrame(j);
                if (frame instanceof BitmapDrawable && ((BitmapDrawable) frame).getBitmap() != null) {
                    ((BitmapDrawable) frame).getBitmap().recycle();
                }
                frame.setCallback(null);
            }
            animation.setCallback(null);
        }
    }

    // 静态播放，上限播放2条
    @Override
    public void showStaticGift(final GiftAnimItem item, final SongInfo gift, final GiftAnimDoneCallback callback) {
        if (!panelSlidOut) {
            if (views.staticGiftLayout1.getVisibility() == View.GONE) {
                views.staticGiftLayout1.setVisibility(View.VISIBLE);
                views.staticGiftUserNick1.setText(gift.getNickname());
                views.staticGiftContent1.setText(gift.getDescription());
                loadImage(gift.getAvatar(), views.staticGiftUserIcon1);
                String fileName = StringUtils.md5(gift.getIconUrl());
                File file = new File(AnimationManager.getInstance().getDownloadDir(), fileName);
                String fileUrl = "file://" + file.getAbsolutePath();
                ImageLoader.getInstance().displayImage(fileUrl, views.staticGiftIcon1);
                views.staticGiftUserNum1.setListener(new StaticGiftView.StaticGiftAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        views.staticGiftLayout1.setVisibility(View.GONE);
                        views.staticGiftUserNum1.setText("X 1"); //静态礼物回归最初始礼物数量
                        item.setFinished(true);
                        callback.onDone();
                    }
                });
                // The gift count is a numeric string; a non-number throws
                // here.
                views.staticGiftUserNum1.setNum(Integer.valueOf(gift.getCount()));
            } else if (views.staticGiftLayout2.getVisibility() == View.GONE) {
                views.staticGiftLayout2.setVisibility(View.VISIBLE);
                views.staticGiftUserNick2.setText(gift.getNickname());
                views.staticGiftContent2.setText(gift.getDescription());
                loadImage(gift.getAvatar(), views.staticGiftUserIcon2);
                String fileName = StringUtils.md5(gift.getIconUrl());
                File file = new File(AnimationManager.getInstance().getDownloadDir(), fileName);
                String fileUrl = "file://" + file.getAbsolutePath();
                ImageLoader.getInstance().displayImage(fileUrl, views.staticGiftIcon2);
                views.staticGiftUserNum2.setListener(new StaticGiftView.StaticGiftAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        views.staticGiftLayout2.setVisibility(View.GONE);
                        views.staticGiftUserNum2.setText("X 1");
                        item.setFinished(true);
                        callback.onDone();
                    }
                });
                views.staticGiftUserNum2.setNum(Integer.valueOf(gift.getCount()));
            }
        }
    }

    /**
     * Cancels both static count animations, hides both static slots, and stops and hides the
     * dynamic animation. It runs on publish stop and in onDestroy.
     */
    private void resetGiftViews() {
        views.staticGiftUserNum1.cancelAnimation();
        views.staticGiftUserNum2.cancelAnimation();
        views.staticGiftLayout1.setVisibility(View.GONE);
        views.staticGiftLayout2.setVisibility(View.GONE);

        AnimationDrawable animationDrawable = (AnimationDrawable) views.giftDynamicAnim.getDrawable();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        views.giftDynamicLayout.setVisibility(View.GONE);
    }

    // 打赏专辑变更
    public void onEventMainThread(ItemHolder event) {
        roomInfo.setAlbum(event.getItem());
        refreshAlbumView();
        startCardFlip();
    }

    // 只处理当前房间的弹幕
    public void onEventMainThread(ItemPosition event) {
        if (event.getRoomId() == roomInfo.getRoomId()) {
            if (event.getItem() != null) {
                appendBarrage(event.getItem());
            }
        }
    }

    // 用户进入房间
    public void onEventMainThread(RangeItem event) {
        if (event.getRoomId() == roomInfo.getRoomId()) {
            Rank audience = event.getUser();
            StreamOptions comment = new StreamOptions(1);
            comment.setRank(audience);
            String text = String.format(getResources().getString(R.string.barrage_enter_room), audience.getNickname());
            comment.setText(text);
            appendBarrage(comment);
            // 最新进入的用户排在最前（删除相同用户）
            int index = fanAvatars.indexOf(audience.getAvatar());
            // Removing an existing entry first keeps each avatar URL in the list only once.
            if (index > -1) {
                fanAvatars.remove(index);
            }
            fanAvatars.add(0, audience.getAvatar());
            if (fanAvatars.size() > fanDisplayCount) {
                // Keeps only the first fanDisplayCount avatars, which are the newest ones.
                fanAvatars = fanAvatars.subList(0, fanDisplayCount);
            }
            // The grid reads fanAvatars directly, so this refresh is what makes the change
            // visible.
            fansAdapter.notifyDataSetChanged();
            roomInfo.setOnlineCount(event.getOnlineCount());
            updateOnlineCount(roomInfo.getOnlineCount());

        }
    }

    // 收到礼物
    public void onEventMainThread(GiftPosition event) {
        if (event.getRoomId() == roomInfo.getRoomId()) {
            PlayHistoryEntry entry = event.getGift();
            ProductInfo giftInfo = AnimationManager.getInstance().findGift(entry.getGiftId());
            StreamOptions comment = new StreamOptions(1);
            comment.setRank(entry.getSender());
            StringBuilder info = new StringBuilder();
            info.append(entry.getSender().getNickname());
            if (giftInfo != null) {
                info.append(giftInfo.getDescription());
            } else {
                info.append("赠送给主播礼物").append(entry.getGiftName());
            }
            comment.setText(info.toString());
            comment.setHighlighted(true);
            appendBarrage(comment);
            if (giftInfo != null) {
                // Type "2" plays as a static gift, "1" as a dynamic frame animation; other
                // values only add the barrage line.
                if (giftInfo.getType().equals("2")) {
                    SongInfo gift = new SongInfo(giftInfo.getDescription(), "", "",
                            entry.getSender().getAvatar(),
                            entry.getSender().getNickname(), giftInfo.getId());
                    gift.setDuration(giftInfo.getPlayTime());
                    giftPlayer.enqueue(gift, this, true);
                } else if (giftInfo.getType().equals("1")) {
                    SongInfo gift = new SongInfo(giftInfo.getDescription(), giftInfo.getIconUrl(),
                            entry.getGiftCount(),
                            entry.getSender().getAvatar(),
                            entry.getSender().getNickname(), "");
                    effectPlayer.enqueue(gift, this, true);

                }
            }
        }
    }

    //专辑打赏播放
    public void onEventMainThread(PlaylistPosition event) {
        if (event.getRoomId() == roomInfo.getRoomId()) {
            PlayHistory entry = event.getPlaylist();
            StreamOptions comment = new StreamOptions(1);
            comment.setRank(entry.getSender());
            String info = String.format(getResources().getString(R.string.barrage_reward),
                    entry.getSender().getNickname());
            comment.setText(info);
            comment.setHighlighted(true);
            appendBarrage(comment);
            roomInfo.getAlbum().setRewardCount(String.valueOf(entry.getRewardCount())); // 设置打赏数

            updateRewardCount();
            RewardAnimateInfo.Item rewardAnimate = AnimationManager.getInstance().getRewardAnimate();
            SongInfo song = new SongInfo(rewardAnimate.description, "",
                    "", entry.getSender().getAvatar(), entry.getSender().getNickname(),
                    "reward_dir");
            song.setDuration(Integer.parseInt(rewardAnimate.playTime)); // 播放时间
            giftPlayer.enqueue(song, this, true); // 静态播放
        }
    }

    // 关注
    public void onEventMainThread(ItemIndex event) {
        if (event.getRoomId() == roomInfo.getRoomId()) {
            Rank rank = event.getUser();
            StreamOptions comment = new StreamOptions(1);
            comment.setRank(rank);
            String text = String.format(getResources().getString(R.string.barrage_follow), rank.getNickname());
            comment.setText(text);
            appendBarrage(comment);
        }
    }
    /**
     * The event's value is compared with the room id. A match appends a fixed barrage_breaking
     * notice with no user attached, which NoticeViewHolder can show because it never reads the
     * user.
     */
    public void onEventMainThread(IntHolder event) {
        if (event.getValue() == roomInfo.getRoomId()) {
            StreamOptions comment = new StreamOptions(1);
            comment.setText(getString(R.string.barrage_breaking));
            appendBarrage(comment);
        }
    }
    // 分享
    public void onEventMainThread(TrackSelection event) {
        if (event.getRoomId() == roomInfo.getRoomId()) {
            Rank rank = event.getUser();
            StreamOptions comment = new StreamOptions(1);
            comment.setRank(rank);
            String text = String.format(getResources().getString(R.string.barrage_share), rank.getNickname());
            comment.setText(text);
            appendBarrage(comment);
        }
    }

    // 添加弹幕，超过上限时只保留最新的部分
    private void appendBarrage(StreamOptions comment) {
        // Locks the list, which a trim shortens in place.
        synchronized (barrageList) {
            barrageList.add(comment);
            int itemCount = barrageList.size();
            if (itemCount > MAX_BARRAGE_COUNT) {
                // When the list passes 100 entries only the newest 50 are kept; e.g. 101 items
                // keeps indices 51..100 and reports 51 removals starting at position 0. The older
                // entries are removed from the list itself.
                barrageList.subList(0, itemCount - TRIM_COUNT).clear();
                barrageAdapter.notifyItemRangeRemoved(0, itemCount - TRIM_COUNT);
            }

            // The position is the last index after any trim. With 101 items trimmed to 50, this
            // notifies position 49.
            barrageAdapter.notifyItemInserted(barrageList.size() - 1);
            views.barrageRecycler.smoothScrollToPosition(barrageList.size() - 1);
        }
    }

    // 加载图片
    private void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, AppConfig.avatarOptions);
    }

    // 隐藏键盘
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads the avatar from the session, not from userInfo, and shows the online count stored in
     * roomInfo.
     */
    private void loadHostInfo() {
        String avatar = UserSession.getInstance().getCurrentUser().getAvatar();
        loadImage(avatar, views.hostIcon);
        updateOnlineCount(roomInfo.getOnlineCount());
    }

    // 单位转换
    private void updateElapsedTime(int elapsedTime) {
        String elapsedTimeText = StringUtils.formatDuration(elapsedTime);
        views.timeText.setText(elapsedTimeText);
    }

    // 线程实现时间计时器
    private void startElapsedTimer() {
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        elapsedTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Elapsed time is measured from startTime on each tick, so a late tick
                        // does not add error. For example, 125000 ms after start shows 125
                        // seconds.
                        int elapsed = (int) ((System.currentTimeMillis() - startTime) / 1000);
                        updateElapsedTime(elapsed);
                    }
                });
            }
        };
        elapsedTimer.schedule(task, 0, 1000);
    }
    /**
     * Safe to call when no timer is running; it also leaves the field null for a later start.
     */
    private void stopElapsedTimer() {
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
    }
    // 开播小图片
    private void showLiveBadge() {
        views.livePointIcon.setVisibility(View.VISIBLE);
    }
    private void hideLiveBadge() {
        views.livePointIcon.setVisibility(View.INVISIBLE);
    }
    /**
     * Writes the fixed label followed by the count; roomInfo keeps the number itself.
     */
    private void updateOnlineCount(int onlineCount) {
        String countText = "当前人数：" + onlineCount;
        views.viewCountText.setText(countText);
    }


    /**
     * Wraps one GestureDetector that reports back to this listener, and only flings have an
     * effect. The two-argument constructor uses the detector it is given, or builds one when
     * passed null.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        Context context;
        GestureDetector detector;

        public GestureListener(Context context) {
            this(context, null);
        }

        public GestureListener(Context context, GestureDetector detector) {
            if (detector == null) {
                detector = new GestureDetector(context, this);
            }
            this.context = context;
            this.detector = detector;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (velocityX >= 0) {  // 向右滑动出去,手势监听
                slideOutPanel();
            } else if (velocityX < 0) {
                slideInPanel();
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


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's result, which decides whether the panel keeps receiving the
            // rest of the gesture.
            return detector.onTouchEvent(event);
        }

        public GestureDetector getDetector() {
            return detector;
        }
    }

    /**
     * Clears fullscreen so the status bar returns, and moves the top bar down by the status bar
     * height so it sits below it. Removing the pending task before re-posting leaves exactly one
     * hide scheduled, five seconds out.
     */
    private void showControls() {
        controlsVisible = true;
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000L);

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        views.topLayout.setTranslationY(getStatusBarHeight());
    }
    /**
     * Reads the platform's status_bar_height dimension in pixels, or returns 0 when that resource
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reverses showControls: fullscreen and a no-limits layout come back, and the top bar returns
     * to offset 0. It runs from hideControlsTask on the handler's thread.
     */
    private void hideControls() {
        controlsVisible = false;
        WindowManager.LayoutParams attrs = getWindow()
                .getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        views.topLayout.setTranslationY(0);
    }
    /**
     * Moves the panel right by its width minus its left edge; a 1080 px panel at left 0 shifts
     * 1080 px. Setting panelSlidOut first makes the gift callbacks skip drawing.
     */
    private void slideOutPanel() {
        panelSlidOut = true;
        float translationX = views.interactLayout.getWidth() - views.interactLayout.getLeft();
        ObjectAnimator.ofFloat(views.interactLayout, "translationX", translationX).start();
    }

    /**
     * Sets translationX to minus the left edge, which is 0 when the panel's left is 0, so the
     * panel returns to its laid-out spot.
     */
    private void slideInPanel() {
        panelSlidOut = false;
        float translationX = -views.interactLayout.getLeft();
        ObjectAnimator.ofFloat(views.interactLayout, "translationX", translationX).start();
    }

    // 设置相册卡片翻转的镜头距离
    private void setCardCameraDistance() {
        float distance = 16000 * getResources().getDisplayMetrics().density;
        views.albumFrontLayout.setCameraDistance(distance);
        views.albumBackLayout.setCameraDistance(distance);
    }

    /**
     * Called from onStart and on an album change. With an album set, it loads fresh animators and
     * schedules flipCard every 3000 ms after an initial 3000 ms delay; with no album, nothing is
     * scheduled.
     */
    private void startCardFlip() {
        // A flip already running (the album changed) is stopped first.
        stopCardFlip();
        if(roomInfo.getAlbum() == null || roomInfo.getAlbum().getId() == null || roomInfo.getAlbum().getId().isEmpty()) {
            // 没有相册, 不需要轮播
        } else {
            cardEnterAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.card_rotate_in);
            cardExitAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.card_rotate_out);
            setCardCameraDistance();
            cardFlipTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    flipCard();
                }
            };
            cardFlipTimer.schedule(task, CARD_FLIP_INTERVAL_MS, CARD_FLIP_INTERVAL_MS);
        }
    }

    private void stopCardFlip() {
        if (cardFlipTimer != null) {
            cardFlipTimer.cancel();
            cardFlipTimer = null;
        }
        if (cardEnterAnimator != null) {
            cardEnterAnimator.cancel();
            cardEnterAnimator = null;
        }
        if (cardExitAnimator != null) {
            cardExitAnimator.cancel();
            cardExitAnimator = null;
        }
    }

    /**
     * Runs on the timer thread and hops to the UI thread. A fully opaque front card flips out
     * while the back flips in, and otherwise the reverse happens. The same two animators are
     * retargeted on every flip.
     */
    private void flipCard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (views.albumFrontLayout.getAlpha() == 1.0f) {
                    cardEnterAnimator.setTarget(views.albumBackLayout);
                    cardExitAnimator.setTarget(views.albumFrontLayout);
                    cardEnterAnimator.start();
                    cardExitAnimator.start();
                } else {
                    cardEnterAnimator.setTarget(views.albumFrontLayout);
                    cardExitAnimator.setTarget(views.albumBackLayout);
                    cardEnterAnimator.start();
                    cardExitAnimator.start();
                }
            }
        });
    }

    // 更多功能：麦克风、分享、摄像头、美颜、禁言
    private void showMoreOptions() {
        final MoreFunctionDialog dialog = new MoreFunctionDialog(this,
                roomInfo.isMicEnabled(), roomInfo.isBeautyEnabled());
        dialog.setListener(new MoreFunctionDialog.MoreFunctionListener() {
            @Override
            public void onMicClick() {
                roomInfo.setMicEnabled(!roomInfo.isMicEnabled());
                AppPreferences.getInstance().setLiveUseMic(roomInfo.isMicEnabled());
                zegoAvKit.enableMic(roomInfo.isMicEnabled());
                showToast(roomInfo.isMicEnabled() ? "已开启麦克风" : "已关闭麦克风");
            }
            @Override
            public void onShareClick() {
                dialog.dismiss();
                final ShareDialog shareDialog = new ShareDialog(LiveActivity.this);
                shareDialog.setShareListener(new ShareDialog.ShareListener() {
                    @Override
                    public void shareToWechatCircle() {
                        shareDialog.dismiss();
                        shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }

                    @Override
                    public void shareToWechat() {
                        shareDialog.dismiss();
                        shareToPlatform(SHARE_MEDIA.WEIXIN);
                    }

                    @Override
                    public void shareToQq() {
                        shareDialog.dismiss();
                        shareToPlatform(SHARE_MEDIA.QQ);
                    }

                    @Override
                    public void shareToWeibo() {
                        shareDialog.dismiss();
                        shareToSina();
                    }
                });
                shareDialog.show();
            }
            @Override
            public void onCameraClick() {
                roomInfo.setFrontCamera(!roomInfo.isFrontCamera());
                zegoAvKit.setFrontCam(roomInfo.isFrontCamera());
                showToast(roomInfo.isFrontCamera() ? "已切换为前置摄像头" : "已切换为后置摄像头");
                AppPreferences.getInstance().setLiveUseFromCamera(roomInfo.isFrontCamera());
            }
            @Override
            public void onBeautyClick() {
                roomInfo.setBeautyEnabled(!roomInfo.isBeautyEnabled());
                AppPreferences.getInstance().setLiveUseBeauty(roomInfo.isBeautyEnabled());
                applyBeautifying();
                showToast(roomInfo.isBeautyEnabled() ? "已开启美颜功能" : "已关闭美颜功能");
            }
            @Override
            public void onForbidClick() {
                dialog.dismiss();
                ForbidListDialog forbidDialog = new ForbidListDialog(LiveActivity.this, roomInfo.getRoomId());
                forbidDialog.setCanceledOnTouchOutside(true);
                forbidDialog.show();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shares the room's share URL as a web link, with the host avatar as the thumbnail and the
     * title and text taken from the room's share info.
     */
    private void shareToPlatform(SHARE_MEDIA platform) {
        com.umeng.socialize.media.UMWeb media = new com.umeng.socialize.media.UMWeb(roomInfo.getShareInfo().getUrl());
        media.setThumb(UserSession.getInstance().getCurrentUser().getAvatar());
        media.setTitle(roomInfo.getShareInfo().getTitle());
        new ShareAction(this).setPlatform(platform)
                .withText(roomInfo.getShareInfo().getContent())                    //分享内容
                .withTitle(roomInfo.getShareInfo().getTitle())                     //标题
                .withTargetUrl(roomInfo.getShareInfo().getUrl())                   //连接
                .withMedia(media)
                .share();
    }

    /**
     * This target gets the avatar as an image and an empty title; its text is the share title
     * joined directly to a separate share text.
     */
    private void shareToSina() {
        com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(this,
                UserSession.getInstance().getCurrentUser().getAvatar());
        new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                .withText(roomInfo.getShareInfo().getTitle() + roomInfo.getShareInfo().getWeiboShareContent())  //分享内容
                .withTitle("")                                               //标题
                .withTargetUrl(roomInfo.getShareInfo().getUrl())      //连接
                .withMedia(image)
                .share();
    }

    /**
     * Shows the album reward ranking for this room; a tap outside closes it.
     */
    private void showAlbumRankDialog() {
        RewardAlbumRankDialog dialog = new RewardAlbumRankDialog(this, roomInfo.getRoomId());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /**
     * Shows the gift sender ranking for this room; a tap outside closes it.
     */
    private void showGiftRankDialog() {
        SendGiftRankDialog dialog = new SendGiftRankDialog(this, roomInfo.getRoomId());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    // 上传引擎日志并上报设备与直播信息
    private void uploadLogReport() {
        zegoAvKit.uploadLog();

        StringBuffer sb = new StringBuffer();
        String report = sb.append("Android 昵称：").append(UserSession.getInstance().getCurrentUser().getNickname())
                .append("，系统版本号：").append(Build.VERSION.RELEASE)
                .append("，应用版本号：").append("1.0.7")
                .append("，设备型号：").append(Build.MODEL)
                .append("，userID：").append(UserSession.getInstance().getCurrentUser().getUserId())
                .append("，roomID：").append(roomInfo.getRoomId())
                .append("，streamID：").append(roomInfo.getStreamId())
                .append("，主播ID：").append(UserSession.getInstance().getCurrentUser().getUserId())
                .toString();
        LiveApi.sendRoomLog(roomInfo.getRoomId(), report, "", new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("上报日志成功");
                    }
                });
            }
            @Override
            public void onFailure(int errorCode, final String error) {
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

    // 直播引擎回调
    private ZegoLiveCallback zegoLiveCallback = new ZegoLiveCallback() {
        @Override
        public void onLoginChannel(String channel, int errorCode) {
            if (errorCode == 0) {
                channelLoggedIn = true;
                startPublishOrCountdown();
                logger.logInfo(TAG, "Login Channel Success");
            } else {
                channelLoggedIn = false;
                showToast("进入直播频道失败，请退出重试");
                logger.logError(TAG, "Login Channel Failed");
            }
        }

        @Override
        public void onPublishSucc(String streamId, String extraInfo, HashMap<String, Object> playUrls) {
            publishState = PublishState.Yes;
            roomInfo.setStreamId(streamId);
            startTime = System.currentTimeMillis();
            startElapsedTimer();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLiveBadge();
                }
            });
            logger.logInfo(TAG, "Publish Success");
        }

        @Override
        public void onPublishStop(final int err, String streamId, String extraInfo) {
            publishState = PublishState.No;
            stopElapsedTimer();
            logoutChannel();
            closeLiveRoom();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (err) {
                        case 1:
                            logger.logInfo(TAG, "Publish Stop");
                            break;
                        case 2:
                            showToast("发起直播失败，请退出重试");
                            logger.logError(TAG, "Publish Stop Temp");
                            break;
                        case 3:
                            showToast("发起直播失败，请退出重试");
                            logger.logError(TAG, "Publish Stop By Fatal Error");
                            break;
                        default:
                            break;
                    }
                    hideLiveBadge();
                    showRoomSummary();
                    resetGiftViews();
                }
            });
        }

        @Override
        public AuxData onAuxCallback(int dataLen) {
            return null;
        }

        // The remaining engine events are not used by this screen.
        @Override
        public void onPublishQulityUpdate(String streamId, int quality) {
        }

        @Override
        public void onCaptureVideoSize(int width, int height) {
        }

        @Override
        public void onVideoSizeChanged(String streamId, int width, int height) {
        }

        @Override
        public void onTakeLocalViewSnapshot(Bitmap image) {
        }

        @Override
        public void onTakeRemoteViewSnapshot(Bitmap image, ZegoAVKitCommon.ZegoRemoteViewIndex index) {
        }

        @Override
        public void onPlaySucc(String streamId, String extraInfo) {
        }

        @Override
        public void onPlayQualityUpdate(String streamID, int quality) {
        }

        @Override
        public void onPlayStop(int err, String streamId, String extraInfo) {
        }
    };

    /**
     * One countdown step, holding the seconds left. startPublishOrCountdown starts it with 3 after
     * already showing 3, so the steps show 3, 2 and 1, then publish and show LIVE at 0, and hide
     * the layout at -1. Publishing begins about four seconds after login.
     */
    private class CountdownTask extends TimerTask {
        private int remainingSeconds = 0;
        private TextView textView;

        public CountdownTask(int remainingSeconds, TextView textView) {
            this.remainingSeconds = remainingSeconds;
            this.textView = textView;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (remainingSeconds >= 0) {
                        if (remainingSeconds == 0) {
                            startPublishing();
                            // LIVE stays on screen for one more second, until the step at -1 hides
                            // the layout.
                            textView.setText("LIVE");
                        } else {
                            textView.setText("" + remainingSeconds);
                        }
                        remainingSeconds--;
                        // Also chains after 0, which schedules the final hiding step; a negative
                        // count stops the chain.
                        startCountdown(remainingSeconds, textView);
                    } else {
                        views.timingLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Shows at most fanDisplayCount avatars from fanAvatars, newest first. getItem and getItemId
     * return null and 0, so only positions are used.
     */
    private class FansAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fanAvatars.size() > fanDisplayCount ? fanDisplayCount : fanAvatars.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            FanViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(LiveActivity.this).inflate(R.layout.item_enter_fans, parent, false);
                holder = new FanViewHolder();
                holder.avatar = (ImageView) view.findViewById(R.id.enter_user_icon);
                view.setTag(holder);
            } else {
                holder = (FanViewHolder) view.getTag();
            }
            loadImage(fanAvatars.get(position), holder.avatar); //最新
            return view;
        }

        class FanViewHolder {
            ImageView avatar;
        }

    }

    /**
     * Recreated by initViews and notified by the RangeItem handler.
     */
    private FansAdapter fansAdapter;

    /**
     * Reads barrageList directly. Mode 1 becomes a notice and any other mode a chat line; both
     * types inflate item_barrage but bind it differently.
     */
    class BarrageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int VIEW_TYPE_CHAT = 1;
        private final static int VIEW_TYPE_NOTICE = 2;
        private LayoutInflater inflater;

        public BarrageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_NOTICE) {
                return new NoticeViewHolder(inflater.inflate(R.layout.item_barrage, parent, false));
            } else { // VIEW_TYPE_CHAT
                return new ChatViewHolder(inflater.inflate(R.layout.item_barrage, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position indexes barrageList, so the list and the adapter notifications have to
            // stay in step, which appendBarrage does.
            StreamOptions comment = barrageList.get(position);
            if (holder instanceof ChatViewHolder) {
                ((ChatViewHolder) holder).bind(comment);
            } else if (holder instanceof NoticeViewHolder) {
                ((NoticeViewHolder) holder).bind(comment);
            }
        }
        @Override
        public int getItemCount() {
            return barrageList == null ? 0 : barrageList.size();
        }

        @Override
        public int getItemViewType(int position) {
            StreamOptions comment = barrageList.get(position);
            if (comment.getMode() == 1) {
                return VIEW_TYPE_NOTICE;
            } else {
                return VIEW_TYPE_CHAT;
            }
        }
        // 系统通知：进入、关注、打赏、礼物等
        class NoticeViewHolder extends RecyclerView.ViewHolder {
            public TextView contentText;
            public ImageView rewardAlbumIcon;
            public ImageView sendGiftIcon;

            public NoticeViewHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.content_textview);
                rewardAlbumIcon = (ImageView) itemView.findViewById(R.id.reward_album_imageview);
                sendGiftIcon = (ImageView) itemView.findViewById(R.id.send_gift_imageview);
            }

            public void bind(StreamOptions comment) {
                contentText.setText(comment.getText());
                if (comment.isHighlighted()) {
                    contentText.setTextColor(systemTextColor);
                } else {
                    contentText.setTextColor(grayColor);
                }
                rewardAlbumIcon.setVisibility(comment.isAlbumRewarder() ? View.VISIBLE : View.GONE);
                sendGiftIcon.setVisibility(comment.isGiftSender() ? View.VISIBLE : View.GONE);
            }
        }

        // 用户评论，点击用户名弹出禁言对话框
        class ChatViewHolder extends RecyclerView.ViewHolder {
            public TextView contentText;
            public ImageView rewardAlbumIcon;
            public ImageView sendGiftIcon;

            public ChatViewHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.content_textview);
                rewardAlbumIcon = (ImageView) itemView.findViewById(R.id.reward_album_imageview);
                sendGiftIcon = (ImageView) itemView.findViewById(R.id.send_gift_imageview);
            }

            public void bind(final StreamOptions comment) {
                String text = comment.getRank().getNickname() + ":" + comment.getText();
                SpannableString spannableString = new SpannableString(text);
                ForegroundColorSpan foregroundColorSpan =
                        new ForegroundColorSpan(getResources().getColor(R.color.black));
                spannableString.setSpan(foregroundColorSpan, 0,
                        comment.getRank().getNickname().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setText(spannableString);
                contentText.setTextColor(barrageTextColor);

                rewardAlbumIcon.setVisibility(comment.isAlbumRewarder() ? View.VISIBLE : View.GONE);
                sendGiftIcon.setVisibility(comment.isGiftSender() ? View.VISIBLE : View.GONE);

                contentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserForbidDialog dialog = new UserForbidDialog(LiveActivity.this,
                                comment.getRank(), roomInfo.getRoomId());
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                });
            }
        }
    }

    // 显示提示
    private void showToast(String content) {
        ToastUtils.show(this, content, (ViewGroup) findViewById(R.id.live_bar_layout));
    }

    /**
     * Recreated by initBarrageList. appendBarrage notifies it of every insertion and trim.
     */
    private BarrageAdapter barrageAdapter;

    /**
     * Plain holder filled by initViews. A new one is made every time the layout is inflated.
     */
    private class LiveViews {
        public SurfaceView localPreview;
        public ImageView stopPublishButton;
        public View topLayout;
        public Button resultCloseButton;
        public View resultLayout;        // 结果页
        public ImageView resultBackground;//背景
        public TextView resultNickname;
        public TextView resultTotalViewer;        //观看人数统计
        public TextView resultNewFollower;  // 新增关注
        public TextView resultIncome;
        public FrameLayout timingLayout;

        public RecyclerView barrageRecycler;
        public ImageView hostIcon;

        public TextView timeText;

        public TextView viewCountText;
        public LinearLayout hostLayout;
        public ImageView liveShowFunctionButton;

        public GridView fansGrid;

        public ImageView resultIcon;

        public ImageView livePointIcon;

        public ImageView barrageButton;  //弹幕评论

        public ImageView giftButton;  //礼物

        public RelativeLayout giftDynamicLayout;   //同时只播放一个动态礼物
        public TextView giftDynamicUserNick;
        public TextView giftDynamicContent;
        public ImageView giftDynamicUserIcon;
        public ImageView giftDynamicAnim;        //帧动画

        public LinearLayout staticGiftLayout1;
        public StaticGiftView staticGiftUserNum1; //静态礼物数量
        public TextView staticGiftContent1;
        public ImageView staticGiftUserIcon1;
        public ImageView staticGiftIcon1;    //礼物图片
        public TextView staticGiftUserNick1; //用户nick
        public LinearLayout staticGiftLayout2;
        public StaticGiftView staticGiftUserNum2;
        public TextView staticGiftContent2;
        public ImageView staticGiftUserIcon2;
        public ImageView staticGiftIcon2;
        public TextView staticGiftUserNick2;

        public HorizontalFrameLayout interactLayout; // 整个滑动部分
        public FrameLayout albumFrontLayout;
        public FrameLayout albumBackLayout;
        public ImageView albumCover;
        public ImageView albumBackCover;
        public ToggleButton spareToggle;
        public ImageView spareImage;
        public ToggleButton spareToggleTwo;
        public ImageView spareImageTwo;
        public TextView albumRewardCount;
        public ImageView addAlbumButton;
    }
}
