/*
 * Plays a recorded live broadcast in a VideoView and replays its chat barrages and gifts in step
 * with the playback position. A one-second progressTask reads the position and moves barrages that
 * are due into shownBarrages, which backs the RecyclerView adapter. The same tick turns gifts that
 * are due into system lines and hands them to the reward player or the dynamic gift queue, and it
 * pages in more data through loadBarrages. currentSecond, the pending lists and the remaining
 * counts are shared by that tick, the page loader's callback and the seek listener, which clears
 * them and reloads from the new position. The gift players call back into showDynamicGift,
 * onGiftEnd and showStaticGift, which drive one dynamic slot and two static slots. The activity
 * also stops PlayerService's own playback, toggles the status bar area on touch, and handles
 * following and sharing.
 */
package com.solnevia.android.live.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.Rank;
import com.solnevia.android.live.domain.model.ProductInfo;
import com.solnevia.android.live.domain.model.TrackPage;
import com.solnevia.android.live.domain.server.Follow;
import com.solnevia.android.live.domain.server.ReplayDataInfo;
import com.solnevia.android.live.domain.server.RewardAnimateInfo;
import com.solnevia.android.live.event.NetworkStateHolder;
import com.solnevia.android.live.app.runtime.AnimationManager;
import com.solnevia.android.live.runtime.gift.DynamicGiftCallbacks;
import com.solnevia.android.live.runtime.gift.DynamicGiftQueue;
import com.solnevia.android.live.runtime.gift.GiftAnimDoneCallback;
import com.solnevia.android.live.runtime.gift.GiftAnimItem;
import com.solnevia.android.live.runtime.gift.RewardPlayer;
import com.solnevia.android.live.util.StringUtils;
import com.solnevia.android.live.util.ToastUtils;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.service.PlayerService;
import com.solnevia.android.live.ui.widget.StaticGiftView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;

/**
 * 回放
 */
public class ReplayActivity extends BaseActivity implements DynamicGiftCallbacks.DynamicGiftListener,
        GiftAnimItem.GiftAnimListener {
    /**
     * Intent extra key under which the caller must put the serializable replay detail. onCreate
     * reads it without a null check, so a missing extra fails on the first getter call.
     */
    public static final String EXTRA_REPLAY_DATA = "replayData";
    /**
     * A duration at or above this many seconds switches both clock labels to an
     * hours:minutes:seconds format.
     */
    private static final int ONE_HOUR_SECONDS = 60 * 60;
    /**
     * Cap applied to both the shown list and the fetched-but-not-due list. Older entries are
     * dropped from the front.
     */
    private static final int MAX_BARRAGE_COUNT = 100;

    /**
     * Playback second at which the next barrage page starts. It is set from each page's reported
     * time and from a seek, and it is reset to 0 on completion. The tick compares the current
     * second against it.
     */
    private int currentSecond = 0;

    /**
     * Replay detail taken from the intent. It supplies the duration in seconds, the video, cover
     * and share data, and the anchor, room and replay ids used in requests.
     */
    private com.solnevia.android.live.domain.model.TrackDetail replayInfo;
    /**
     * Queue for full-screen reward animations. The tick feeds it anchor rewards and catalog gifts
     * of type "2".
     */
    private RewardPlayer rewardPlayer;
    /**
     * Queue for dynamic gifts of type "1". It calls back into showStaticGift and the dynamic gift
     * methods below.
     */
    private DynamicGiftQueue giftPlayer;
    /**
     * While true, the three gift callbacks return without touching any view.
     */
    private boolean giftsPaused = false;

    /**
     * Tracks whether the status bar area is shown. onTouchEvent uses it to choose between showing
     * the controls and restarting the hide countdown.
     */
    private boolean controlsVisible = true;

    private ImageView anchorIcon, coverImage, giftButton;
    private ImageView closeButton;
    private ImageView shareButton;
    private ImageView staticGiftUserIcon1;
    private ImageView staticGiftUserIcon2;
    private ImageView staticGiftIcon1;
    private ImageView staticGiftIcon2;
    private TextView anchorNick;
    private TextView attendCount;
    private TextView staticGiftNick1;
    private TextView staticGiftNick2;
    private TextView staticGiftContent1;
    private TextView staticGiftContent2;
    private TextView currentTime;
    private TextView totalTime;

    private SeekBar seekBar;
    private VideoView videoView;
    private ToggleButton playToggle;
    private ToggleButton followToggle;
    private RecyclerView barrageList;
    private StaticGiftView staticGiftView1;
    private StaticGiftView staticGiftView2;

    private ProgressBar progressBar;
    private LinearLayout staticGiftLayout1;
    private LinearLayout staticGiftLayout2;
    private RelativeLayout dynamicGiftLayout;
    private ImageView dynamicGiftAnim;
    private ImageView dynamicGiftUserIcon;
    private TextView dynamicGiftNick;
    private TextView dynamicGiftContent;

    /**
     * Read once in onCreate. barrageColor is used for user lines and systemBarrageColor for gift
     * and reward lines.
     */
    private int barrageColor, systemBarrageColor;

    /**
     * Set while a page request is in flight, so the tick doesn't issue a second one.
     */
    private boolean loadingBarrages;
    /**
     * barrages holds fetched lines that are not yet due. shownBarrages holds the lines on screen
     * in order, and the adapter reads it directly by position.
     */
    private List<com.solnevia.android.live.domain.model.StreamOptions> barrages, shownBarrages;
    /**
     * Gifts of the latest page that are not yet due. Each new page replaces this list rather than
     * adding to it.
     */
    private List<com.solnevia.android.live.domain.model.LiveConfig> pendingGifts;
    /**
     * Counts from the last page of items still held on the server. Either one above zero lets the
     * tick ask for another page.
     */
    private int remainingGifts, remainingBarrages;
    private BarrageAdapter barrageAdapter;

    private View topLayout;
    /**
     * Formats millisecond positions as clock text. onCreate chooses its pattern from the duration.
     */
    private SimpleDateFormat timeFormat;

    /**
     * Created on the main thread with the activity, so progressTask and hideControlsTask run on
     * the UI thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * The sync tick. It is first posted from onPrepared, reposts itself every second, and is
     * removed only in onDestroy and before each new onPrepared post.
     */
    private Runnable progressTask = new Runnable() {
        int position;

        @Override
        public void run() {
            if (videoView.isPlaying()) {
                position = videoView.getCurrentPosition();
                // Progress is a percentage of the full length. For example, 30,000 ms into a
                // 120-second replay gives 30,000 × 100 / 120,000 = 25.
                seekBar.setProgress((int) ((position * 100f) / (replayInfo.getDuration() * 1000)));
                currentTime.setText(timeFormat.format(position));
                // Rounds the position up to whole seconds, so 12,001 ms and 12,999 ms both count
                // as second 13 and exactly 12,000 ms counts as 12. Barrages and gifts due by this
                // second are shown, so one the one-second tick skips over still shows.
                int second = position % 1000 == 0 ? position / 1000 : (position / 1000 + 1);
                // Moves every barrage due by this second from the pending list to the shown list.
                // The index steps back after each removal so the element that shifted into slot i
                // is still checked.
                for (int i = 0; i < barrages.size(); i++) {
                    if (barrages.get(i).getSecond() <= second) {
                        shownBarrages.add(barrages.get(i));
                        barrages.remove(i);
                        i--;
                    }
                }
                // A gift whose time is due by the current second is removed, written as a system
                // line into the barrage list, and queued for its animation. The index steps back
                // after each removal just as in the barrage loop.
                for (int i = 0; i < pendingGifts.size(); i++) {
                    com.solnevia.android.live.domain.model.LiveConfig pendingGift = pendingGifts.get(i);
                    if (pendingGift.getTime() <= second) {
                        //时间到了，开始播放礼物
                        pendingGifts.remove(i);
                        i--;
                        // An item type of 1 marks an anchor reward. It uses the shared reward
                        // animation, whose play time must parse as an integer, or parseInt throws
                        // on this tick.
                        if (pendingGift.getItemType() == 1) {
                            //播放主播奖励
                            com.solnevia.android.live.domain.model.StreamOptions barrage = new com.solnevia.android.live.domain.model.StreamOptions(1);
                            // The user shown for the reward line is built from the gift record's
                            // id, nickname and avatar.
                            com.solnevia.android.live.domain.model.Rank user = new com.solnevia.android.live.domain.model.Rank(pendingGift.getUserId(), pendingGift
                                    .getNickname(), pendingGift.getAvatar());
                            barrage.setRank(user);
                            barrage.setText(String.format(getResources().getString(R.string.barrage_reward), user.getNickname()));
                            shownBarrages.add(barrage);

                            // The shared reward animation's description becomes the animation
                            // text, and its play time becomes the duration.
                            RewardAnimateInfo.Item rewardAnimate = AnimationManager.getInstance().getRewardAnimate();
                            com.solnevia.android.live.domain.model.SongInfo song = new com.solnevia.android.live.domain.model.SongInfo(rewardAnimate.description,
                                    "", "", user.getAvatar(), user.getNickname(), "reward_dir");
                            song.setDuration(Integer.parseInt(rewardAnimate.playTime));
                            rewardPlayer.enqueue(song, ReplayActivity.this, true);
                        } else {
                            // Looks the gift up in the animation manager's catalog by id. A null
                            // result means the fallback text is used and no animation is queued.
                            ProductInfo rewardGift = AnimationManager.getInstance().findGift(pendingGift.getGiftId());
                            com.solnevia.android.live.domain.model.StreamOptions barrage = new com.solnevia.android.live.domain.model.StreamOptions(1);
                            com.solnevia.android.live.domain.model.Rank user = new Rank(pendingGift.getUserId(), pendingGift.getNickname(), pendingGift.getAvatar());
                            barrage.setRank(user);
                            StringBuilder content = new StringBuilder();
                            content.append(user.getNickname());
                            if (rewardGift != null) {
                                content.append(rewardGift.getDescription());
                            } else {
                                // Fallback text joins the nickname, a fixed phrase and the gift
                                // name carried by the record itself.
                                content.append("赠送给主播礼物").append(pendingGift.getGiftName());
                            }
                            barrage.setText(content.toString());
                            shownBarrages.add(barrage);
                            if (rewardGift != null) {
                                // The gift's type picks the player: "2" goes to the
                                // reward player with the gift's own duration, and "1" goes to the
                                // dynamic gift queue. Any other value, or a gift not found in the
                                // catalog, only produces the text line.
                                if (rewardGift.getType().equals("2")) {
                                    com.solnevia.android.live.domain.model.SongInfo song = new com.solnevia.android.live.domain.model.SongInfo(rewardGift.getDescription(), "",
                                            "", user.getAvatar(), user.getNickname(),
                                            rewardGift.getId());
                                    // Type "2" gifts play for the catalog's own play time, not the
                                    // shared reward time used above.
                                    song.setDuration(rewardGift.getPlayTime());
                                    rewardPlayer.enqueue(song, ReplayActivity.this, true);
                                } else if (rewardGift.getType().equals("1")) {
                                    //普通礼物
                                    com.solnevia.android.live.domain.model.SongInfo song = new com.solnevia.android.live.domain.model.SongInfo(rewardGift.getDescription(),
                                            rewardGift.getIconUrl(), String.valueOf(pendingGift.getGiftCount()),
                                            user.getAvatar(),
                                            user.getNickname(), "");
                                    giftPlayer.enqueue(song, ReplayActivity.this, true);
                                }
                            }
                        }
                    }
                }

                // Keeps at most MAX_BARRAGE_COUNT shown lines by keeping the newest tail; e.g. 130
                // lines leaves entries 30..129. The older entries are removed from the list itself.
                int size = shownBarrages.size();
                if (size > 0) {
                    if (size > MAX_BARRAGE_COUNT) {
                        shownBarrages.subList(0, size - MAX_BARRAGE_COUNT).clear();
                    }
                    // Rebinds the whole list and scrolls to the newest line on every tick while
                    // anything is shown, even when nothing changed.
                    barrageAdapter.notifyDataSetChanged();
                    barrageList.smoothScrollToPosition(shownBarrages.size() - 1);
                }

                // Pages in more barrages only when playback is within one second of the second the
                // last page reported and the server said more gifts or barrages remain. The
                // loading flag stops a second request while one is still running.
                if (Math.abs(second - currentSecond) <= 1) {
                    if (remainingGifts > 0 || remainingBarrages > 0) {
                        //加载下一页
                        if (!loadingBarrages) loadBarrages();
                    }
                }
            }
            // The repost sits outside the isPlaying check, so the tick keeps polling through
            // pauses and buffering and resumes syncing when playback resumes.
            handler.postDelayed(progressTask, 1000);
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.activity_replay);
        // Binding early lets the service stop its own playback as soon as it connects, before the
        // replay video starts.
        bindPlayerService();

        // Registers for onEventMainThread network events. onDestroy unregisters.
        EventBus.getDefault().register(this);

        Intent data = getIntent();
        // The extra must be present; a null here fails on getHorizontal below.
        replayInfo = (com.solnevia.android.live.domain.model.TrackDetail) data.getSerializableExtra(EXTRA_REPLAY_DATA);
        // Horizontal "0" forces portrait and "1" forces landscape. The orientation is requested
        // only when it differs, because each request can restart the activity. Any other value
        // leaves the current orientation.
        if (replayInfo.getHorizontal().equals("0") && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
        } else if (replayInfo.getHorizontal().equals("1") && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //强制为横屏
        }

        // These lists are created before setupListeners starts the video, because onPrepared's
        // loadBarrages and the tick both use them.
        rewardPlayer = new RewardPlayer();
        giftPlayer = new DynamicGiftQueue();
        barrages = new LinkedList<com.solnevia.android.live.domain.model.StreamOptions>();
        shownBarrages = new LinkedList<com.solnevia.android.live.domain.model.StreamOptions>();
        pendingGifts = new LinkedList<com.solnevia.android.live.domain.model.LiveConfig>();

        barrageColor = getResources().getColor(R.color.barrage_text);
        systemBarrageColor = getResources().getColor(R.color.barrage_system_text);
        bindViews();
        // For example, 3,600 seconds uses HH:mm:ss and sets the current label to 00:00:00, while
        // 3,599 uses mm:ss and keeps the layout's initial label.
        if (replayInfo.getDuration() >= ONE_HOUR_SECONDS) {
            timeFormat = new SimpleDateFormat("HH:mm:ss");
            currentTime.setText("00:00:00");
        } else {
            timeFormat = new SimpleDateFormat("mm:ss");
        }
        timeFormat.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));

        // Must come after bindViews and the formatter, because it fills the views, formats the
        // total time and starts playback.
        setupListeners();
        // Reports the view with a null callback, so its result is not used.
        loadReplayInfo();
        loadFollowState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen stays on only between onStart and onStop. onStop clears the flag but doesn't
        // pause the video here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Resumes the video each time the activity becomes visible again.
        videoView.start();
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    private void bindPlayerService() {
        // Kept in a field so onDestroy can unbind with the same connection.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                playerService = ((PlayerService.LocalBinder) iBinder).getService();
                if (playerService != null) {
                    // Stops the service's own playback once bound, so only the replay video plays.
                    playerService.stopPlayback();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Drops the reference when the service's connection is lost.
                playerService = null;
            }
        };
        Intent intent = new Intent(this, PlayerService.class);
        // BIND_AUTO_CREATE creates the service if it isn't running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection;
    private PlayerService playerService;

    /**
     * Looks up every view from the current content view. onConfigurationChanged calls it again
     * after re-inflating, because the old references point at detached views.
     */
    private void bindViews() {
        anchorIcon = (ImageView) findViewById(R.id.replay_anchor_icon);
        anchorNick = (TextView) findViewById(R.id.replay_anchor_nick);
        attendCount = (TextView) findViewById(R.id.replay_attend_count);

        currentTime = (TextView) findViewById(R.id.replay_current_position);
        totalTime = (TextView) findViewById(R.id.replay_total_position);

        playToggle = (ToggleButton) findViewById(R.id.replay_play_toggle);
        followToggle = (ToggleButton) findViewById(R.id.replay_follow_toggle);
        closeButton = (ImageView) findViewById(R.id.replay_close);
        shareButton = (ImageView) findViewById(R.id.replay_share);
        coverImage = (ImageView) findViewById(R.id.replay_cover);
        seekBar = (SeekBar) findViewById(R.id.replay_seek_bar);
        videoView = (VideoView) findViewById(R.id.replay_video_view);
        progressBar = (ProgressBar) findViewById(R.id.replay_progress_bar);
        topLayout = findViewById(R.id.replay_top_layout);

        giftButton = (ImageView) findViewById(R.id.replay_gift);
        dynamicGiftLayout = (RelativeLayout) findViewById(R.id.replay_dynamic_gift_layout);
        dynamicGiftAnim = (ImageView) findViewById(R.id.replay_gift_dynamic_anim);
        dynamicGiftUserIcon = (ImageView) findViewById(R.id.replay_dynamic_gift_user_icon);
        dynamicGiftNick = (TextView) findViewById(R.id.replay_dynamic_gift_user_nick);
        dynamicGiftContent = (TextView) findViewById(R.id.replay_dynamic_gift_content);

        staticGiftLayout1 = (LinearLayout) findViewById(R.id.replay_static_gift_layout1);
        staticGiftView1 = (StaticGiftView) findViewById(R.id.replay_static_gift_user_num1);
        staticGiftContent1 = (TextView) findViewById(R.id.replay_static_gift_content1);
        staticGiftUserIcon1 = (ImageView) findViewById(R.id.replay_static_gift_user_icon1);
        staticGiftIcon1 = (ImageView) findViewById(R.id.replay_static_gift_icon1);
        staticGiftNick1 = (TextView) findViewById(R.id.replay_static_gift_user_nick1);

        staticGiftLayout2 = (LinearLayout) findViewById(R.id.replay_static_gift_layout2);
        staticGiftView2 = (StaticGiftView) findViewById(R.id.replay_static_gift_user_num2);
        staticGiftContent2 = (TextView) findViewById(R.id.replay_static_gift_content2);
        staticGiftUserIcon2 = (ImageView) findViewById(R.id.replay_static_gift_user_icon2);
        staticGiftIcon2 = (ImageView) findViewById(R.id.replay_static_gift_icon2);
        staticGiftNick2 = (TextView) findViewById(R.id.replay_static_gift_user_nick2);
    }

    /**
     * This also binds the header views and starts the video. onConfigurationChanged calls it again
     * after re-inflating the layout, so each call starts playback from the saved path; that one
     * then seeks back to where playback was.
     */
    @SuppressWarnings("deprecation")
    private void setupListeners() {
        barrageList = (RecyclerView) findViewById(R.id.replay_barrage);
        barrageList.setLayoutManager(new LinearLayoutManager(this));
        // Each call creates a new adapter over the same shownBarrages, so lines already shown
        // reappear after a layout rebuild.
        barrageAdapter = new BarrageAdapter(this);
        barrageList.setAdapter(barrageAdapter);
        ImageLoader.getInstance().displayImage(replayInfo.getAnchorAvatar(), anchorIcon, AppConfig.avatarOptions);
        ImageLoader.getInstance().displayImage(replayInfo.getCover(), coverImage);
        anchorNick.setText(replayInfo.getAnchorNick());
        attendCount.setText(getResources().getString(R.string.replay_attend_count, replayInfo.getViewCount()));
        // The total label formats the duration converted from seconds to milliseconds.
        totalTime.setText(timeFormat.format(replayInfo.getDuration() * 1000));

        seekBar.setOnSeekBarChangeListener(new SeekListener());
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share choice first dismisses the dialog, then routes to shareTo with a
                // platform or to shareToWeibo.
                final ShareDialog dialog = new ShareDialog(ReplayActivity.this);
                dialog.setShareListener(new ShareDialog.ShareListener() {
                    @Override
                    public void shareToWechatCircle() {
                        dialog.dismiss();
                        shareTo(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE);
                    }

                    @Override
                    public void shareToWechat() {
                        dialog.dismiss();
                        shareTo(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN);
                    }

                    @Override
                    public void shareToQq() {
                        dialog.dismiss();
                        shareTo(com.umeng.socialize.bean.SHARE_MEDIA.QQ);
                    }

                    @Override
                    public void shareToWeibo() {
                        dialog.dismiss();
                        ReplayActivity.this.shareToWeibo();
                    }
                });
                dialog.show();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback before finishing, so the video stops at once rather than during
                // teardown.
                videoView.stopPlayback();
                finish();
            }
        });

        // Only a non-empty URL starts playback. Otherwise the spinner is hidden and a toast shown,
        // and because onPrepared never fires, the tick and barrage loading never start.
        if (replayInfo.getVideoUrl() != null && !replayInfo.getVideoUrl().isEmpty()) {
            videoView.setVideoPath(replayInfo.getVideoUrl());
            videoView.start();
            playToggle.setChecked(true);
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(ReplayActivity.this, "直播回放地址有误", Toast.LENGTH_SHORT).show();
        }
        // On prepare, hides the spinner and restarts the tick. Removing it first keeps a single
        // copy queued if prepare fires again, for example after a layout rebuild. It then loads
        // the first page from currentSecond.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(progressTask);
                handler.postDelayed(progressTask, 1000);
                loadBarrages();
            }
        });
        // On completion, resets the toggle, seek bar, clock, video and cover, clears
        // currentSecond, then closes the activity.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playToggle.setChecked(false);
                seekBar.setProgress(0);
                currentTime.setText("00:00");
                videoView.setVisibility(View.GONE);
                coverImage.setVisibility(View.VISIBLE);
                currentSecond = 0;
                finish();
            }
        });

        playToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed filters out programmatic setChecked calls, such as the one after
                // starting playback, so only the user's taps start or pause the video.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        videoView.start();
                    } else {
                        videoView.pause();
                    }
                }
            }
        });

        followToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same filter stops loadFollowState's setChecked from sending follow or
                // unfollow requests.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        //关注
                        LiveApi.follow(Integer.parseInt(replayInfo.getAnchorId()), new LiveApi.Callback() {

                            @Override
                            public void onSuccess(String response) {
                                // The toast is shown through runOnUiThread, because it is added to
                                // the activity's view tree from the request callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("关注成功");
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, final String message) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The server's failure message is shown as-is. The toggle
                                        // keeps its new checked state.
                                        showToast(message);
                                    }
                                });
                            }
                        });
                    } else {
                        //取消关注
                        LiveApi.unfollow(Integer.parseInt(replayInfo.getAnchorId()), new LiveApi.Callback() {
                            @Override
                            public void onSuccess(String response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("已取消关注");
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, final String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(message);
                                    }
                                });
                            }
                        });
                    }
                }

            }
        });

        // Shows the status bar area and starts the five-second hide countdown.
        showControls();
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room id must parse as an integer, or opening the dialog throws.
                FansContributionDialog dialog = new FansContributionDialog(ReplayActivity
                        .this, Integer.valueOf(replayInfo.getRoomId()));
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

    }
    /**
     * Clears the fullscreen and no-limits flags so the status bar returns, then moves topLayout
     * down by the status bar height so the bar doesn't cover it. Removing the pending hide first
     * keeps a single countdown of 5,000 ms.
     */
    private void showControls() {
        controlsVisible = true;
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000);

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        topLayout.setTranslationY(getStatusBarHeight());
    }

    /**
     * Looks up the platform dimen by name. It returns 0 when the resource id isn't found, which
     * leaves topLayout unshifted.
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
     * Reverses showControls: restores fullscreen and no-limits flags and moves topLayout back to
     * 0. It runs from hideControlsTask, so it leaves the timer alone.
     */
    private void hideControls() {
        controlsVisible = false;

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        topLayout.setTranslationY(0);
    }

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Android calls this instead of recreating the activity only for changes the manifest declares
     * as handled. The position is saved before re-inflating because setupListeners starts the
     * video over from its path. seekTo then restores the position, and the new follow toggle and
     * gift slots are refreshed and cleared.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int position = videoView.getCurrentPosition();
        setContentView(R.layout.activity_replay);
        bindViews();
        setupListeners();
        videoView.seekTo(position);
        loadFollowState();
        resetGiftViews();
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Reports the replay view with no callback.
     */
    private void loadReplayInfo() {
        LiveApi.viewReplay(replayInfo.getReplayId(), null);
    }

    /**
     * Fetches the follow flag and sets the toggle on the UI thread: 0 unchecks it and any other
     * value checks it. A failure leaves the toggle as it was.
     */
    private void loadFollowState() {
        LiveApi.fetchFollow(replayInfo.getAnchorId(), new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                // Parsed on the callback's thread. Only the view change is moved to the UI thread.
                final Follow follow = new Gson().fromJson(response, Follow.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(follow.v.data.follow == 0){
                            followToggle.setChecked(false);
                        }else{
                            followToggle.setChecked(true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Called by the gift queue with a dynamic gift. The named animation is loaded before switching
     * threads, then the dynamic slot is shown with nickname, text and avatar, and the animation
     * starts.
     */
    @Override
    public void showDynamicGift(final com.solnevia.android.live.domain.model.SongInfo info) {
        if (giftsPaused) return;
        final AnimationDrawable animation = AnimationManager.getInstance().loadAnimation(info.getAnimationName());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dynamicGiftLayout.setVisibility(View.VISIBLE);
                dynamicGiftNick.setText(info.getNickname());
                dynamicGiftContent.setText(info.getDescription());
                loadAvatar(info.getAvatar(), dynamicGiftUserIcon);
                dynamicGiftAnim.setImageDrawable(animation);
                animation.start();
            }
        });
    }

    /**
     * Hides the dynamic slot and stops whatever animation drawable it holds. A null drawable is
     * skipped.
     */
    @Override
    public void onGiftEnd() {
        if (giftsPaused) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dynamicGiftLayout.setVisibility(View.GONE);
                AnimationDrawable animation = (AnimationDrawable) dynamicGiftAnim.getDrawable();
                if (animation != null) animation.stop();
            }
        });
    }

    /**
     * Places the gift in the first hidden static slot, else the second. When both are visible, it
     * returns without using the item or calling the callback. When a slot's counter animation
     * ends, the slot is hidden, its label reset to "X 1", the item marked finished, and
     * callback.onDone lets the queue continue.
     */
    @Override
    public void showStaticGift(final GiftAnimItem giftItem, final com.solnevia.android.live.domain.model.SongInfo info, final GiftAnimDoneCallback callback) {
        if (giftsPaused) return;
        if (staticGiftLayout1.getVisibility() == View.GONE) {
            staticGiftLayout1.setVisibility(View.VISIBLE);
            staticGiftNick1.setText(info.getNickname());
            staticGiftContent1.setText(info.getDescription());

            loadAvatar(info.getAvatar(), staticGiftUserIcon1);
            // The icon is read from the animation manager's download directory, under the name
            // StringUtils.md5 gives for its URL, so it must already be stored there.
            String fileName = StringUtils.md5(info.getIconUrl());
            File file = new File(AnimationManager.getInstance().getDownloadDir(), fileName);
            String url = "file://" + file.getAbsolutePath();
            ImageLoader.getInstance().displayImage(url, staticGiftIcon1);
            staticGiftView1.setListener(new StaticGiftView.StaticGiftAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    staticGiftLayout1.setVisibility(View.GONE);
                    staticGiftView1.setText("X 1");
                    giftItem.setFinished(true);
                    callback.onDone();
                }
            });
            // The gift count must be an integer string, or valueOf
            // throws.
            staticGiftView1.setNum(Integer.valueOf(info.getCount()));
        } else if (staticGiftLayout2.getVisibility() == View.GONE) {
            staticGiftLayout2.setVisibility(View.VISIBLE);
            staticGiftNick2.setText(info.getNickname());
            staticGiftContent2.setText(info.getDescription());

            loadAvatar(info.getAvatar(), staticGiftUserIcon2);
            String fileName = StringUtils.md5(info.getIconUrl());
            File file = new File(AnimationManager.getInstance().getDownloadDir(), fileName);
            String url = "file://" + file.getAbsolutePath();
            ImageLoader.getInstance().displayImage(url, staticGiftIcon2);
            staticGiftView2.setListener(new StaticGiftView.StaticGiftAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    staticGiftLayout2.setVisibility(View.GONE);
                    staticGiftView2.setText("X 1");
                    giftItem.setFinished(true);
                    callback.onDone();
                }
            });
            staticGiftView2.setNum(Integer.valueOf(info.getCount()));
        }
    }

    /**
     * Cancels both counter animations, hides both static slots, stops a running dynamic animation
     * and hides its slot. Used on seek, layout rebuild and destroy. Items already queued in the
     * players are not cleared here.
     */
    private void resetGiftViews() {
        staticGiftView1.cancelAnimation();
        staticGiftView2.cancelAnimation();
        staticGiftLayout1.setVisibility(View.GONE);
        staticGiftLayout2.setVisibility(View.GONE);

        AnimationDrawable animation = (AnimationDrawable) dynamicGiftAnim.getDrawable();
        if (animation != null && animation.isRunning()) animation.stop();

        dynamicGiftLayout.setVisibility(View.GONE);
    }

    /**
     * Requests the barrage page that starts at currentSecond. The response's time becomes the
     * next anchor second, and its remaining counts decide whether the tick asks for more.
     */
    private void loadBarrages() {
        loadingBarrages = true;
        // Requests the page starting at currentSecond, with the two fixed 0.0 arguments passed
        // unchanged.
        LiveApi.fetchReplayComments(replayInfo.getRoomId(), replayInfo.getReplayId(), 0.0, 0.0, currentSecond, new LiveApi.Callback() {

            @Override
            public void onSuccess(String response) {
                ReplayDataInfo info = new Gson().fromJson(response,
                        ReplayDataInfo.class);
                // The response is parsed and mapped to a page. A null page changes no state.
                TrackPage page = DomainMapper.toReplayPage(info.v.data);
                if (page != null) {
                    // New barrages are appended, while pending gifts are replaced by the new
                    // page's gifts.
                    barrages.addAll(page.getBarrages());
                    pendingGifts.clear();
                    pendingGifts.addAll(page.getGifts());

                    // Caps the not-yet-due list from the front. For example, 160 fetched lines
                    // keep entries 60..159 and drop the first 60.
                    int size = barrages.size();
                    if (size > 0) {
                        if (size > MAX_BARRAGE_COUNT) {
                            barrages.subList(0, size - MAX_BARRAGE_COUNT).clear();
                        }
                    }
                    remainingGifts = page.getRemainingGifts();
                    remainingBarrages = page.getRemainingBarrages();
                    // The next page starts at the time this page reports, and the tick waits until
                    // playback is within one second of it.
                    currentSecond = page.getTime();
                    // The flag is cleared on a non-null page or a failure. A null page leaves it
                    // set, which blocks further page loads from the tick.
                    loadingBarrages = false;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingBarrages = false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share library, so it receives the outcome of screens it opened
        // for a share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus delivers this on the main thread. A switch to mobile data pauses the video and asks
     * the user: yes resumes playback and no closes the activity. Other network states are ignored.
     */
    public void onEventMainThread(NetworkStateHolder event) {
        if (event.getState() == NetworkStateHolder.NetworkType.Mobile) {
            //提示用户使用移动网络播放可能多耗费手机流量
            videoView.pause();
            MiaApplication.getInstance().confirmMobileDataPlayback(new MiaApplication.NetworkChoiceCallback() {
                @Override
                public void onChoice(boolean choice) {
                    if (choice) {
                        videoView.start();
                    } else {
                        finish();
                    }
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        // Removes the tick first, so it stops reading views and lists of a destroyed activity.
        handler.removeCallbacks(progressTask);
        resetGiftViews();
        EventBus.getDefault().unregister(this);
        // Unbinds with the connection created in bindPlayerService.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Shows the message inside the replay root view group rather than as a system toast.
     */
    private void showToast(String msg) {
        ToastUtils.show(this, msg, (ViewGroup) findViewById(R.id.replay_root));
    }

    private void loadAvatar(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, AppConfig.avatarOptions);
    }

    /**
     * Shares a web link with the anchor avatar as thumbnail, plus the replay's share title, text
     * and URL, to the given platform.
     */
    private void shareTo(com.umeng.socialize.bean.SHARE_MEDIA platform) {
        com.umeng.socialize.media.UMWeb media = new com.umeng.socialize.media.UMWeb(replayInfo.getShareUrl());
        media.setThumb(replayInfo.getAnchorAvatar());
        media.setTitle(replayInfo.getShareTitle());
        new ShareAction(this).setPlatform(platform)
                .withText(replayInfo.getShareContent())
                .withTitle(replayInfo.getShareTitle())
                .withTargetUrl(replayInfo.getShareUrl())
                .withMedia(media)
                .share();
    }

    /**
     * The Weibo share sends the avatar as an image, the title joined with the Weibo text, an empty
     * title and the share URL.
     */
    private void shareToWeibo() {
        com.umeng.socialize.media.UMImage weiboImageContent = new com.umeng.socialize.media.UMImage(this, replayInfo.getAnchorAvatar());

        new ShareAction(this).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.SINA)
                .withText(replayInfo.getShareTitle()+replayInfo.getWeiboShareContent())
                .withTitle("")
                .withTargetUrl(replayInfo.getShareUrl())
                .withMedia(weiboImageContent)
                .share();
    }

    /**
     * Receives touches no child view consumed. On lift, it shows the controls if hidden, or
     * restarts the five-second hide countdown if shown. Returning true claims the down event,
     * which is needed for the up event to arrive here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!controlsVisible) showControls();
                else {
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 5000);
                }
                break;
        }
        return true;
    }

    /**
     * Remembers the target position while dragging and acts only on release. On release it seeks
     * and resets the sync state to the new position.
     */
    class SeekListener implements SeekBar.OnSeekBarChangeListener {
        int seekPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) return;
            //用户主动操作进度条
            seekPosition = replayInfo.getDuration() * 1000 * progress / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A touch that doesn't move the thumb seeks to where playback is.
            seekPosition = videoView.getCurrentPosition();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            videoView.seekTo(seekPosition);
            // Same round-up as the tick, then one more second. For example, 30,000 ms gives 30
            // then 31, and 30,500 ms gives 31 then 32.
            currentSecond = (seekPosition % 1000 == 0) ? seekPosition / 1000 : (seekPosition / 1000 + 1);
            currentSecond += 1;// 延后一秒开始刷新数据
            // Clears both barrage lists and the gift slots, so lines from the old position vanish.
            // pendingGifts is replaced when the next page arrives.
            barrages.clear();
            shownBarrages.clear();
            barrageAdapter.notifyDataSetChanged();
            resetGiftViews();
            // Requests the page at the new currentSecond without checking loadingBarrages.
            loadBarrages();
        }
    }

    /**
     * Adapter over the activity's shownBarrages. Lines with mode 1 use the gift holder with system
     * color and plain text. All others use the barrage holder with a nickname prefix.
     */
    class BarrageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_BARRAGE = 1;
        private static final int TYPE_REWARD = 2;

        private LayoutInflater inflater;

        public BarrageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types inflate the same item layout; only the binding differs.
            View view = inflater.inflate(R.layout.item_barrage, parent, false);
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_BARRAGE) {
                holder = new BarrageViewHolder(view);
            } else {
                holder = new GiftViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            com.solnevia.android.live.domain.model.StreamOptions barrage = shownBarrages.get(position);
            if (holder instanceof BarrageViewHolder) {
                ((BarrageViewHolder) holder).bind(barrage);
            } else if(holder instanceof GiftViewHolder){
                ((GiftViewHolder) holder).bind(barrage);
            }
        }

        @Override
        public int getItemCount() {
            // The null guard returns 0 if the adapter is queried before the list is set.
            return shownBarrages == null ? 0 : shownBarrages.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Mode 1 maps to TYPE_REWARD and every other mode maps to TYPE_BARRAGE.
            int type = shownBarrages.get(position).getMode();
            if (type == 1) return TYPE_REWARD;
            else return TYPE_BARRAGE;
        }

        class GiftViewHolder extends RecyclerView.ViewHolder {

            public TextView contentView;
            public ImageView rewardAlbumView;
            public ImageView sendGiftView;

            public GiftViewHolder(View itemView) {
                super(itemView);
                contentView = (TextView) itemView.findViewById(R.id.content_textview);
                rewardAlbumView = (ImageView) itemView.findViewById(R.id.reward_album_imageview);
                sendGiftView = (ImageView) itemView.findViewById(R.id.send_gift_imageview);
            }


            /**
             * Gift and reward lines show their text alone in the system color. The two icons are
             * shown or hidden by the line's flags.
             */
            public void bind(com.solnevia.android.live.domain.model.StreamOptions barrage) {
                contentView.setText(barrage.getText());
                contentView.setTextColor(systemBarrageColor);
                rewardAlbumView.setVisibility(barrage.isAlbumRewarder() ? View.VISIBLE : View.GONE);
                sendGiftView.setVisibility(barrage.isGiftSender() ? View.VISIBLE : View.GONE);
            }

        }


        class BarrageViewHolder extends RecyclerView.ViewHolder {
            public TextView contentView;
            public ImageView rewardAlbumView;
            public ImageView sendGiftView;

            public BarrageViewHolder(View view) {
                super(view);
                contentView = (TextView) view.findViewById(R.id.content_textview);
                rewardAlbumView = (ImageView) view.findViewById(R.id.reward_album_imageview);
                sendGiftView = (ImageView) view.findViewById(R.id.send_gift_imageview);
            }

            public void bind(com.solnevia.android.live.domain.model.StreamOptions barrage) {
                // Builds "nickname:text" and colors the nickname plus colon in black. For example,
                // "Ann" spans 0..4 and covers "Ann:", while the rest takes barrageColor. The
                // line's rank must be non-null.
                SpannableString ss = new SpannableString(barrage.getRank().getNickname() + ":" + barrage.getText());
                int color = getResources().getColor(R.color.black);
                ss.setSpan(new ForegroundColorSpan(color), 0, barrage.getRank().getNickname().length() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(ss);
                contentView.setTextColor(barrageColor);
                rewardAlbumView.setVisibility(barrage.isAlbumRewarder() ? View.VISIBLE : View.GONE);
                sendGiftView.setVisibility(barrage.isGiftSender() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
