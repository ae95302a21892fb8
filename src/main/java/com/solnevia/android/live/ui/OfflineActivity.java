/*
 * Shown while the app has no connection: it pauses playback through the bound PlayerService and
 * retries the WebSocket connection 3000 ms after becoming visible and after each Error or
 * Disconnected event. A ConnectionEvent of Connected cancels any pending retry, opens CardActivity
 * and closes this screen. onStart sets up the event registration, the binding and the first retry,
 * and onStop tears all three down, so they exist only while the activity is visible. At most one
 * retry timer is pending at a time.
 */
package com.solnevia.android.live.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.solnevia.android.live.R;
import com.solnevia.android.live.event.ConnectionEvent;
import com.solnevia.android.live.service.PlayerService;
import com.solnevia.android.live.websocket.WebSocketHelper;

import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

public class OfflineActivity extends BaseActivity {
    private static final String TAG = "OfflineActivity";
    private PlayerService playerService;
    private ServiceConnection serviceConnection;
    private Timer timeoutTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_net);
        initLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration and binding happen on each onStart and are undone in onStop, so events are
        // handled only while the screen is visible.
        EventBus.getDefault().register(this);
        bindPlayerService();
        // Schedules the first reconnection attempt, 3000 ms after the screen becomes visible.
        scheduleRetry();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (serviceConnection != null) {
            // Unbinding happens whenever onStart bound, connected yet or not.
            unbindService(serviceConnection);
            serviceConnection = null;
            playerService = null;
        }
    }

    private void scheduleRetry() {
        // The null check keeps repeated failure events from stacking timers while a retry is still
        // pending.
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The field is cleared on the timer thread before the retry, so the next
                    // failure event can schedule another attempt.
                    timeoutTimer = null;
                    WebSocketHelper.getInstance().tryReconnect();
                }
            }, 3000L);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so this screen cannot be
        // left by returning to the previous activity.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    //some events process
    public void onEventMainThread(ConnectionEvent event) {
        switch (event.getState()) {
            case Connected:
                // The pending retry is cancelled before leaving, so no reconnect attempt fires
                // after the connection is already up.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                Intent cardIntent = new Intent(OfflineActivity.this, CardActivity.class);
                startActivity(cardIntent);
                finish();
                break;
            case Error:
            case Disconnected:
                // Each failure starts a new 3000 ms retry unless one is already pending.
                scheduleRetry();
                break;
            default:
                break;
        }
    }

    private void initLayout() {

    }

    private void bindPlayerService() {
        // playerService is null after every onStop, so each onStart makes one new binding.
        if (playerService == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    playerService = ((PlayerService.LocalBinder) service).getService();
                    //stop first
                    playerService.pausePlayback();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    playerService = null;
                }
            };
            bindService(new Intent(OfflineActivity.this, PlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
}
