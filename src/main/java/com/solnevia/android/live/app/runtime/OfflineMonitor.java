/*
 * Listens on the default EventBus and opens OfflineActivity over the current activity in two
 * cases: when the network is reported disconnected, or when more than MAX_FAILURES connection
 * events in a row report anything other than Connected. register() must be called for events to
 * arrive. unregister() also drops the singleton, so the failure count starts again at zero.
 */
package com.solnevia.android.live.app.runtime;

import android.app.Activity;
import android.content.Intent;

import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.event.ConnectionEvent;
import com.solnevia.android.live.event.NetworkStateHolder;
import com.solnevia.android.live.ui.OfflineActivity;

import de.greenrobot.event.EventBus;

public class OfflineMonitor {

    /**
     * The screen appears on the fourth non-Connected event in a row, and again on each one after
     * that, until a Connected event resets the count.
     */
    private static final int MAX_FAILURES = 3;
    public static OfflineMonitor instance;
    private int failureCount = 0;

    private OfflineMonitor() {
    }

    public static OfflineMonitor getInstance() {
        if (instance == null) {
            instance = new OfflineMonitor();
        }
        return instance;
    }

    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        instance = null;
    }

    /**
     * Does nothing without a current activity, or when that activity's class is exactly
     * OfflineActivity.
     */
    private void showOfflineScreen() {
        Activity currentActivity = MiaApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) return;

        Class cls = currentActivity.getClass();
        if (cls != OfflineActivity.class) {
            Intent intent = new Intent(currentActivity, OfflineActivity.class);
            currentActivity.startActivity(intent);
        }
    }

    public void onEvent(ConnectionEvent event) {
        if (event.getState() != ConnectionEvent.ConnectionState.Connected) {
            failureCount++;
            if (failureCount > MAX_FAILURES) {
                showOfflineScreen();
            }
        } else {
            failureCount = 0;
        }
    }

    public void onEvent(NetworkStateHolder event) {
        switch (event.getState()) {
            // Other network states are ignored.
            case Disconnected:
                showOfflineScreen();
                break;
        }
    }
}
