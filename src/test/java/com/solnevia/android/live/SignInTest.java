/*
 * Drives the sign-in screens against the test backend: the choose screen with its licence check,
 * phone login by button or keyboard key, registration and password reset by SMS code, WeChat and
 * Weibo login, and start-up from a stored token. The tests open a screen or launch the app through
 * host, type and click views by id, then run host until the expected activity is in front. They
 * check toasts, UserSession and the records in server.state.
 */
package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.solnevia.android.live.app.runtime.AnimationManager;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.ui.CardActivity;
import com.solnevia.android.live.ui.login.ForgetPasswordActivity;
import com.solnevia.android.live.ui.login.LicenseActivity;
import com.solnevia.android.live.ui.login.LoginActivity;
import com.solnevia.android.live.ui.login.LoginOrRegisterActivity;
import com.solnevia.android.live.ui.login.RegisterActivity;

import host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SignInTest extends BackendTest {

    @Test
    public void chooseScreenRotatesGatesLoginOnTheLicenceAndLeavesOnSecondBack() {
        Activity choose = openChoose();
        ImageView background = choose.findViewById(R.id.background_imageview);
        Drawable first = background.getDrawable();
        // The background counts as rotating once its drawable is a different object from the first
        // one, within 10 seconds.
        assertTrue(host.runUntil(() -> background.getDrawable() != first, 10000));

        // After one click on the agreement, neither the WeChat button nor the login button may
        // leave this screen; the second click at 47 lets login through.
        click(R.id.agree_license);
        tap(choose.findViewById(R.id.btn_login_weixin));
        tap(choose.findViewById(R.id.btn_login));
        assertSame(choose, host.front());
        click(R.id.agree_license);
        tap(choose.findViewById(R.id.btn_login));
        assertTrue(host.front() instanceof LoginActivity);
        click(R.id.llay_back);

        click(R.id.mia_license);
        assertTrue(host.front() instanceof LicenseActivity);
        click(R.id.tv_know);
        assertSame(choose, host.front());

        // The first back only shows the toast "tap once more to exit the app" and keeps the
        // screen; the second back destroys it.
        host.back();
        assertEquals("再点击一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        host.back();
        assertTrue(choose.isDestroyed());
    }

    @Test
    public void phoneLoginByTheKeyboardKeyOpensHome() {
        Activity login = openLogin();
        type(R.id.et_phone, "13800000001");
        type(R.id.et_pwd, "123456");
        EditText pwd = login.findViewById(R.id.et_pwd);
        // Sending the password field's own IME action has to start the login just as the button
        // does.
        pwd.onEditorAction(pwd.getImeActionId());
        assertTrue(host.runUntil(() -> host.front() instanceof CardActivity, 20000));
        assertEquals(UserSession.LoginState.Member, UserSession.getInstance().getLoginState());
        assertEquals("小夏", UserSession.getInstance().getCurrentUser().getNickname());
        // The token held in the session must be one the server has recorded against user 1001, the
        // account behind 13800000001.
        assertEquals(Integer.valueOf(1001), server.state.tokens.get(UserSession.getInstance().getToken().getToken()));
    }

    @Test
    public void fromTheLauncherARefusedLoginStaysOnTheFormAndTheRightOneLoadsGiftsAndLeavesOnlyHome() {
        // Clears the AnimationManager singleton so that the gift and reward checks below can only
        // pass if this launch loaded them again.
        ReflectionHelpers.setStaticField(AnimationManager.class, "instance", null);
        host = Host.launch();
        assertTrue(host.runUntil(() -> host.front() instanceof LoginOrRegisterActivity, 10000));
        tap(host.front().findViewById(R.id.btn_login));
        Activity login = host.front(LoginActivity.class);
        type(R.id.et_phone, "13800000001");
        type(R.id.et_pwd, "654321");
        click(R.id.btn_login);
        assertTrue(toastShown("密码错误"));
        // The wrong password must not move the app on, even after half a second more.
        host.run(500);
        assertSame(login, host.front());
        type(R.id.et_pwd, "123456");
        click(R.id.btn_login);
        assertTrue(host.runUntil(() -> host.front() instanceof CardActivity, 20000));
        assertTrue(host.runUntil(() -> AnimationManager.getInstance().getGifts() != null, 10000));
        assertFalse(AnimationManager.getInstance().getGifts().isEmpty());
        assertTrue(host.runUntil(() -> AnimationManager.getInstance().getRewardAnimate() != null, 10000));
        host.run(1000);
        // Only home is left on the back stack, so the splash, choose and login screens have all
        // finished.
        assertEquals(Arrays.asList("CardActivity"), host.backStack());
    }

    @Test
    public void phoneLoginChecksItsFieldsAndShowsTheServerRefusal() {
        // The checks are reached one at a time in this order: empty phone, a 7-digit phone, empty
        // password, and only then the server's wrong-password refusal.
        openLogin();
        click(R.id.btn_login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, "1380000");
        click(R.id.btn_login);
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, "13800000001");
        click(R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.et_pwd, "654321");
        click(R.id.btn_login);
        assertTrue(toastShown("密码错误"));
        assertTrue(host.front() instanceof LoginActivity);
        // A refused login must leave the session logged out.
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        openChoose();
        click(R.id.btn_register);
        assertTrue(host.front() instanceof RegisterActivity);
        type(R.id.et_phone, "13700000001");
        click(R.id.btn_seconds);
        assertTrue(toastShown("已发送验证码，请检查短信"));
        // Any code other than the one the server stored is refused, and no user is created for the
        // phone.
        type(R.id.et_verify_code, "12345");
        type(R.id.et_nick_name, "新朋友");
        type(R.id.et_pwd, "abc123");
        type(R.id.et_re_pwd, "abc124");
        click(R.id.btn_register);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(R.id.et_re_pwd, "abc123");
        click(R.id.btn_register);
        assertTrue(toastShown("验证码错误"));
        assertNull(server.state.find("users", "phone", "13700000001"));

        // The code the server sent is read straight from server.state, as a user would read it
        // from the SMS.
        type(R.id.et_verify_code, server.state.smsCodes.get("13700000001"));
        click(R.id.btn_register);
        assertTrue(host.runUntil(() -> host.front() instanceof LoginActivity, 20000));
        JsonObject user = server.state.find("users", "phone", "13700000001");
        assertEquals("新朋友", user.get("nick").getAsString());
        // The backend keeps this 32-hex-digit value, not the typed text, as the password.
        assertEquals("e99a18c428cb38d5f260853678922e03", user.get("pwd").getAsString());
    }

    @Test
    public void smsCodeIsRefusedForATakenPhoneOnRegisterAndAnUnknownOneOnReset() {
        // Uses a plain Host rather than launching, so the register and reset screens open
        // directly.
        host = new Host();
        host.open(new Intent(host.app, RegisterActivity.class));
        // 13800000001 is the registered member 1001, so register must refuse to send it a code;
        // 13700000009 has no account, so reset refuses it.
        type(R.id.et_phone, "13800000001");
        click(R.id.btn_seconds);
        assertTrue(toastShown("该手机号已注册"));
        host.open(new Intent(host.app, ForgetPasswordActivity.class));
        type(R.id.et_phone, "13700000009");
        click(R.id.btn_seconds);
        assertTrue(toastShown("该手机号尚未注册"));
    }

    @Test
    public void forgottenPasswordIsResetThenLoginWorksWithTheNewOne() {
        Activity login = openLogin();
        click(R.id.tv_forget_pwd);
        assertTrue(host.front() instanceof ForgetPasswordActivity);
        type(R.id.et_phone, "13800000002");
        click(R.id.btn_seconds);
        assertTrue(toastShown("已发送验证码，请检查短信"));
        type(R.id.et_verify_code, "12345");
        type(R.id.et_pwd, "newpass");
        type(R.id.et_re_pwd, "newpass");
        click(R.id.btn_rest_pwd);
        assertTrue(toastShown("验证码错误"));

        type(R.id.et_verify_code, server.state.smsCodes.get("13800000002"));
        click(R.id.btn_rest_pwd);
        // A successful reset goes back to the very same LoginActivity instance, with the phone
        // already filled in.
        assertTrue(host.runUntil(() -> host.front() == login, 20000));
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        type(R.id.et_pwd, "newpass");
        click(R.id.btn_login);
        assertTrue(host.runUntil(() -> host.front() instanceof CardActivity, 20000));
        // 13800000002 is user 1002, whose nickname the stored-token test also expects.
        assertEquals("阿木", UserSession.getInstance().getCurrentUser().getNickname());
    }

    @Test
    public void weChatAndWeiboLoginCreateTheirUserOnceAndOpenHome() {
        // The nickname the WeChat login brings is taken from this property, as the assertion at
        // 190 shows; finally clears it for later tests.
        System.setProperty("umeng.nickname", "阿微");
        try {
            int users = server.state.list("users").size();
            loginWith(R.id.btn_login_weixin);
            // Social users are found by a passport key, platform name plus the id the login
            // returned.
            JsonObject weixin = server.state.find("users", "passport", "WEIXIN:stub-unionid");
            assertEquals("阿微", weixin.get("nick").getAsString());
            assertEquals(weixin.get("uID").getAsInt(), UserSession.getInstance().getCurrentUser().getUserId());
            loginWith(R.id.btn_login_weibo);
            JsonObject weibo = server.state.find("users", "passport", "WEIBO:stub-uid");
            assertEquals(weibo.get("uID").getAsInt(), UserSession.getInstance().getCurrentUser().getUserId());
            loginWith(R.id.btn_login_weixin);
            assertEquals(weixin.get("uID").getAsInt(), UserSession.getInstance().getCurrentUser().getUserId());
            // Logging in with WeChat a second time reuses its user, so only two users are added in
            // all.
            assertEquals(users + 2, server.state.list("users").size());
        } finally {
            System.clearProperty("umeng.nickname");
        }
    }

    @Test
    public void storedTokenGoesFromTheSplashToHome() {
        // issueToken gives a token the server knows for user 1002, so the splash can skip sign-in.
        launchWithSession(1002, server.state.issueToken(1002));
        assertTrue(host.runUntil(() -> host.front() instanceof CardActivity, 20000));
        assertEquals("阿木", UserSession.getInstance().getCurrentUser().getNickname());
    }

    @Test
    public void unknownStoredTokenLeavesTheUserOnSignIn() {
        // A token the server does not know must send the user to sign-in and leave the session
        // logged out.
        launchWithSession(1002, "stale");
        assertTrue(host.runUntil(() -> host.front() instanceof LoginOrRegisterActivity, 20000));
        assertFalse(UserSession.isLoggedIn());
    }

    /**
     * Opens the choose screen directly, without the splash.
     */
    private Activity openChoose() {
        return host().open(new Intent(host.app, LoginOrRegisterActivity.class));
    }

    /**
     * Returns the LoginActivity that the choose screen's login button brought to the front.
     */
    private Activity openLogin() {
        tap(openChoose().findViewById(R.id.btn_login));
        return host.front(LoginActivity.class);
    }

    /**
     * A social login counts as done once the choose screen it started from is destroyed and home
     * is in front.
     */
    private void loginWith(int button) {
        Activity choose = openChoose();
        tap(choose.findViewById(button));
        assertTrue(host.runUntil(choose::isDestroyed, 20000));
        assertTrue(host.front() instanceof CardActivity);
    }
}
