/*
 * Full-screen player for one video passed in the intent as a serialized DeviceInfo. It reports the
 * playback to the server, starts the VideoView and keeps a seek bar and two mm:ss labels in step
 * through a Runnable that reposts itself every second on a shared Handler. Tapping the video
 * surface toggles the overlay controls, which also hide themselves after five seconds and move the
 * window in and out of fullscreen. While started, it binds PlayerService and stops that service's
 * playback on connect, and a network event pauses the video on mobile data until the user
 * confirms.
 */
package com.solnevia.android.live.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.model.DeviceInfo;
import com.solnevia.android.live.event.NetworkStateHolder;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.service.PlayerService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;

public class VideoPlayActivity extends BaseActivity {
    /**
     * Intent extra key for the Serializable DeviceInfo; callers must supply it, because
     * reportPlayback and initViews dereference the value right after onCreate reads it.
     */
    public static final String VIDEO_DATA = "videoData";
    private DeviceInfo videoInfo;
    private ProgressBar progressBar;
    private VideoView videoView;
    private ImageView closeButton;
    /**
     * Whether the close button and bottom bar are showing; the touch listener reads it to choose
     * between showing and hiding.
     */
    private boolean controlsShown = true;
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView;
    /**
     * Formats millisecond positions as minutes and seconds; with the UTC zone set in onCreate,
     * 754000 ms formats as 12:34.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    private ImageView shareButton;
    private ToggleButton playToggle;
    private ImageView coverView;
    private FrameLayout operationLayout;
    private Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms whether or not the video plays, so the bar and labels change
     * only during playback; onPrepared starts the chain and onDestroy removes it. Progress is a
     * percentage of the duration: at 30000 ms of 120000 ms it sets 25.
     */
    private Runnable progressUpdater = new Runnable() {
        int position;

        @Override
        public void run() {
            if (videoView.isPlaying()) {
                position = videoView.getCurrentPosition();
                // The total is written once, on the first playing tick while the label still holds
                // its 00:00 text, and left alone after that.
                if (totalTimeView.getText().equals("00:00")) {
                    totalTimeView.setText(timeFormat.format(videoView.getDuration()));
                }
                seekBar.setProgress((int) (100.0f * position / videoView.getDuration()));
                currentTimeView.setText(timeFormat.format(position));
            }
            handler.postDelayed(progressUpdater, 1000);
        }
    };
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    private LinearLayout bottomLayout;
    private ServiceConnection connection;
    private PlayerService playerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            // On API 16 and up the content is laid out behind the status and navigation bars, and
            // LAYOUT_STABLE keeps the layout from jumping when showControls and hideControls
            // toggle FLAG_FULLSCREEN.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_video_play);
        // Lets onEventMainThread receive network changes; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // positions are durations, so they must not be shifted by the device time zone
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Must run before reportPlayback and initViews, which both read videoInfo.
        videoInfo = (DeviceInfo) getIntent().getSerializableExtra(VIDEO_DATA);
        reportPlayback();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screen stays awake only between onStart and onStop, where the flag is cleared.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bindPlayerService();
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbindService(connection);
        super.onStop();
    }

    private void bindPlayerService() {
        // A new connection is made on each onStart, so the unbind in onStop always releases the
        // binding made by the latest start.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                playerService = ((PlayerService.LocalBinder) service).getService();
                if (playerService != null) {
                    // Halts whatever the bound PlayerService is playing, so only this activity's
                    // video runs while it is visible.
                    playerService.stopPlayback();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playerService = null;
            }
        };
        Intent intent = new Intent(this, PlayerService.class);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.video_progress_bar);
        videoView = (VideoView) findViewById(R.id.video_video_view);
        closeButton = (ImageView) findViewById(R.id.video_close);
        seekBar = (SeekBar) findViewById(R.id.video_seek_bar);
        currentTimeView = (TextView) findViewById(R.id.video_current_position);
        shareButton = (ImageView) findViewById(R.id.video_share);
        playToggle = (ToggleButton) findViewById(R.id.video_play_toggle);
        coverView = (ImageView) findViewById(R.id.video_cover);
        operationLayout = (FrameLayout) findViewById(R.id.video_operation_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.video_bottom_layout);
        totalTimeView = (TextView) findViewById(R.id.video_total_position);

        // Playback starts only for a non-empty URL; otherwise nothing plays and no hide timer is
        // posted.
        if (videoInfo.getVideoUrl() != null && !videoInfo.getVideoUrl().isEmpty()) {
            videoView.setVideoPath(videoInfo.getVideoUrl());
            videoView.start();
            playToggle.setChecked(true);
            showControls();
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                // Removing first keeps a single updater chain if the player prepares again, so the
                // tick rate never doubles.
                handler.removeCallbacks(progressUpdater);
                handler.postDelayed(progressUpdater, 0);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets the controls to their start state, then closes the activity as soon as
                // the video ends.
                playToggle.setChecked(false);
                seekBar.setProgress(0);
                currentTimeView.setText("00:00");
                videoView.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                VideoPlayActivity.this.finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.stopPlayback();
                VideoPlayActivity.this.finish();
            }
        });

        playToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed tells a user tap from a setChecked call made in code, such as the one
                // on completion, so only taps start or pause the video.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        videoView.start();
                    } else {
                        videoView.pause();
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ShareDialog shareDialog = new ShareDialog(VideoPlayActivity.this);
                shareDialog.setShareListener(new ShareDialog.ShareListener() {
                    @Override
                    public void shareToWechatCircle() {
                        shareDialog.dismiss();
                        // umeng share
                        shareTo(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE);
                    }

                    @Override
                    public void shareToWechat() {
                        shareDialog.dismiss();
                        // umeng share
                        shareTo(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN);
                    }

                    @Override
                    public void shareToQq() {
                        shareDialog.dismiss();
                        // umeng share
                        shareTo(com.umeng.socialize.bean.SHARE_MEDIA.QQ);
                    }

                    @Override
                    public void shareToWeibo() {
                        shareDialog.dismiss();
                        // umeng share
                        shareToSina();
                    }
                });
                shareDialog.show();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekListener());

        operationLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch event that reaches this listener flips the controls; returning false
                // leaves the event to the view's own handling.
                if (!controlsShown) {
                    showControls();
                } else {
                    hideControls();
                }
                return false;
            }
        });

        // consumes clicks so they do not reach the layout below
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void showControls() {
        controlsShown = true;
        closeButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        // Restarting the timer makes the controls vanish 5000 ms after the most recent show, not
        // the first.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000);

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clearing FULLSCREEN brings the status bar back, and the close button is shifted down by
        // the bar's height so it is not drawn underneath it.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        closeButton.setTranslationY(getStatusBarHeight());
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; an id of 0 means it was not found, and the
        // height is then 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void hideControls() {
        controlsShown = false;
        closeButton.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Mirror of showControls: fullscreen returns and the close button goes back to offset 0,
        // but the hide timer is left as it was.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        closeButton.setTranslationY(0f);
    }

    class SeekListener implements SeekBar.OnSeekBarChangeListener {
        int seekPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps bar progress to milliseconds, multiplying before dividing to keep
                // precision: duration 120000, progress 25 and max 100 give 30000.
                seekPosition = videoView.getDuration() * progress / seekBar.getMax();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // seek in the media player
            videoView.seekTo(seekPosition);
        }
    }

    /**
     * Called once per onCreate, before the views are set up.
     */
    private void reportPlayback() {
        // report play back
        LiveApi.playVideo(videoInfo.getId(), null);
    }

    /**
     * Reacts only to a switch to mobile data: it pauses, then resumes on a yes answer or closes
     * the activity on a no; other network states change nothing.
     */
    public void onEventMainThread(NetworkStateHolder e) {
        if (e.getState() == NetworkStateHolder.NetworkType.Mobile) {
            videoView.pause();
            MiaApplication.getInstance().confirmMobileDataPlayback(new MiaApplication.NetworkChoiceCallback() {
                @Override
                public void onChoice(boolean yes) {
                    if (yes) {
                        videoView.start();
                    } else {
                        VideoPlayActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * Shares a web page built from the video's share URL, image and title to the chosen platform;
     * the share dialog uses it for three of its four targets.
     */
    private void shareTo(com.umeng.socialize.bean.SHARE_MEDIA platform) {
        com.umeng.socialize.media.UMWeb webPage = new com.umeng.socialize.media.UMWeb(videoInfo.getShareUrl());
        webPage.setThumb(videoInfo.getShareImage());
        webPage.setTitle(videoInfo.getShareTitle());
        new ShareAction(this).setPlatform(platform)
                .withText(videoInfo.getShareContent())
                .withTitle(videoInfo.getShareTitle())
                .withTargetUrl(videoInfo.getShareUrl())
                .withMedia(webPage)
                .share();
    }

    private void shareToSina() {
        // The Weibo target sends an image instead of a web page, joins the share title with the
        // Weibo-specific content as its text, and leaves the title empty.
        com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(this, videoInfo.getShareImage());
        new ShareAction(this).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.SINA)
                .withText(videoInfo.getShareTitle() + videoInfo.getWeiboShareContent())
                .withTitle("")
                .withTargetUrl(videoInfo.getShareUrl())
                .withMedia(image)
                .share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share SDK so that share flows that return through another
        // activity can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both runnables repost themselves, so they are removed here to keep them from touching
        // the views after the activity is gone.
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(progressUpdater);
        EventBus.getDefault().unregister(this);
    }
}
