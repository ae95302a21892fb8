/*
 * Turns each connectivity broadcast into one of three states, Wi-Fi, mobile or disconnected, by
 * reading the active network from ConnectivityManager. The last state is kept in the shared
 * NetworkStateMonitor singleton. A NetworkStateHolder event goes out on the default EventBus only
 * when the new state differs from the stored one, so repeated broadcasts for the same network post
 * nothing.
 */
package com.solnevia.android.live.receiver;

import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solnevia.android.live.account.NetworkStateMonitor;
import com.solnevia.android.live.event.NetworkStateHolder;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "CCReceiver";
    private EventBus eventBus = EventBus.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        NetworkStateMonitor monitor = NetworkStateMonitor.getInstance();
        if (info != null) {
            if(info.isConnected()) {
                // A connected network of any type other than Wi-Fi or mobile leaves the monitor
                // unchanged and posts nothing.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // wi-fi connected
                    if (monitor.getNetworkType() != NetworkStateMonitor.WIFI) {
                        monitor.setNetworkType(NetworkStateMonitor.WIFI);
                        eventBus.post(new NetworkStateHolder(NetworkStateHolder.NetworkType.Wifi));
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (monitor.getNetworkType() != NetworkStateMonitor.MOBILE) {
                        // This branch posts the event before it updates the monitor, so a
                        // subscriber that reads the monitor while handling the event still sees
                        // the previous type; the Wi-Fi and disconnected branches update first.
                        eventBus.post(new NetworkStateHolder(NetworkStateHolder.NetworkType.Mobile));
                        monitor.setNetworkType(NetworkStateMonitor.MOBILE);
                    }
                }
            } else {
                if (monitor.getNetworkType() != NetworkStateMonitor.DISCONNECTED) {
                    monitor.setNetworkType(NetworkStateMonitor.DISCONNECTED);
                    eventBus.post(new NetworkStateHolder(NetworkStateHolder.NetworkType.Disconnected));
                }
            }
        } else {
            // A null active network counts as disconnected, the same as a network that is present
            // but not connected.
            if (monitor.getNetworkType() != NetworkStateMonitor.DISCONNECTED) {
                monitor.setNetworkType(NetworkStateMonitor.DISCONNECTED);
                eventBus.post(new NetworkStateHolder(NetworkStateHolder.NetworkType.Disconnected));
            }
        }
    }

}
