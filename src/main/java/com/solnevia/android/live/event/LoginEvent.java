/*
 * Event reporting a login outcome: success or failure of a normal or guest login, or a logout.
 */
package com.solnevia.android.live.event;

public class LoginEvent {
    public enum LoginState {
        LoginSuccess, LoginFailed, LoginAsGuest, LoginAsGuestFailed, LogoutSuccess
    }

    private final LoginState state;

    public LoginEvent(LoginState state) {
        this.state = state;
    }

    public LoginState getState() {
        return state;
    }
}
