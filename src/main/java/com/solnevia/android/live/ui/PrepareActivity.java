/*
 * Shows a camera preview before a live broadcast, lets the host set a title, pick an album, toggle
 * beauty filtering and switch cameras, then hands the collected settings to LiveActivity. A room
 * is requested from the server as soon as the screen is created. Its ID and share URL land in
 * prepareParams, which every listener reads and writes and which is finally passed as the
 * "argPrepare" extra. The preview runs between onResume and onPause on the shared ZegoAVKit
 * instance. Capture rotation follows the display through a DisplayListener, or through
 * onConfigurationChanged on older platforms. Starting the broadcast chains two server calls and
 * leaves this screen only after both succeed.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.account.AppPreferences;
import com.solnevia.android.live.account.ZegoAvKitManager;
import com.solnevia.android.live.domain.model.ShareInfo;
import com.solnevia.android.live.domain.server.CreateRoomInfo;
import com.solnevia.android.live.domain.server.SetTitleInfo;
import com.solnevia.android.live.event.TextHolder;
import com.solnevia.android.live.app.runtime.BusinessLogManager;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import java.nio.charset.Charset;

import de.greenrobot.event.EventBus;

public class PrepareActivity extends BaseActivity {

    private static final String LOG_TAG = "PrepareActivity";

    /**
     * Plain holder for the view references that bindViews looks up once; every other method
     * reaches the views through it.
     */
    class PrepareViews
    {
        public SurfaceView surfaceView;
        public EditText titleEditText;
        public TextView changeAlbumTextView;
        public ImageView unusedImageView;
        public ImageView albumCoverImageView;
        public Button startLiveButton;
        public ImageView closeImageView;
        public ImageView cameraImageView;
        public ViewGroup operationLayout;
        public RelativeLayout albumLayout;
        public ImageView removeAlbumImageView;
        public TextView albumTitleTextView;
        public ToggleButton beautyToggleButton;
    }

    private PrepareViews views;
    /**
     * Assigned only in startPreview, so it stays null until the first onResume; the camera, beauty
     * and rotation code all rely on that having happened.
     */
    private ZegoAVKit zegoAVKit;
    /**
     * Carries every choice made on this screen: title, beauty flag, front-camera flag, room ID,
     * share URL, share info, chosen album and display rotation.
     */
    private com.solnevia.android.live.domain.model.TrackState prepareParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_prepare);
        bindViews();
        prepareParams = new com.solnevia.android.live.domain.model.TrackState();
        prepareParams.setTitle("");
        // Beauty and camera choices start from the saved preferences, which the toggle listeners
        // write back.
        prepareParams.setBeautyEnabled(AppPreferences.getInstance().isLiveUseBeauty());
        prepareParams.setFrontCamera(AppPreferences.getInstance().isLiveUseFromCamera());
        // The room request goes out before the screen is usable; its result fills the room ID that
        // the start button checks.
        createRoom();
        registerDisplayListener();
    }

    private DisplayManager.DisplayListener displayListener;

    /**
     * Only registers a display listener so that capture rotation tracks the screen. Below API 17,
     * where DisplayManager listeners are unavailable, onConfigurationChanged does this instead.
     */
    private void registerDisplayListener() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            displayListener = new DisplayManager.DisplayListener() {

                @Override
                public void onDisplayAdded(int displayId) {

                }

                @Override
                public void onDisplayChanged(int displayId) {
                    updateCaptureRotation();
                }

                @Override
                public void onDisplayRemoved(int displayId) {

                }
            };

            ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).registerDisplayListener(displayListener, null);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are bound in onStart, so they are set again each time the activity becomes
        // visible; a new click listener replaces the old one, and bindBeautyListener also resyncs
        // the toggle with prepareParams.
        bindAlbumListeners();
        bindStartLiveListener();
        bindCameraListener();
        bindCloseListener();
        bindBeautyListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preview starts on every resume and stops on every pause, so it isn't running while
        // another activity, such as the album chooser, is in front.
        startPreview();
    }


    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same API check as registration, so the listener is removed only where it was
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((DisplayManager)getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(displayListener);
        }
    }

    private static final int ALBUM_REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ALBUM_REQUEST_CODE:
                // A cancelled chooser, or a result without the album extra, leaves the current
                // album untouched.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("arg_selected_album")) {
                        com.solnevia.android.live.domain.model.ProfileInfo album = (com.solnevia.android.live.domain.model.ProfileInfo)data.getSerializableExtra("arg_selected_album");
                        setAlbum(album);
                    }
                }
                break;
        }
    }

    private void bindViews() {
        views = new PrepareViews();
        views.surfaceView = (SurfaceView)findViewById(R.id.preview_surfaceview);
        views.titleEditText = (EditText)findViewById(R.id.title_edittext);
        views.changeAlbumTextView = (TextView)findViewById(R.id.change_album_textview);
        views.albumCoverImageView = (ImageView)findViewById(R.id.album_cover_imageview);
        views.startLiveButton = (Button)findViewById(R.id.start_live_button);
        views.closeImageView = (ImageView)findViewById(R.id.close_imageview);
        views.cameraImageView = (ImageView)findViewById(R.id.camera_imageview);
        views.operationLayout = (ViewGroup)findViewById(R.id.operation_layout);
        views.albumLayout = (RelativeLayout)findViewById(R.id.album_layout);
        views.albumTitleTextView = (TextView)findViewById(R.id.album_title_textview);
        views.removeAlbumImageView = (ImageView)findViewById(R.id.remove_album_imageview);
        views.beautyToggleButton = (ToggleButton)findViewById(R.id.beauty_togglebutton);
    }

    private void startPreview() {
        zegoAVKit = ZegoAvKitManager.getInstance().getKit();
        // The view is reattached on every resume because stopPreview detaches it.
        zegoAVKit.setLocalView(views.surfaceView);
        zegoAVKit.setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill);
        // Applies the camera and beauty choices held in prepareParams, so toggles made before a
        // pause survive the restart of the preview.
        zegoAVKit.setFrontCam(prepareParams.isFrontCamera());
        if (prepareParams.isBeautyEnabled()) {
            zegoAVKit.enableBeautifying(1);
        } else {
            zegoAVKit.enableBeautifying(0);
        }
        zegoAVKit.startPreview();
    }

    private void stopPreview() {
        zegoAVKit.stopPreview();
        zegoAVKit.setLocalView(null);

    }
    private void createRoom() {

        // The response of createRoom is treated as the created room: it is parsed as CreateRoomInfo
        // for the room ID and the share URL.
        LiveApi.createRoom(new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                CreateRoomInfo bean = new Gson().fromJson(response, CreateRoomInfo.class);
                prepareParams.setRoomId(bean.v.data.roomID);
                prepareParams.setShareUrl(bean.v.data.shareUrl);
                BusinessLogManager.getInstance().logInfo(LOG_TAG, "Create Room Success");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "Error on Create Live Room: " + errorCode + ", " + errorMessage);
                BusinessLogManager.getInstance().logError(LOG_TAG, "Error on Create Live Room: " + errorCode + ", " + errorMessage);
                EventBus.getDefault().post(new TextHolder(errorMessage));
                // Without a room the broadcast can't start, so a failure closes the screen after
                // logging and posting the error text.
                finish();
            }
        });
    }
    private void bindAlbumListeners() {
        views.changeAlbumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.solnevia.android.live.domain.model.Achievement user = UserSession.getInstance().getCurrentUser();
                Intent intent = new Intent(PrepareActivity.this, ChooseAlbumActivity.class);
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                // The chooser receives the current user's ID, plus the current display rotation
                // under "orientation".
                intent.putExtra("arg_user_id", user.getUserId());
                intent.putExtra("orientation", rotation);
                startActivityForResult(intent, ALBUM_REQUEST_CODE);
            }
        });

        views.removeAlbumImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareParams.setAlbum(null);

                views.albumLayout.setVisibility(View.GONE);
                views.changeAlbumTextView.setVisibility(View.VISIBLE);
                // Passes "0" where setAlbum passes the album's id, and gives no
                // callback, so the server response is ignored; the local state is already cleared
                // above.
                LiveApi.setRoomAlbum(prepareParams.getRoomId(), "0", 0, null);
            }
        });
    }

    private void bindStartLiveListener() {
        views.startLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: empty title, byte length, then whether the room exists. The
                // first failure shows a toast and stops.
                String title = views.titleEditText.getText().toString().trim();
                if (title.isEmpty()) {
                    showToast("直播需要一个标题");
                    return;
                }
                // The limit is on UTF-8 bytes, not characters: a 100-letter ASCII title is 100
                // bytes and passes, while 34 Chinese characters take 3 bytes each, 102 bytes, and
                // are rejected.
                if (title.getBytes(Charset.forName("utf-8")).length > 100) {
                    showToast("标题太长，中文50字符，英文100字符");
                    return;
                }

                // A room ID of 0 is taken to mean the room request has not succeeded.
                if (prepareParams.getRoomId() == 0) {
                    showToast("创建直播房出错了，请退出重来");
                    return;
                }

                int orientation = 0; //竖屏
                // Anything not portrait, including an undefined orientation, is sent as 1.
                if (getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                    orientation = 1; //横屏
                }

                // The first call sends the room ID and orientation. Only on its success is the
                // title sent with setRoomTitle, whose response is parsed as SetTitleInfo.
                LiveApi.setRoomHorizontal(prepareParams.getRoomId(), orientation, new LiveApi.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        LiveApi.setRoomTitle(prepareParams.getRoomId(), title, new LiveApi.Callback() {
                            @Override
                            public void onSuccess(String response) {
                                prepareParams.setTitle(title);
                                SetTitleInfo bean = new Gson().fromJson(response, SetTitleInfo.class);
                                ShareInfo shareInfo = new ShareInfo();
                                // weiboShareContent is the text the Weibo share appends to the title.
                                shareInfo.setTitle(bean.v.data.shareTitle);
                                shareInfo.setUrl(bean.v.data.shareUrl);
                                shareInfo.setContent(bean.v.data.shareContent);
                                shareInfo.setWeiboShareContent(bean.v.data.wbShareContent);
                                prepareParams.setShareInfo(shareInfo);
                                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                                // Rotation is read after both server calls, so it reflects the
                                // screen at hand-off time.
                                prepareParams.setRotation(rotation);
                                // The server callbacks are not assumed to run on the main thread,
                                // so starting LiveActivity and finishing are posted to it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(PrepareActivity.this, LiveActivity.class);
                                        intent.putExtra("argPrepare", prepareParams);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode, final String errorMessage) {

                        // Only a failure of the first call is shown to the host.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(errorMessage);
                            }
                        });
                    }
                });
            }
        });
    }

    private void bindBeautyListener() {
        // The checked state is set from prepareParams before the listener is attached, so the
        // toggle matches the saved preference.
        views.beautyToggleButton.setChecked(prepareParams.isBeautyEnabled());
        views.beautyToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, applies it to the running preview as 1 or 0, then persists it
                // for the next session.
                prepareParams.setBeautyEnabled(!prepareParams.isBeautyEnabled());

                if (prepareParams.isBeautyEnabled()) {
                    zegoAVKit.enableBeautifying(1);
                } else {
                    zegoAVKit.enableBeautifying(0);
                }

                AppPreferences.getInstance().setLiveUseBeauty(prepareParams.isBeautyEnabled());
            }
        });
    }

    private void loadCoverImage(String cover, ImageView imageView) {
        // Missing or failing URLs show default_cover. Images go to the disk cache but not to
        // memory, are scaled exactly to the view, decoded as RGB_565 at two bytes per pixel, and
        // drawn with 5-pixel rounded corners and a 5-pixel margin.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_cover)
                .showImageOnFail(R.drawable.default_cover)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(5,5))
                .build();
        ImageLoader.getInstance().displayImage(cover, imageView, options);
    }

    private void hideKeyboard() {
        View v = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is done.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void bindCloseListener() {
        views.closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrepareActivity.this.finish();
            }
        });
    }
    private void bindCameraListener() {
        views.cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the front-camera flag switches the live preview at
                // once and stores the choice.
                prepareParams.setFrontCamera(!prepareParams.isFrontCamera());
                zegoAVKit.setFrontCam(prepareParams.isFrontCamera());
                AppPreferences.getInstance().setLiveUseFromCamera(prepareParams.isFrontCamera());
            }
        });
    }

    private void showToast(String message) {
        // Toasts are shown relative to operationLayout through ToastUtils.
        ToastUtils.show(this, message, views.operationLayout);
    }

    private void setAlbum(final com.solnevia.android.live.domain.model.ProfileInfo album) {
        // A null album only hides the cover image; the album layout and the stored album are left
        // as they were.
        if (album == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.albumCoverImageView.setVisibility(View.GONE);
                }
            });
            return;
        }
        // The album is sent to the server first; prepareParams and the views change only after the
        // server accepts it.
        LiveApi.setRoomAlbum(prepareParams.getRoomId(),album.getId(), 0, new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                prepareParams.setAlbum(album);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadCoverImage(album.getCoverUrl(), views.albumCoverImageView);
                        views.albumTitleTextView.setText(album.getTitle());
                        views.albumLayout.setVisibility(View.VISIBLE);
                        views.changeAlbumTextView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("设置打赏专辑失败：" + errorMessage);
                    }
                });
            }
        });
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // 屏幕方向改变，重新设置推流的旋转角度
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and above the DisplayListener from registerDisplayListener handles this,
            // so it is done here only on older levels to avoid doing it twice.
            updateCaptureRotation();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void updateCaptureRotation()
    {
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();

        // The capture rotation is the display rotation turned the other way, (360 - r) mod 360: 90
        // maps to 270 and 270 maps to 90, while 0 and 180 map to themselves.
        switch (rotation) {
            case Surface.ROTATION_0:
                zegoAVKit.setCaptureRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_0);
                break;
            case Surface.ROTATION_90:
                zegoAVKit.setCaptureRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_270);
                break;
            case Surface.ROTATION_180:
                zegoAVKit.setCaptureRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_180);
                break;
            case Surface.ROTATION_270:
                zegoAVKit.setCaptureRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_90);
                break;
        }
    }
}
