/*
 * Handles JPush broadcasts. The custom JSON extras of every intent are read first, and when a
 * notification is opened, RoomActivity is started for the room named in those extras. The other
 * JPush actions are received but do nothing.
 */
package com.solnevia.android.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.solnevia.android.live.ui.RoomActivity;

public class MiaJPushReceiver extends BroadcastReceiver {

    private static final String TAG = "MiaJPushReceiver";
    /**
     * roomId, orientation and isApp hold the values from the last extras this instance parsed; an
     * intent without extras keeps the earlier values. A roomId of 0 means there is no room to
     * open.
     */
    private int roomId = 0;
    private int orientation;
    private int isApp;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        parseExtras(bundle);
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            if (roomId != 0) {
                Intent i = new Intent(context, RoomActivity.class);
                // NEW_TASK is needed to start an activity from a receiver's context, which is not
                // an activity. CLEAR_TOP brings an existing RoomActivity in the task forward and
                // clears the activities above it, instead of stacking another copy.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("roomId", roomId);
                i.putExtra("orientation", orientation);
                i.putExtra("isApp", isApp);
                context.startActivity(i);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

        }
    }

    private void parseExtras(Bundle bundle) {
        // The payload is the string under EXTRA_EXTRA, read as a JSON object whose keys match the
        // PushExtras fields.
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (extras != null && !extras.isEmpty()) {
            Gson gson = new Gson();
            PushExtras pushExtras = gson.fromJson(extras, PushExtras.class);
            roomId = pushExtras.roomId;
            orientation = pushExtras.orientation;
            isApp = pushExtras.isApp;
            Log.d(TAG, pushExtras.toString());
        }
    }

    // Field names are the JSON keys Gson reads
    public class PushExtras {
        /**
         * Fields absent from the JSON stay at their Gson defaults: 0 for ints and null for coverUrl.
         */
        int roomId;
        int orientation;
        String coverUrl;
        int isApp;
    }
}
