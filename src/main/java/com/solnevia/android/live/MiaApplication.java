/*
 * Sets up process-wide services when the app starts, and keeps a static handle to the application
 * and a reference to the foreground activity. onCreate runs its setup in a fixed order: Hawk
 * storage, the image loader, the business log, the network and offline monitors, and finally the
 * live-server socket connection. confirmMobileDataPlayback first reads the mobile-data permissions
 * from AppPreferences. When neither permission is set, it shows a dialog on the current activity
 * and reports the user's answer through NetworkChoiceCallback.
 */
package com.solnevia.android.live;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.hawk.Hawk;
import com.solnevia.android.live.account.AppPreferences;
import com.solnevia.android.live.account.NetworkStateMonitor;
import com.solnevia.android.live.app.runtime.BusinessLogManager;
import com.solnevia.android.live.app.runtime.OfflineMonitor;
import com.solnevia.android.live.websocket.WebSocketHelper;

/**
 * 应用入口：初始化存储、图片加载、日志、网络监听和直播服务器连接
 */
public class MiaApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the system has created the application.
     */
    private static MiaApplication instance;
    /**
     * The foreground activity, set by BaseActivity on resume and cleared on pause.
     */
    private Activity currentActivity;

    public static MiaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup step, so getInstance already returns this object while
        // those steps run.
        instance = this;
        Hawk.init(this).build();
        // The disk cache for images is capped at 50 * 1024 * 1024 = 52,428,800 bytes.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(50 * 1024 * 1024)
                .build());
        // The log must be ready before anything logs, the socket included.
        BusinessLogManager.getInstance().init();
        NetworkStateMonitor.getInstance().startMonitoring();
        OfflineMonitor.getInstance().register();
        // The socket connects last, after the log and both monitors are already running.
        WebSocketHelper.getInstance().connect();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * 移动网络下播放前询问用户；选择继续后本次联网期间不再询问
     */
    public void confirmMobileDataPlayback(final NetworkChoiceCallback callback) {
        // Either the permanent or the temporary allowance answers true at once, with no dialog.
        if (AppPreferences.getInstance().isAlwaysAllow3G() || AppPreferences.getInstance().isTempAllow3G()) {
            callback.onChoice(true);
            return;
        }
        // With no foreground activity there is nothing to attach a dialog to, so the playback
        // counts as refused.
        if (currentActivity == null) {
            callback.onChoice(false);
            return;
        }
        // Because the dialog is not cancelable, the back key and outside touches cannot close it,
        // and the answer comes from one of the two buttons.
        new AlertDialog.Builder(currentActivity)
                .setMessage("当前为移动网络，继续播放将消耗流量")
                .setCancelable(false)
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The temporary flag is stored before the callback runs, so any later call
                        // in the same period passes the check above without asking again.
                        AppPreferences.getInstance().setTempAllow3G(true);
                        callback.onChoice(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing stores nothing, so the next playback on mobile data asks again.
                        callback.onChoice(false);
                    }
                })
                .show();
    }

    /**
     * isAccept is true when playback may go ahead on mobile data.
     */
    public interface NetworkChoiceCallback {

        void onChoice(boolean isAccept);
    }
}
