package com.solnevia.android.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solnevia.android.live.app.runtime.AnimationManager;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.ui.CardActivity;
import com.solnevia.android.live.websocket.WebSocketHelper;

import host.Host;
import host.Start;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Starts the backend stand-in on free ports for a test class and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected static BackendServer server;
    protected Host host;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Start.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        server.stop();
    }

    @After
    public void closeHost() {
        if (host != null) {
            host.close();
        }
        UserSession.getInstance().logout();
    }

    /** The host, started now if the test has none yet. */
    protected Host host() {
        if (host == null) {
            host = new Host();
        }
        return host;
    }

    /** Signs the app in as the seed user, as a stored session does, and waits for it. */
    protected void signIn(int uid) {
        host();
        String token = server.state.issueToken(uid);
        UserSession.getInstance().login(uid, token);
        Reply reply = new Reply();
        LiveApi.loginWithSession(uid, token, reply);
        if (!host.runUntil(reply::done, 10000) || reply.error != null) {
            throw new AssertionError("sign-in failed: " + reply.error);
        }
    }

    /** Starts the app as after an earlier sign-in: the stored session signs in again when the socket connects. */
    protected void launchWithSession(int uid, String token) {
        host = new Host();
        reconnectWith(uid, token);
        host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
    }

    /** Starts the app signed in as the user: home, with the gift list and animations loaded. */
    protected void launchToHome(int uid) {
        launchWithSession(uid, server.state.issueToken(uid));
        assertTrue(host.runUntil(() -> host.front() instanceof CardActivity && AnimationManager.getInstance().getGifts() != null, 30000));
    }

    /** Connects the app again with the session stored, as when the app starts with a stored token. */
    protected void reconnectWith(int uid, String token) {
        host.runUntil(() -> WebSocketHelper.getInstance().isConnected(), 10000);
        WebSocketHelper.getInstance().destroy();
        UserSession.getInstance().login(uid, token);
        WebSocketHelper.getInstance().connect();
    }

    /** Puts the device on a Wi-Fi or mobile network in the state; the system tells the app by its connectivity broadcast. */
    protected static void network(int type, NetworkInfo.State state) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, type, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The backend refuses the method's next request with the error, as on a network or server
     * failure, then answers as before; tells whether it has refused.
     */
    protected static BooleanSupplier refuseOnce(String method, String error) {
        BackendServer.Method answer = handler(method);
        server.on(method, (client, v) -> {
            server.on(method, answer);
            throw new BackendServer.Refusal(error);
        });
        return () -> handler(method) == answer;
    }

    /** Waits for the toast with the text. */
    protected boolean toastShown(String text) {
        return host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    /** The text of the TextView with the id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the view as a finger would: down and up at its centre, then lets the app work. */
    protected void tap(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Touches the view at the point: down and up, then lets the app work. */
    protected void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.step();
    }

    /** Clicks the front screen's view with the id, then lets the app work. */
    protected void click(int id) {
        host.front().findViewById(id).performClick();
        host.step();
    }

    /** Types the text into the front screen's field with the id. */
    protected void type(int id, String text) {
        ((EditText) host.front().findViewById(id)).setText(text);
    }

    /** The first view under root that shows the text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text in the dialog shown last, then lets the app work. */
    protected void clickInDialog(String text) {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        host.step();
    }

    /** The stand-in's handler of the method, to put back after a test has it answer otherwise. */
    protected static BackendServer.Method handler(String method) {
        return ReflectionHelpers.<Map<String, BackendServer.Method>>getField(server, "methods").get(method);
    }

    /** The handler, answering only once the gate opens (20 s at most), as a busy server does. */
    protected static BackendServer.Method held(BackendServer.Method handler, CountDownLatch gate) {
        return (client, v) -> {
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return handler.call(client, v);
        };
    }

    /** A LiveApi callback that keeps what it got. */
    protected static class Reply implements LiveApi.Callback {
        public volatile String json;
        public volatile String error;

        @Override
        public void onSuccess(String response) {
            json = response;
        }

        @Override
        public void onFailure(int errorCode, String message) {
            error = message;
        }

        public boolean done() {
            return json != null || error != null;
        }
    }
}
