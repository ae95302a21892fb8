/*
 * Checks core services that run without a screen. It covers the update check through `LiveApi`,
 * signing in again with a stored token when the socket connects, dropping a token the server does
 * not know, and discarding downloads whose connection breaks partway. Each test starts a new
 * `Host` and waits for the result with `runUntil`, or with a latch in the download test.
 */
package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.solnevia.android.live.app.runtime.AnimationManager;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.domain.server.UpdateInfo;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.network.VideoCacheManager;
import com.solnevia.android.live.util.StringUtils;

import host.Host;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CoreTest extends BackendTest {

    @Test
    public void updateCheckIsAnsweredThroughLiveApi() {
        host = new Host();
        Reply reply = new Reply();
        LiveApi.fetchUpdate(reply);
        assertTrue(host.runUntil(reply::done, 10000));
        assertEquals("1.0.7", new Gson().fromJson(reply.json, UpdateInfo.class).v.data.version);
    }

    @Test
    public void storedTokenSignsInAgainWhenTheSocketConnects() {
        host = new Host();
        // A token issued by the server for user 2001 is stored, so the socket's reconnect signs
        // that user in without a login screen.
        reconnectWith(2001, server.state.issueToken(2001));
        assertTrue(host.runUntil(() -> UserSession.getInstance().getLoginState() == UserSession.LoginState.Member, 10000));
        assertEquals("林听", UserSession.getInstance().getCurrentUser().getNickname());
    }

    @Test
    public void unknownTokenIsDropped() {
        host = new Host();
        // The server never issued this token, so the client must end up signed out.
        reconnectWith(2001, "stale");
        assertTrue(host.runUntil(() -> !UserSession.isLoggedIn(), 10000));
        assertFalse(UserSession.getInstance().getLoginState() == UserSession.LoginState.Member);
    }

    @Test
    public void downloadsCutOffMidwayAreNotKeptAsDone() throws Exception {
        host = new Host();
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        // Port 0 lets the system pick a free port, which is then put into the URL.
        try (ServerSocket cutOff = new ServerSocket(0)) {
            // Each reply sends its first chunk, then the connection drops.
            new Thread(() -> {
                // The loop serves every request with the same broken reply. It ends when the
                // `ServerSocket` is closed by try-with-resources, because `accept` then throws.
                while (true) {
                    try (Socket socket = cutOff.accept()) {
                        socket.getInputStream().read(new byte[4096]);
                        // The reply sends one five-byte chunk and never sends the terminating
                        // zero-length chunk, so the closed socket leaves the body incomplete.
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes());
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            String url = "http://localhost:" + cutOff.getLocalPort() + "/gift.zip";
            AnimationManager.getInstance().download(url, "cut");
            VideoCacheManager.getInstance().preload(url);
            CountDownLatch done = new CountDownLatch(2);
            // Each executor gets a countdown task after its download. The latch reaching zero is
            // taken to mean that both downloads have finished.
            AnimationManager.executor.execute(done::countDown);
            VideoCacheManager.serialExecutor.execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // No file named by the URL's MD5 may remain in the download directory, and the video
            // cache must not report the URL as cached.
            assertFalse(new File(AnimationManager.getInstance().getDownloadDir(), StringUtils.md5(url)).exists());
            assertFalse(VideoCacheManager.getInstance().isCached(url));
        }
    }
}
