package com.solnevia.android.live.receiver;

import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnevia.android.live.event.FlagHolder;

/**
 * Registered by PlayerService for ACTION_HEADSET_PLUG. Unplugging posts a disabled FlagHolder,
 * on which the service's onEvent pauses playback.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // "state" is 0 when unplugged and 1 when plugged in.
        if (intent.getIntExtra("state", 0) == 0) {
            EventBus.getDefault().post(new FlagHolder(false));
        }
    }
}
