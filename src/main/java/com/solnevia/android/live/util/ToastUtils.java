package com.solnevia.android.live.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Short messages shown over the given view: the toast is placed at the view's top edge.
 */
public class ToastUtils {

    public static void show(Context context, String message, View anchor) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1]);
        }
        toast.show();
    }

    // The app has no design library, so the snackbar is a toast over the view as well.
    public static void showSnackbar(Context context, String message, View anchor) {
        show(context, message, anchor);
    }
}
