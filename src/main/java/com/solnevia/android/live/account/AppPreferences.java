/*
 * Keeps app-wide flags and the stored uuid under fixed string keys. It writes them with
 * SpUtils.put and reads them with SpUtils.get, which takes a default to use when a key has no
 * value. Every call goes through MiaApplication.getInstance(), so the application object must
 * exist before any accessor runs. The single instance is built when the class is first loaded, and
 * its constructor clears the temporary mobile-data flag while leaving the always-allow flag as
 * stored.
 */
package com.solnevia.android.live.account;

import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.util.SpUtils;

public class AppPreferences {

    private static final String KEY_ALWAYS_ALLOW_3G = "alwaysAllow3G";
    private static final String KEY_TEMP_ALLOW_3G = "tempAllow3G";

    private static final String KEY_LIVE_USE_FROM_CAMERA = "LiveUseFromCamera";
    private static final String KEY_LIVE_USE_BEAUTY = "LiveUseBeauty";
    private static final String KEY_LIVE_USE_MIC = "LiveUseMic";

    private static final String KEY_UUID = "uuid";
    //直播进行中
    private static final String KEY_LIVE_IN_PROGRESS = "LiveInProgress";

    /**
     * Created eagerly at class load, so the setTempAllow3G(false) in the constructor runs once per
     * process, on first use of this class.
     */
    private static AppPreferences instance = new AppPreferences();

    private AppPreferences() {
        setTempAllow3G(false);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public boolean isAlwaysAllow3G() {
        return SpUtils.get(MiaApplication.getInstance(), KEY_ALWAYS_ALLOW_3G, false);
    }

    public boolean isTempAllow3G() {
        return SpUtils.get(MiaApplication.getInstance(), KEY_TEMP_ALLOW_3G, false);
    }

    public void setAlwaysAllow3G(boolean value) {
        SpUtils.put(MiaApplication.getInstance(), KEY_ALWAYS_ALLOW_3G, value);
    }

    public void setTempAllow3G(boolean value) {
        SpUtils.put(MiaApplication.getInstance(), KEY_TEMP_ALLOW_3G, value);
    }

    /*
     * 是否默认使用摄像头
     * */
    public boolean isLiveUseFromCamera() {
        // Defaults to true, so camera, beauty and microphone all read as on until a false is
        // stored for them.
        return SpUtils.get(MiaApplication.getInstance(), KEY_LIVE_USE_FROM_CAMERA, true);
    }

    public void setLiveUseFromCamera(boolean value) {
        SpUtils.put(MiaApplication.getInstance(), KEY_LIVE_USE_FROM_CAMERA, value);
    }
    /*
     * 是否默认使用美颜
     * */
    public boolean isLiveUseBeauty() {
        return SpUtils.get(MiaApplication.getInstance(), KEY_LIVE_USE_BEAUTY, true);
    }

    public void setLiveUseBeauty(boolean value) {
        SpUtils.put(MiaApplication.getInstance(), KEY_LIVE_USE_BEAUTY, value);
    }

    public boolean isLiveUseMic() {
        return SpUtils.get(MiaApplication.getInstance(), KEY_LIVE_USE_MIC, true);
    }

    public void setLiveUseMic(boolean value) {
        SpUtils.put(MiaApplication.getInstance(), KEY_LIVE_USE_MIC, value);
    }
    
    public String getUuid() {
        // Returns null when no uuid has been stored yet.
        return SpUtils.get(MiaApplication.getInstance(), KEY_UUID, null);
    }

    public void setUuid(String uuid) {
        SpUtils.put(MiaApplication.getInstance(), KEY_UUID, uuid);
    }

    public boolean isLiveInProgress() {
        // False by default, so a missing key reads as no live session running.
        return SpUtils.get(MiaApplication.getInstance(), KEY_LIVE_IN_PROGRESS, false);
    }

    public void setLiveInProgress(boolean value) {
        SpUtils.put(MiaApplication.getInstance(), KEY_LIVE_IN_PROGRESS, value);
    }

}
