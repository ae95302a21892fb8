/*
 * Checks start-up from the launcher: the splash leads a new user to sign-in, also when the update
 * check fails, and when the server offers a newer version an upgrade dialog comes first, and
 * cancelling it carries on to sign-in.
 */
package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnevia.android.live.ui.MainActivity;
import com.solnevia.android.live.ui.login.LoginOrRegisterActivity;
import com.solnevia.android.live.ui.widget.sweetalert.SweetAlertDialog;

import host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends BackendTest {

    @Test
    public void newUserSeesSplashThenSignIn() {
        host = Host.launch();
        assertTrue(host.runUntil(() -> host.front() instanceof LoginOrRegisterActivity, 10000));
        // host.shown lists the activities in the order they appeared: the splash, then the choose
        // screen.
        assertEquals(Arrays.asList("MainActivity", "LoginOrRegisterActivity"), host.shown);
    }

    @Test
    public void aFailedUpdateCheckStillGoesOnToSignIn() {
        // The update call is refused once, and start-up must still reach sign-in.
        refuseOnce("User.Get.Update", "服务器繁忙");
        host = Host.launch();
        assertTrue(host.runUntil(() -> host.front() instanceof LoginOrRegisterActivity, 10000));
    }

    @Test
    public void newerVersionOffersTheUpgradeFirst() {
        // Raising the server's version makes the update check find an upgrade; finally puts back
        // 1.0.7 for later tests.
        server.state.data.getAsJsonObject("update").addProperty("version", "1.1.0");
        try {
            host = Host.launch();
            assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 10000));
            // While the dialog is open, the splash must stay in front even after 1.5 seconds more.
            host.run(1500);
            assertTrue(host.front() instanceof MainActivity);
            clickInDialog("取消");
            assertTrue(host.runUntil(() -> host.front() instanceof LoginOrRegisterActivity, 10000));
        } finally {
            server.state.data.getAsJsonObject("update").addProperty("version", "1.0.7");
        }
    }
}
