/*
 * Splash screen that checks for an app update, fades in the logo, then routes the user. Members go
 * to CardActivity after gift and reward-animation data have been requested and cached with Hawk,
 * and users who are not logged in go to LoginOrRegisterActivity. The logo fade starts only in
 * these cases: when no upgrade is offered or the check fails, when the upgrade dialog is
 * cancelled or no browser exists, or in onResume after returning from the browser. The
 * animationDone flag links the fade's end with onEventMainThread, so a LoginEvent that arrives
 * after the fade still triggers routing.
 */
package com.solnevia.android.live.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.app.runtime.AnimationManager;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.ProductInfo;
import com.solnevia.android.live.domain.server.GiftInfo;
import com.solnevia.android.live.domain.server.RewardAnimateInfo;
import com.solnevia.android.live.domain.server.UpdateInfo;
import com.solnevia.android.live.event.LoginEvent;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.ui.login.LoginOrRegisterActivity;
import com.solnevia.android.live.ui.widget.sweetalert.SweetAlertDialog;
import com.orhanobut.hawk.Hawk;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult for the login screen.
     */
    private static final int requestLogin = 1;

    private ImageView logoView;
    private ObjectAnimator logoAnimator;
    /**
     * Set when the fade ends; LoginEvents received before that are not acted on.
     */
    private boolean animationDone = false;
    /**
     * Set on handing over to the sign-in screens, which show a refused login themselves.
     */
    private boolean loginOpened = false;
    /**
     * Set only when the upgrade URL was handed to a browser, so that onResume restarts the fade
     * once the user comes back.
     */
    private boolean browserOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        logoView = (ImageView) findViewById(R.id.logo_imageview);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh animator is built on every resume because onStop cancels and drops a running
        // one. It is started here only when coming back from the browser; otherwise checkUpdate or
        // the upgrade dialog starts it.
        logoAnimator = ObjectAnimator.ofFloat(logoView, "alpha", 0.6f, 1.0f);
        logoAnimator.setDuration(1000);
        logoAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animationDone = true;
                // A logged-in user who is not a Member matches neither branch and stays on this
                // screen until a LoginEvent arrives.
                if (isMember()) {
                    loadRewardAnimate();
                    loadGifts();
                    goToCard();
                } else if(!UserSession.isLoggedIn()) {
                    goToLogin();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        if(browserOpened) {
            logoAnimator.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(logoAnimator != null && logoAnimator.isRunning()) {
            logoAnimator.cancel();
            logoAnimator = null;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            default:
                break;
            case requestLogin:
                // Leaving the login screen without RESULT_OK closes the splash as well.
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    private boolean isMember() {
        return UserSession.getInstance().getLoginState() == UserSession.LoginState.Member;
    }

    /**
     * finish removes the splash from the back stack, so Back on the card screen does not return
     * here.
     */
    private void goToCard() {
        Intent intent = new Intent(MainActivity.this, CardActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToLogin() {
        loginOpened = true;
        Intent intent = new Intent(this, LoginOrRegisterActivity.class);
        startActivityForResult(intent, requestLogin);
    }

    private void loadRewardAnimate() {
        LiveApi.fetchAlbumAnimate(new LiveApi.Callback() {
            @Override
            public void onSuccess(String res) {
                RewardAnimateInfo info = new Gson().fromJson(res, RewardAnimateInfo.class);
                if(info != null) {
                    // Only the nested item is cached under "rewardAnimate", and its zip is
                    // downloaded into "reward_dir".
                    RewardAnimateInfo.Item item = info.v.data;
                    Hawk.put("rewardAnimate", item);
                    AnimationManager.getInstance().download(item.zipUrl, "reward_dir");
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    private void loadGifts() {
        // The time is taken before the request, so "giftTime" records when the fetch started, not
        // when it finished.
        final long startTime = System.currentTimeMillis();
        LiveApi.fetchRoomGifts(new LiveApi.Callback() {
            @Override
            public void onSuccess(String res) {
                GiftInfo info = new Gson().fromJson(res, GiftInfo.class);
                List<ProductInfo> list = DomainMapper.toGifts(info);
                Hawk.put("giftTime", startTime);
                Hawk.put("giftList", list);

                // Each gift starts two downloads, the zip and the icon, both named by the gift id; an
                // empty list starts none.
                for (ProductInfo gift : list) {
                    AnimationManager.getInstance().download(gift.getZipUrl(), gift.getId());
                    AnimationManager.getInstance().download(gift.getIconUrl(), gift.getId());
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    /**
     * Acts on a LoginEvent only once the fade is done; before that, onAnimationEnd does the
     * routing from the current session state.
     */
    public void onEventMainThread(LoginEvent event) {
        switch (event.getState()) {
            case LoginSuccess:
                if(animationDone) { // 闪屏动画已经完成
                    loadRewardAnimate();
                    loadGifts();
                    goToCard();
                }
                break;
            case LoginFailed:
                if(animationDone && !loginOpened) {
                    goToLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        LiveApi.fetchUpdate(new LiveApi.Callback() {
            @Override
            public void onSuccess(String res) {
                final UpdateInfo updateInfo = new Gson().fromJson(res, UpdateInfo.class);
                boolean upgrade = false;
                if(updateInfo != null) {
                    // Versions are compared segment by segment as integers, stopping at the first
                    // difference or at the end of the shorter one. For example, server 1.1.0
                    // against the built-in 1.0.7 ties at the first segment and wins 1 > 0 at the
                    // second, so the dialog is shown; 1.0.6 stops at 6 < 7 with no upgrade.
                    String[] version = updateInfo.v.data.version.split("\\.");
                    String[] curVersion = "1.0.7".split("\\.");
                    for (int i = 0; i < version.length && i < curVersion.length; i++) {
                        if(Integer.valueOf(version[i]) > Integer.valueOf(curVersion[i])) {
                            upgrade = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showUpgradeDialog(updateInfo.v.data.msg, updateInfo.v.data.url);
                                }
                            });
                            break;
                        }
                        if(Integer.valueOf(version[i]) < Integer.valueOf(curVersion[i])) {
                            break;
                        }
                    }
                }

                // Without an upgrade the fade starts at once; with one, the dialog's buttons
                // decide when it starts.
                if(!upgrade) {      // 不需要升级，直接启动动画
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logoAnimator.start();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // No upgrade can be offered, so the fade starts as without one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logoAnimator.start();
                    }
                });
            }
        });
    }

    /**
     * Cancel resumes the splash flow. Confirm opens the URL when some activity can handle it and
     * leaves the fade to onResume; if none can, it toasts and resumes the fade right away.
     */
    private void showUpgradeDialog(String msg, final String url) {
        new SweetAlertDialog(MainActivity.this)
                .setTitleText("升级提示")
                .setContentText(msg)
                .setCancelText("取消")
                .setConfirmText("马上升级")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        logoAnimator.start();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // 判断是否有浏览器能打开
                        List<ResolveInfo> list = MainActivity.this.getPackageManager()
                                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        // queryIntentActivities is checked first, so startActivity is never called
                        // with an intent that nothing can handle.
                        if(list.size() > 0) {
                            browserOpened = true;
                            MainActivity.this.startActivity(intent);
                        } else {
                            Toast.makeText(MainActivity.this, "没有安装浏览器", Toast.LENGTH_SHORT).show();
                            logoAnimator.start();
                        }
                    }
                })
                .show();
    }
}
