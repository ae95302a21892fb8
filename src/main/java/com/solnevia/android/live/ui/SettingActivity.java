/*
 * Runs the account settings screen for a logged-in member: it shows and edits the avatar,
 * nickname, sex and password, shows the app version and storage use, clears cached media and
 * downloaded music, and logs out. An avatar change passes through a storage permission check, the
 * photo picker, the crop screen, a LiveApi config fetch and a binary PUT upload, and ends when
 * uploadReceiver sees the completion broadcast, evicts the old cached image and reloads the
 * avatar. The EventBus subscription and the upload receiver are registered in onResume and removed
 * in onPause, so events and upload results arrive only while the screen is in front. Storage sizes
 * are computed and folders deleted in AsyncTasks, whose onPostExecute writes the results back into
 * the views held by the ViewHolder.
 */
package com.solnevia.android.live.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.account.AppPreferences;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.model.Achievement;
import com.solnevia.android.live.domain.server.UploadImageInfo;
import com.solnevia.android.live.event.EmptyEvent;
import com.solnevia.android.live.event.SignatureChangedEvent;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.network.MusicDownloadManager;
import com.solnevia.android.live.ui.login.LicenseActivity;
import com.solnevia.android.live.ui.login.LoginOrRegisterActivity;
import com.solnevia.android.live.ui.login.ResetPasswordActivity;
import com.solnevia.android.live.ui.widget.sweetalert.SweetAlertDialog;
import com.solnevia.android.live.ui.widget.switchbtn.SwitchButton;
import com.solnevia.android.live.util.FileUtils;
import com.solnevia.android.live.util.StorageUtils;
import com.solnevia.android.live.util.StringUtils;
import com.solnevia.android.live.util.ToastUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import me.iwf.photopicker.utils.PhotoPickerIntent;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

public class SettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity";

    /**
     * A fixed upload id, used both to start the avatar upload and to filter completion broadcasts,
     * so that only uploads started from this screen change the avatar.
     */
    private static final String UPLOAD_ID = "SettingActivityUploadId";

    /**
     * Request codes that onActivityResult uses to tell the password reset, photo pick and crop
     * results apart.
     */
    private static final int REQUEST_RESET_PASSWORD = 1;
    private static final int REQUEST_PICK_PHOTO = 2;
    private static final int REQUEST_CROP_IMAGE = 3;


    /**
     * The message code that sexHandler handles; arg1 carries the chosen sex code, which is also an
     * index into sexOptions.
     */
    private static final int MSG_SET_SEX = 33;

    /**
     * The request code for the runtime storage permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 101;


    /**
     * Taken from the launch intent's "bitmap" extra. It is null when the extra is absent, and
     * showBlurImage then leaves the background image alone.
     */
    private Bitmap bitmap;

    /**
     * Filled once in onCreate by initViews and used by every listener and task afterwards.
     */
    private ViewHolder views;

    /**
     * Loaded from R.array.check_array in onCreate and indexed by the sex code, so a code of 2
     * shows sexOptions[2].
     */
    String[] sexOptions = null;
    /**
     * The session user, captured once in onCreate. Its gender is the sex code,
     * and its nickname and gender are updated only after the server confirms a change.
     */
    private Achievement user;
    /**
     * Null until the first config fetch succeeds. The upload receiver reads it later for the new
     * avatar URL and file id.
     */
    private UploadImageInfo uploadImageInfo;

    /**
     * Created while the activity is being constructed, so messages sent to it run on the main
     * thread. ChooseSexDialog receives it when the sex row is tapped.
     */
    private Handler sexHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_SEX:
                    // Must be a valid index into sexOptions, because the success callback uses it
                    // directly as one.
                    final int sex = msg.arg1;
                    // The server call carries the new sex code. Both callbacks move to the UI
                    // thread before they touch views or the user model.
                    LiveApi.changeGender(sex, new LiveApi.Callback() {
                        @Override
                        public void onSuccess(String s) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The label and the local model change only after the server
                                    // succeeds, so they never show a value the server rejected.
                                    views.sexText.setText(sexOptions[sex]);
                                    user.setGender(sex);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the label keeps its old value and only a toast is
                                    // shown.
                                    showToast("修改性别失败");
                                }
                            });
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Held for the whole life of the activity. The nickname, avatar and sex handlers all read
        // and write this same object.
        user = UserSession.getInstance().getCurrentUser();
        sexOptions = getResources().getStringArray(R.array.check_array);
        Intent intent = getIntent();
        if (intent != null) {
            // The cast assumes that the extra, when present, is a Bitmap.
            bitmap = (Bitmap) intent.getParcelableExtra("bitmap");
        }
        // Only looks up views. Listeners are attached in onResume, so they are rebound each time
        // the screen returns.
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Non-members are sent away. finish() does not return early, so the registrations below
        // still run and onPause undoes them.
        if (UserSession.getInstance().getLoginState() != UserSession.LoginState.Member) {
            finish();
        }

        // Lets the onEventMainThread methods receive SignatureChangedEvent and EmptyEvent, only until
        // onPause unregisters this screen.
        EventBus.getDefault().register(this);
        // Upload completions that arrive while the screen is paused are not seen here, so the
        // avatar is not refreshed for them.
        uploadReceiver.register(this);


        // Rebinding on every resume does not pile up handlers, because each set-listener call
        // replaces the previous listener.
        bindClickListeners();
        initTouchListener();
        initNameEditor();
        initSwitch();
        initFeedbackListener();

        // Reloads the avatar and nickname from the session each time, so changes made on other
        // screens show up here.
        refreshUserInfo();
        showVersion();

        // 计算磁盘缓存大小
        computeCacheSize();
        // Both size labels are filled in later by background tasks and keep their old text until
        // then.
        computeMusicSize();
        showSex();
        showBlurImage();
    }

    @Override
    protected void onPause() {
        super.onPause();

        uploadReceiver.unregister(this);
        // Mirrors onResume, so each register call is paired with one unregister call.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // An empty grantResults array means the request was interrupted. A denial or an
                // interrupted request leaves the picker closed and shows nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openPhotoPicker();
                }
                break;
        }
    }

    /**
     * Runs when the avatar row is tapped. A runtime permission request is made only from API 23
     * (M) on; older versions open the picker at once.
     */
    private void checkStoragePermissionAndPick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The picker opens from onRequestPermissionsResult once the user grants this
                // request.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            } else {
                openPhotoPicker();
            }
        } else {
            openPhotoPicker();
        }
    }

    /**
     * The picker's result comes back in onActivityResult under REQUEST_PICK_PHOTO as the
     * "SELECTED_PHOTOS" list.
     */
    private void openPhotoPicker() {
        PhotoPickerIntent intent = new PhotoPickerIntent(SettingActivity.this);
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(false);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /**
     * Reads the avatar URL from the session on every call, so after an upload changes the URL the
     * new image is loaded.
     */
    private void loadIcon() {
        displayAvatar(UserSession.getInstance().getCurrentUser().getAvatar(),
                views.icon);
    }

    private void displayAvatar(String url, ImageView view) {
        // Uses the shared avatar display options from AppConfig, so caching and placeholders match
        // the rest of the app.
        ImageLoader.getInstance().displayImage(url, view, AppConfig.avatarOptions);
    }

    private void initViews() {
        views = new ViewHolder();
        views.icon = (ImageView) findViewById(R.id.icon_imageview);
        views.iconLayout = (ViewGroup) findViewById(R.id.icon_layout);
        views.blurImage = (ImageView) findViewById(R.id.setting_blur_image);
        views.pwdLayout = (RelativeLayout) findViewById(R.id.rlay_pwd);
        views.sexLayout = (RelativeLayout) findViewById(R.id.rlay_sex);
        views.sexText = (TextView) findViewById(R.id.tv_sex);
        views.nameEdit = (EditText) findViewById(R.id.et_name);
        views.feedbackLayout = findViewById(R.id.feedback_layout);
        views.allow3GSwitch = (SwitchButton) findViewById(R.id.sb_ios);
        views.touchInterceptor = (FrameLayout) findViewById(R.id.touchInterceptor);
        views.signEdit = findViewById(R.id.edit_sign);
        views.nickLayout = findViewById(R.id.setting_nick_all);
        views.backView = findViewById(R.id.llay_back);
        views.logoutLayout = findViewById(R.id.rlay_logout);
        views.clearCacheLayout = findViewById(R.id.rlay_clean_cache);
        views.deleteDownloadAlbum = findViewById(R.id.delete_download_album);
        views.licenseView = findViewById(R.id.license);
        views.versionText = (TextView) findViewById(R.id.tv_version);
        views.cacheSizeText = (TextView) findViewById(R.id.tv_size);
        views.downloadSizeText = (TextView) findViewById(R.id.download_size);
    }

    private void bindClickListeners() {
        // Each tappable row starts its own action. Avatar, password and crop results return
        // through onActivityResult, and the sex choice returns through sexHandler.
        views.iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.checkStoragePermissionAndPick();
            }
        });

        views.pwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ResetPasswordActivity.class);
                startActivityForResult(intent, REQUEST_RESET_PASSWORD);
            }
        });
        views.sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current sex code so the dialog can start from the stored choice.
                new ChooseSexDialog(SettingActivity.this, sexHandler,
                        user.getGender()).show();
            }
        });
        views.signEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, EditSignActivity.class));
            }
        });
        views.nickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard matters because toggleSoftInput toggles: a second tap while the
                // keyboard is showing would otherwise hide it.
                if (!views.nameEdit.hasFocus()) {
                    views.nameEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // Moves the cursor to the end of the current nickname so typing adds to it.
                    views.nameEdit.setSelection(views.nameEdit.getText().length());
                }
            }
        });

        views.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Uses the same slide-out-to-bottom exit as onBackPressed.
                overridePendingTransition(0, R.anim.activity_out_to_buttom);
            }
        });
        views.logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        views.clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });

        views.deleteDownloadAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteMusicDialog();
            }
        });

        views.licenseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, LicenseActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initTouchListener() {
        views.touchInterceptor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on the first touch of a gesture, and only while the name field has
                // focus.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (views.nameEdit.isFocused()) {
                        Rect outRect = new Rect();
                        views.nameEdit.getGlobalVisibleRect(outRect);
                        // Compares the raw touch point with the field's global visible rectangle.
                        // A touch outside the field clears focus and hides the keyboard, and a
                        // touch inside leaves editing alone.
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            views.nameEdit.clearFocus();

                            InputMethodManager imm = (InputMethodManager) v.getContext()
                                    .getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so it still reaches the normal
                // handling of the views beneath.
                return false;
            }
        });
    }

    private void initFeedbackListener() {
        views.feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
            }
        });
    }

    private void initNameEditor() {
        views.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. Other editor actions return false and keep
                // their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Trimmed, so "  Ann " and "Ann" count as the same name.
                    String name = ((EditText) v).getText().toString().trim();

                    // An unchanged name sends no request. A changed name shows the typed text
                    // until the server callback keeps it or puts the old name back.
                    if (!user.getNickname().equals(name)) {
                        changeNickname(name);
                    }

                    //取消焦点，并关闭软键盘
                    views.nameEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    private void initSwitch() {
        // The stored preference is applied before the listener is attached. Every later toggle is
        // saved at once.
        views.allow3GSwitch.setChecked(AppPreferences.getInstance().isAlwaysAllow3G());
        views.allow3GSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().setAlwaysAllow3G(isChecked);
            }
        });
    }

    private void showBlurImage() {
        if (bitmap != null) {
            views.blurImage.setImageBitmap(bitmap);
        }
    }

    private void refreshUserInfo() {
        loadIcon();
        showNickname();
    }

    private void showNickname() {
        views.nameEdit.setText(UserSession.getInstance().getCurrentUser().getNickname());
    }

    private void showVersion() {
        // Prefixes the version name, so a version name of 2.1 is shown as "V2.1".
        views.versionText.setText("V" + StringUtils.getVersionName(this));
    }

    private void computeCacheSize() {
        // An empty list is valid and yields a size of 0.
        List<File> files = new ArrayList<>();

        // The image loader's cache folder is counted only when it is an LruDiskCache, whose
        // directory can be read.
        if (ImageLoader.getInstance().getDiskCache()
                instanceof LruDiskCache) {
            files.add(ImageLoader.getInstance().getDiskCache().getDirectory());
        }

        File sharedBaseDir = StorageUtils.getStorageDir(this);
        File videoCacheDir = new File(sharedBaseDir, "video_cache");
        // The video folder is counted only if it exists as a directory.
        if (videoCacheDir.exists() && videoCacheDir.isDirectory()) {
            files.add(videoCacheDir);
        }

        // A new task is made for each call, because an AsyncTask instance can be executed only
        // once.
        new VideoCacheSizeTask().execute(files);
    }

    private void computeMusicSize() {
        List<File> files = new ArrayList<>();

        File sharedBaseDir = StorageUtils.getStorageDir(this);
        // Only the music download folder is measured here. Its result goes to the download size
        // label, not the cache label.
        File musicCacheDir = new File(sharedBaseDir, "music_download");
        if (musicCacheDir.exists() && musicCacheDir.isDirectory()) {
            files.add(musicCacheDir);
        }

        new MusicCacheSizeTask().execute(files);
    }

    private void clearMusicDownloads() {
        File sharedBaseDir = StorageUtils.getStorageDir(this);
        File dir = new File(sharedBaseDir, "music_download");
        // The folder is passed even if it does not exist. The task reports success or failure and
        // then creates the folder again.
        new DeleteMusicTask().execute(dir);
    }

    private void clearVideoCache() {
        if (ImageLoader.getInstance().getDiskCache()
                instanceof LruDiskCache) {
            // Clears the image disk cache on the calling thread before the video folder is deleted
            // in the background. The memory cache is not touched.
            ImageLoader.getInstance().getDiskCache().clear();
        }
        File sharedBaseDir = StorageUtils.getStorageDir(this);
        File dir = new File(sharedBaseDir, "video_cache");
        new ClearVideoCacheTask().execute(dir);
    }

    private void showToast(String text) {
        // Every toast on this screen is anchored to the touch interceptor view.
        ToastUtils.show(this, text, views.touchInterceptor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_RESET_PASSWORD:
                if (resultCode == RESULT_OK) {
                    showToast("重置密码成功");
                }
                break;
            case REQUEST_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // Assumes that a successful picker result carries a data intent. Only the
                    // first path in the list is cropped.
                    ArrayList<String> photos =
                            data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (photos != null && photos.size() > 0) {

                        CutImageActivity.CropOptions options = new CutImageActivity.CropOptions();
                        // Fixes a 100:100 aspect ratio, so the avatar crop is always square.
                        options.fixAspectRatio = true;
                        options.aspectX = 100;
                        options.aspectY = 100;
                        options.guidelines = CropImageView.Guidelines.ON;

                        Intent intent = new Intent(SettingActivity.this, CutImageActivity.class);
                        intent.putExtra("CROP_IMAGEVIEW_OPTIONS", options);
                        intent.putExtra("FILE_PATH", photos.get(0));

                        startActivityForResult(intent, REQUEST_CROP_IMAGE);
                    }
                }
                break;
            case REQUEST_CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The cropped file's path goes to the upload. A cancelled crop leaves the
                    // avatar unchanged.
                    uploadIcon(data.getStringExtra("OUTPUT_FILEPATH"));
                }
                break;
        }
    }

    private void logout() {
        // Leaves for the login screen only after the server confirms the logout. A failure keeps
        // the user here with a toast.
        LiveApi.logout(new LiveApi.Callback() {
            @Override
            public void onSuccess(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToLogin();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("注销失败");
                    }
                });
            }
        });
    }

    private void uploadIcon(final String path) {
        // The config response gives the target URL, authorization value and content type for the
        // PUT upload. A failed fetch does nothing and shows nothing.
        LiveApi.fetchUploadToken(new LiveApi.Callback() {
            @Override
            public void onSuccess(String s) {
                // Stored in the field so the upload receiver can later read the new avatar URL and
                // file id from the same response.
                uploadImageInfo = new Gson().fromJson(s, UploadImageInfo.class);
                uploadImage(uploadImageInfo.v.data, path);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private final UploadServiceBroadcastReceiver uploadReceiver = new UploadServiceBroadcastReceiver() {

        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            String uploadId = uploadInfo.getUploadId();
            int serverResponseCode = serverResponse.getHttpCode();
            // Only a 200 response for UPLOAD_ID refreshes the avatar. Any other code is ignored.
            if (serverResponseCode == 200) {
                if (uploadId.equals(UPLOAD_ID)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cached copies under the old URL are evicted first, so that if the
                            // new URL equals the old one, loadIcon fetches the new image instead
                            // of showing the stale cached one.
                            String oldAvatar = UserSession.getInstance().getCurrentUser().getAvatar();
                            //删除内存缓存和SD卡缓存
                            MemoryCacheUtils.removeFromCache(oldAvatar,
                                    ImageLoader.getInstance().getMemoryCache());
                            DiskCacheUtils.removeFromCache(oldAvatar,
                                    ImageLoader.getInstance().getDiskCache());
                            // Checked for null because the field is set only when a config fetch
                            // has succeeded.
                            if (uploadImageInfo != null) {
                                UserSession.getInstance().getCurrentUser()
                                        .setAvatar(uploadImageInfo.v.data.url);
                            }
                            loadIcon();
                            if (uploadImageInfo != null) {
                                // Sends the uploaded file's id with a null callback, so the
                                // response is not used here.
                                LiveApi.finishUpload(uploadImageInfo.v.data.fileID, null);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            // Upload errors and cancellations are only logged, and the avatar stays unchanged.
            Log.i(TAG, "Upload onError");
        }

        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo) {
            Log.i(TAG, "Upload onCancelled");
        }
    };

    private void uploadImage(UploadImageInfo.Item info, String path) {
        try {
            // Sends the cropped file as the raw PUT body with the headers taken from the config,
            // and retries at most twice.
            new BinaryUploadRequest(this, UPLOAD_ID, info.url)
                    .setMethod("PUT")
                    .addHeader("Authorization", info.auth)
                    .addHeader("Content-Type", info.ctype)
                    .setFileToUpload(path)
                    .setMaxRetries(2)
                    .startUpload();
        } catch (FileNotFoundException e) {
            // A missing file, a bad argument or a malformed URL is only logged, and no toast is
            // shown.
            Log.e(TAG, "Error on uploadIconImg", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error on uploadIconImg", e);
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error on uploadIconImg", e);
        }
    }

    private void goToLogin() {
        // Starts the login screen in a cleared task, so back navigation returns to no earlier screen.
        Intent intent = new Intent(this, LoginOrRegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showClearCacheDialog() {
        // Nothing is deleted until the user confirms. Cancel only dismisses the dialog.
        new SweetAlertDialog(this)
                .setTitleText("清除缓存")
                .setContentText("确定要清除缓存吗？")
                .setCancelText("取消")
                .setConfirmText("确定清除")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        clearVideoCache();
                    }
                })
                .show();
    }

    private void showDeleteMusicDialog() {
        // Confirming dismisses the dialog and then starts the background deletion of downloaded
        // music.
        new SweetAlertDialog(this)
                .setTitleText("删除歌曲")
                .setContentText("确定要删除下载的专辑歌曲吗？")
                .setCancelText("取消")
                .setConfirmText("确定删除")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        clearMusicDownloads();
                    }
                })
                .show();
    }

    private void changeNickname(final String nickname) {
        // Sends the new nickname through LiveApi.changeNick. The result is applied on the UI
        // thread.
        LiveApi.changeNick(nickname, new LiveApi.Callback() {
            @Override
            public void onSuccess(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The session user keeps the new nickname only after success, so later
                        // comparisons in the editor use the name the server accepted.
                        user.setNickname(nickname);
                        views.nameEdit.setText(nickname);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the field shows the last confirmed nickname again.
                        views.nameEdit.setText(user.getNickname());
                        showToast("修改昵称失败");
                    }
                });
            }
        });
    }

    private void showSex() {
        // Maps codes 0, 1 and 2 to fixed labels. Any other code leaves the label's current text.
        switch (user.getGender()) {
            case 0:
                views.sexText.setText("未知");
                break;
            case 1:
                views.sexText.setText("男");
                break;
            case 2:
                views.sexText.setText("女");
                break;
        }
    }

    /**
     * Deletes one folder on a background thread and reports the result on the UI thread. Only the
     * first parameter is used.
     */
    private class ClearVideoCacheTask extends AsyncTask<File, Void, Boolean> {
        @Override
        protected Boolean doInBackground(File... params) {
            return deleteCache(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onCacheDeleted(aBoolean);
        }

        protected Boolean deleteCache(File... params) {
            File file = params[0];
            return FileUtils.deleteFile(file.getPath());
        }

        protected void onCacheDeleted(Boolean result) {
            if (result) {
                showToast("删除缓存成功");
                // Shows "0M" directly rather than measuring the folder again.
                views.cacheSizeText.setText("0M");
            } else {
                showToast("删除缓存失败");
            }
            // 创建新的文件夹
            File sharedBaseDir = StorageUtils.getStorageDir(SettingActivity.this);
            // The folder is created again whether or not deletion succeeded, so it exists
            // afterwards in both cases.
            File videoCacheDir = new File(sharedBaseDir, "video_cache");
            if (!videoCacheDir.exists()) {
                videoCacheDir.mkdirs();
            }
        }
    }

    /**
     * Deletes the music download folder in the background and then resets the download bookkeeping
     * on the UI thread.
     */
    private class DeleteMusicTask extends AsyncTask<File, Void, Boolean> {
        @Override
        protected Boolean doInBackground(File... params) {
            return deleteMusic(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onMusicDeleted(aBoolean);
        }

        protected Boolean deleteMusic(File... params) {
            File file = params[0];
            return FileUtils.deleteFile(file.getPath());
        }

        protected void onMusicDeleted(Boolean result) {
            if (result) {
                showToast("删除歌曲成功");
                views.downloadSizeText.setText("0M");
            } else {
                showToast("删除歌曲失败");
            }
            // 清除下载状态集合对象
            MusicDownloadManager.getInstance().downloadStatus.clear();

            // 创建新的文件夹
            File sharedBaseDir = StorageUtils.getStorageDir(SettingActivity.this);
            File musicDir = new File(sharedBaseDir, "music_download");
            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }
        }
    }


    /**
     * Adds up the sizes of the folders in the given list. totalSize belongs to each task instance,
     * so each run starts from 0.
     */
    private class MusicCacheSizeTask extends AsyncTask<List<File>, Void, Long> {
        private long totalSize = 0;

        @Override
        protected Long doInBackground(List<File>[] params) {
            return computeSize(params);
        }

        @Override
        protected void onPostExecute(Long aLong) {
            showSize(aLong);
        }

        protected Long computeSize(List<File>... params) {
            // A null list leaves the total at 0.
            if (params[0] != null) {
                for (File file : params[0]) {
                    long size = FileUtils.getFolderSize(file);
                    totalSize += size;
                }
            }
            return totalSize;
        }

        protected void showSize(Long size) {
            // Formats with formatMegabytesWhole, unlike the cache label, which uses
            // formatMegabytes.
            views.downloadSizeText.setText(StringUtils.formatMegabytesWhole(size));
        }
    }

    /**
     * The same summing as MusicCacheSizeTask, with the result written to the cache size label.
     */
    private class VideoCacheSizeTask extends AsyncTask<List<File>, Void, Long> {
        private long totalSize = 0;

        @Override
        protected Long doInBackground(List<File>[] params) {
            return computeSize(params);
        }

        @Override
        protected void onPostExecute(Long aLong) {
            showSize(aLong);
        }

        protected Long computeSize(List<File>... params) {
            // A null list leaves the total at 0, and an empty list gives 0 as well.
            if (params[0] != null) {
                for (File file : params[0]) {
                    long size = FileUtils.getFolderSize(file);
                    totalSize += size;
                }
            }
            return totalSize;
        }

        protected void showSize(Long size) {
            views.cacheSizeText.setText(StringUtils.formatMegabytes(size));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.activity_out_to_buttom);
    }

    /**
     * EventBus calls this on the main thread while the screen is registered, whenever a
     * SignatureChangedEvent is posted.
     */
    public void onEventMainThread(SignatureChangedEvent msg) {
        showToast("个性签名设置成功");
    }

    /**
     * Called on the main thread for each EmptyEvent posted while the screen is registered.
     */
    public void onEventMainThread(EmptyEvent msg) {
        showToast("反馈成功");
    }

    /**
     * Holds the looked-up views. Rows that only take clicks are typed as plain View.
     */
    class ViewHolder {
        public ImageView icon;
        public ViewGroup iconLayout;
        public View feedbackLayout;
        public ImageView blurImage;
        public RelativeLayout pwdLayout;
        public RelativeLayout sexLayout;
        public TextView sexText;
        public SwitchButton allow3GSwitch;
        public EditText nameEdit;
        public FrameLayout touchInterceptor;
        public View signEdit;
        public View nickLayout;
        public View backView;
        public View logoutLayout;
        public View clearCacheLayout;
        public View deleteDownloadAlbum;
        public View licenseView;
        public TextView versionText;
        public TextView cacheSizeText;
        public TextView downloadSizeText;
    }

}
