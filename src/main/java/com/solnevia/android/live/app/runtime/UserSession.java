/*
 * Holds the current user, the login state and a session token kept in Hawk under arg_token, so
 * isLoggedIn() stays true across restarts until the token is cleared. The singleton is built when
 * the class loads and registers itself on the default EventBus. Each Connected event, including a
 * sticky one already posted, re-logs in with the stored token through LiveApi, and a LoginFailed
 * event clears the token.
 */
package com.solnevia.android.live.app.runtime;

import android.app.Activity;
import android.content.Intent;

import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.account.AppPreferences;
import com.solnevia.android.live.domain.model.Achievement;
import com.solnevia.android.live.event.ConnectionEvent;
import com.solnevia.android.live.event.LoginEvent;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.ui.login.LoginOrRegisterActivity;
import com.orhanobut.hawk.Hawk;

import java.util.UUID;

import de.greenrobot.event.EventBus;

public class UserSession {
    private static final String KEY_TOKEN = "arg_token";
    private static UserSession instance = new UserSession();
    private Achievement currentUser;
    private LoginState loginState = LoginState.None;
    private Token token = null;

    private UserSession() {
        // The relogin below reads the device id through getInstance(), so the instance is set first.
        instance = this;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);

            // A sticky ConnectionEvent posted before this class loaded is handled at once, so an
            // already open connection still triggers the relogin.
            ConnectionEvent connectionEvent = EventBus.getDefault().getStickyEvent(ConnectionEvent.class);
            if (connectionEvent != null) {
                handleConnection(connectionEvent);
            }
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * Looks only at the stored token, not at currentUser or loginState.
     */
    public static boolean isLoggedIn() {
        return Hawk.get(KEY_TOKEN, null) != null;
    }

    public void setLoginState(LoginState loginState) {
        this.loginState = loginState;
    }

    public LoginState getLoginState() {
        return this.loginState;
    }

    public Achievement getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(Achievement value) {
        this.currentUser = value;
    }

    public void login(int userId, String token) {
        storeToken(new Token(userId, token));
    }

    /**
     * Updates the cached field and the Hawk copy together, so getToken() and isLoggedIn() agree.
     */
    private void storeToken(Token token) {
        this.token = token;
        Hawk.put(KEY_TOKEN, this.token);
    }

    public void clearToken() {
        storeToken(null);
    }

    /**
     * Reads from Hawk only while the cached field is null.
     */
    public Token getToken() {
        if (this.token == null) {
            this.token = Hawk.get(KEY_TOKEN, null);
        }
        return this.token;
    }

    /**
     * Clears the token, the user and the login state in one step.
     */
    public void logout() {
        clearToken();
        currentUser = null;
        loginState = LoginState.None;
    }

    /**
     * A random UUID is made on the first call and stored in AppPreferences, so later calls return
     * the same id.
     */
    public String getDeviceId() {
        String uuid;
        if (AppPreferences.getInstance().getUuid() == null) {
            uuid = UUID.randomUUID().toString();
            AppPreferences.getInstance().setUuid(uuid);
        } else {
            uuid = AppPreferences.getInstance().getUuid();
        }
        return uuid;
    }

    private void reloginWithToken() {
        if (isLoggedIn()) {
            Token t = getToken();
            // Passes null as the last argument, so no result is handled here.
            LiveApi.loginWithSession(t.getUserId(), t.getToken(), null);
        }
    }

    /**
     * Opens LoginOrRegisterActivity from the current activity, unless there is none or it already
     * is that screen.
     */
    private void showLoginScreen() {
        Activity currentActivity = MiaApplication.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            if (!(currentActivity instanceof LoginOrRegisterActivity)) {
                Intent intent = new Intent(currentActivity, LoginOrRegisterActivity.class);
                currentActivity.startActivity(intent);
            }
        }
    }

    public void onEvent(LoginEvent event) {
        switch (event.getState()) {
            // Other login states leave the token as it is.
            case LoginFailed:
                clearToken();
                break;
        }
    }

    public void onEvent(ConnectionEvent event) {
        handleConnection(event);
    }

    private void handleConnection(ConnectionEvent event) {
        switch (event.getState()) {
            case Connected:
                if (isLoggedIn()) {
                    reloginWithToken();
                }
                break;
        }
    }

    /**
     * Stored in Hawk as a whole object under arg_token.
     */
    public static class Token {
        private int userId;
        private String token;

        public Token(int userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    public enum LoginState {

        Member, // 会员
        Guest, // 游客
        None   // 未登录
    }
}
