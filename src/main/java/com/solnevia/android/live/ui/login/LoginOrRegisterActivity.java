/*
 * Entry screen for registering, phone login, and third-party login through Umeng's UMShareAPI for
 * the WEIXIN and SINA platforms. While the activity is started, its background cross-fades to the
 * next image every 5 seconds. A license toggle enables or dims the login buttons, and the license
 * text opens LicenseActivity. Register and login run as activities for result: a successful
 * register opens the login screen, while a successful login or third-party passport login starts
 * CardActivity and finishes this one. The current background index is passed to LoginActivity so
 * it shows the same image. Back must be pressed twice within 2 seconds to exit.
 */
package com.solnevia.android.live.ui.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.domain.model.ThirdPartyUser;
import com.solnevia.android.live.domain.server.WeiBoLoginInfo;
import com.solnevia.android.live.util.ToastUtils;
import com.solnevia.android.live.ui.CardActivity;
import com.solnevia.android.live.ui.BaseActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginOrRegisterActivity extends BaseActivity {

    private static final String LOG_TAG = "LoginOrRegisterActivity";
    /**
     * Request codes that onActivityResult uses to tell the register and login results apart.
     */
    private static final int REQUEST_REGISTER = 2;
    private static final int REQUEST_LOGIN = 1;

    private TextView registerButton;
    private ImageView loginButton;
    private ImageView backgroundView;

    private ImageView weixinButton;
    private ImageView weiboButton;
    private ToggleButton licenseToggle;
    private TextView licenseText;

    private int[] backgroundResIds = {
            R.drawable.login_bg_one,
            R.drawable.login_bg_two,
            R.drawable.login_bg_three
    };
    /**
     * Written by the background timer task and read by openLogin; it always wraps within 0 to 2.
     */
    private int backgroundIndex = 0;

    /**
     * Non-null only between onStart and onStop.
     */
    private Timer backgroundTimer;

    private UMShareAPI shareApi;
    /**
     * Counts recent back presses; exitTimer sets it back to 0 two seconds after the first press.
     */
    private int backPressCount = 0;
    private Timer exitTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_register);

        initViews();
        // shareApi is only used by the third-party login handlers, which run on later clicks, so
        // getting it after initViews is enough.
        shareApi = UMShareAPI.get(this);
    }

    private void initViews() {
        registerButton = (TextView) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到注册页面
                Intent intent = new Intent().setClass(LoginOrRegisterActivity.this, RegisterActivity.class);
                startActivityForResult(intent, REQUEST_REGISTER);
            }
        });

        loginButton = (ImageView) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openLogin();
            }
        });

        weixinButton = (ImageView) findViewById(R.id.btn_login_weixin);
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithWeixin();
            }
        });
        weiboButton = (ImageView) findViewById(R.id.btn_login_weibo);
        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithWeibo();
            }
        });

        licenseToggle = (ToggleButton) findViewById(R.id.agree_license);
        licenseToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked sets alpha 255, which is fully opaque. Unchecked sets alpha 160, about
                // 63% of 255, and makes the buttons unclickable. The register button is left
                // unchanged either way.
                if (isChecked) {
                    setLoginButtonsEnabled(true, 255);
                } else {
                    setLoginButtonsEnabled(false, 160);
                }
            }
        });
        licenseText = (TextView) findViewById(R.id.mia_license);
        licenseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginOrRegisterActivity.this, LicenseActivity.class);
                startActivity(intent);
            }
        });

        backgroundView = (ImageView) findViewById(R.id.background_imageview);
    }

    private void setLoginButtonsEnabled(boolean enabled, int alpha) {
        loginButton.setClickable(enabled);
        loginButton.setImageAlpha(alpha);
        weixinButton.setClickable(enabled);
        weixinButton.setImageAlpha(alpha);
        weiboButton.setClickable(enabled);
        weiboButton.setImageAlpha(alpha);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rotation runs only while the activity is started. Each onStart builds a new Timer, which
        // stopBackgroundRotation cancels in onStop.
        startBackgroundRotation();

    }

    @Override
    protected void onStop() {
        stopBackgroundRotation();
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // First press: count becomes 1, a toast appears, and a reset is scheduled for 2000 ms
        // later. A second press within that window makes the count 2, which is above 1, so the
        // pending reset is cancelled and the activity finishes. After the reset fires, the next
        // press counts as a first press again.
        backPressCount += 1;
        if (backPressCount > 1) {
            if (exitTimer != null) {
                exitTimer.cancel();
                exitTimer = null;
            }
            finish();
        } else {
            // 两次返回的间隔时间，
            Toast.makeText(this, "再点击一次退出应用", Toast.LENGTH_SHORT).show();
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        }
    }

    public void showMessage(String msg) {
        ToastUtils.show(this, msg, (ViewGroup) findViewById(R.id.main_head_layout));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to UMShareAPI before the request-code switch, so its auth
        // callbacks can receive results that return to this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    // A successful login leads to CardActivity, and finish removes this screen
                    // from the back stack.
                    Intent intent = new Intent(LoginOrRegisterActivity.this, CardActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case REQUEST_REGISTER:
                if (resultCode == RESULT_OK) {
                    // A successful registration goes straight on to the login screen.
                    openLogin();
                }
                break;
        }
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Passes the current background index so LoginActivity blurs the same image.
        intent.putExtra(LoginActivity.EXTRA_BACKGROUND_IMAGE, backgroundIndex);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    private void startBackgroundRotation() {
        backgroundTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                backgroundIndex += 1;
                backgroundIndex = backgroundIndex % backgroundResIds.length;
                switchBackground(backgroundResIds[backgroundIndex]);
            }
        };
        // The first run is after 5000 ms, then every 5000 ms after that. The index cycles 0, 1, 2,
        // 0 by taking the modulo of 3.
        backgroundTimer.schedule(task, 1000 * 5, 1000 * 5);
    }

    private void switchBackground(final int resId) {
        // Timer tasks run on the Timer's own thread, so the view work is posted to the UI thread.
        LoginOrRegisterActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fades from alpha 1 to 0.3 over 800 ms, swaps the image when the fade ends, then
                // fades back to 1 over 800 ms. The whole 1.6 s change fits within the 5 s period.
                ObjectAnimator disAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 1, 0.3f).setDuration(800);
                disAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The image is swapped at the lowest alpha, so the change shows while the
                        // view is dimmed.
                        backgroundView.setImageResource(resId);
                        ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 0.3f, 1).setDuration(800);
                        appearAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                disAnimator.start();
            }
        });
    }

    private void stopBackgroundRotation() {
        if (backgroundTimer != null) {
            // A cancelled Timer cannot schedule tasks again. Setting the field to null makes a
            // repeated stop do nothing and makes onStart create a new Timer.
            backgroundTimer.cancel();
            backgroundTimer = null;
        }
    }

    private void loginWithWeixin() {
        // Runs in two steps. doOauthVerify returns the auth map holding access_token, then
        // getPlatformInfo returns the profile map. Values from both maps fill a ThirdPartyUser for
        // LiveApi.loginWithPassport. data is final so the inner listener can read it.
        shareApi.doOauthVerify(LoginOrRegisterActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int i, final Map<String, String> data) {
                Log.i(LOG_TAG, "Call doOauthVerify onComplete");
                Log.i(LOG_TAG, "Print map:" + data.keySet().toString());
                shareApi.getPlatformInfo(LoginOrRegisterActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                        Log.i(LOG_TAG, "Call getPlatformInfo onComplete");
                        // Only the key names of the maps are logged, not their values.
                        Log.i(LOG_TAG, "Print map:" + map.keySet().toString());
                        ThirdPartyUser user = new ThirdPartyUser();
                        user.accessToken = data.get("access_token");
                        user.openId = map.get("openid");
                        user.nickName = map.get("nickname");
                        // A "sex" value of "1" is kept as "1"; any other value maps to "2".
                        user.gender = map.get("sex").equals("1") ? "1" : "2";
                        user.platform = "WEIXIN";
                        user.avatarUrl = map.get("headimgurl");
                        user.unionId = map.get("unionid");
                        LiveApi.loginWithPassport(user, new LiveApi.Callback() {
                            @Override
                            public void onSuccess(String response) {
                                // On passport login success, CardActivity is started on the UI
                                // thread and this activity finishes.
                                LoginOrRegisterActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(LoginOrRegisterActivity.this, CardActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {

                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int i) {

                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int i) {

            }
        });
    }

    private void loginWithWeibo() {
        // Same two-step flow as loginWithWeixin, but for SINA. Here the profile arrives as a JSON
        // string under "result", which Gson parses into WeiBoLoginInfo. The user is identified by
        // uid rather than openId and unionId.
        shareApi.doOauthVerify(LoginOrRegisterActivity.this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int i, final Map<String, String> data) {
                Log.i(LOG_TAG, "Call doOauthVerify onComplete");
                Log.i(LOG_TAG, "Print map:" + data.keySet().toString());
                shareApi.getPlatformInfo(LoginOrRegisterActivity.this, SHARE_MEDIA.SINA, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                        Log.i(LOG_TAG, "Call getPlatformInfo onComplete");
                        Log.i(LOG_TAG, "Print map:" + map.keySet().toString());
                        String result = map.get("result");
                        WeiBoLoginInfo weiBoLoginInfo = new Gson().fromJson(result, WeiBoLoginInfo.class);
                        // Gson returns null for a null result string, and in that case
                        // loginWithPassport is not called.
                        if (weiBoLoginInfo != null) {
                            ThirdPartyUser user = new ThirdPartyUser();
                            user.accessToken = data.get("access_token");
                            user.nickName = weiBoLoginInfo.name;
                            user.gender = weiBoLoginInfo.gender;
                            user.platform = "WEIBO";
                            user.avatarUrl = weiBoLoginInfo.avatar_hd;
                            user.uid = weiBoLoginInfo.id;
                            LiveApi.loginWithPassport(user, new LiveApi.Callback() {
                                @Override
                                public void onSuccess(String response) {
                                    LoginOrRegisterActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(LoginOrRegisterActivity.this, CardActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int i) {

                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int i) {

            }
        });
    }
}
