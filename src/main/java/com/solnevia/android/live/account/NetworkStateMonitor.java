/*
 * Tracks the current connection type as one of four int constants and clears the temporary
 * mobile-data permission in AppPreferences when the connection moves to Wi-Fi, disconnects or
 * becomes unknown. startMonitoring does a one-time probe on a new thread, then registers this
 * object with the default EventBus so that NetworkStateHolder events reach onEvent. The event path
 * only resets the permission, and networkType changes only through the probe or setNetworkType.
 */
package com.solnevia.android.live.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.event.NetworkStateHolder;

import de.greenrobot.event.EventBus;

public class NetworkStateMonitor {

    public static final int UNKNOWN = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
    public static final int DISCONNECTED = 3;

    private static NetworkStateMonitor instance = new NetworkStateMonitor();

    /**
     * Starts as UNKNOWN and stays so until the probe or setNetworkType writes it.
     */
    private int networkType = UNKNOWN;

    private NetworkStateMonitor() {

    }

    public static NetworkStateMonitor getInstance() {
        return instance;
    }

    /**
     * The probe runs asynchronously, so getNetworkType may still return the old value right after
     * this returns. Wi-Fi is checked first, so with both links up the result is WIFI; with neither
     * up, the value is left unchanged rather than set to DISCONNECTED.
     */
    public void startMonitoring() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connMgr = (ConnectivityManager) MiaApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr == null) {
                    networkType = DISCONNECTED;
                } else {
                    NetworkInfo ni = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (ni != null && ni.isConnectedOrConnecting()) {
                        networkType = WIFI;
                    } else {
                        ni = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (ni != null && ni.isConnectedOrConnecting()) {
                            networkType = MOBILE;
                        }
                    }
                }
            }
        }).start();
        // Unregistering first keeps a second startMonitoring call from registering this object
        // twice.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public void setNetworkType(int type) {
        this.networkType = type;
    }

    /**
     * Any state other than the three listed leaves the temporary permission as it is.
     */
    public void onEvent(NetworkStateHolder networkState) {
        switch (networkState.getState()) {
            case Wifi:
            case Disconnected:
            case Unknown:
                AppPreferences.getInstance().setTempAllow3G(false);
                break;
        }
    }
}
