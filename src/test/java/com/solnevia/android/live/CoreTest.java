package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.domain.server.UpdateInfo;
import com.solnevia.android.live.network.LiveApi;

import host.Host;

import org.junit.Test;

public class CoreTest extends BackendTest {

    @Test
    public void updateCheckIsAnsweredThroughLiveApi() {
        host = new Host();
        Reply reply = new Reply();
        LiveApi.fetchSelf(reply);
        assertTrue(host.runUntil(reply::done, 10000));
        assertEquals("1.0.7", new Gson().fromJson(reply.json, UpdateInfo.class).v.data.version);
    }

    @Test
    public void storedTokenSignsInAgainWhenTheSocketConnects() {
        host = new Host();
        reconnectWith(2001, server.state.issueToken(2001));
        assertTrue(host.runUntil(() -> UserSession.getInstance().getLoginState() == UserSession.LoginState.Member, 10000));
        assertEquals("林听", UserSession.getInstance().getCurrentUser().getNickname());
    }

    @Test
    public void unknownTokenIsDropped() {
        host = new Host();
        reconnectWith(2001, "stale");
        assertTrue(host.runUntil(() -> !UserSession.isLoggedIn(), 10000));
        assertFalse(UserSession.getInstance().getLoginState() == UserSession.LoginState.Member);
    }
}
