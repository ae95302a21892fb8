/*
 * Maps media-button broadcasts to a HeadsetButtonListener: on key release, the next and previous
 * keys call onNext and onPrevious, and the headset hook key calls onPlayPause.
 */
package com.solnevia.android.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class HeadsetButtonReceiver extends BroadcastReceiver {

    private static final String TAG = "HeadsetBtnReceiver";

    private HeadsetButtonListener listener;

    public HeadsetButtonReceiver(HeadsetButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, the broadcast is left untouched for other receivers.
        if (listener != null) {
            // Stops lower-priority receivers of the ordered broadcast from also handling the
            // button.
            abortBroadcast();
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only ACTION_UP is acted on, so one press, which delivers a down event and an up
            // event, triggers a single call.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                int keyCode = keyEvent.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    listener.onNext();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    listener.onPrevious();
                } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                    listener.onPlayPause();
                }
            }
        }
    }

    public interface HeadsetButtonListener {
        void onPrevious();
        void onNext();
        void onPlayPause();
    }
}
