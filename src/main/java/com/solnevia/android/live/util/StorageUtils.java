package com.solnevia.android.live.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's folder for caches, downloads and logs: on external storage when there is one,
     * else in internal storage.
     */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }
}
