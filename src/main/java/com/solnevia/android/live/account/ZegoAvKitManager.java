/*
 * Holds one lazily created ZegoAVKit, configured at the High config level, behind a synchronized
 * singleton. getKit builds and initializes the kit on first use. release uninitializes it and
 * drops both the kit and the manager instance, so the next getInstance starts over.
 */
package com.solnevia.android.live.account;

import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.domain.AppConfig;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAvConfig;

public class ZegoAvKitManager {
    // Zego AppID
    private static final long ZEGO_APP_ID = 0L;

    private static ZegoAvKitManager instance;
    private ZegoAVKit kit = null;

    public static synchronized ZegoAvKitManager getInstance() {
        if (instance == null) {
            instance = new ZegoAvKitManager();
        }
        return instance;
    }

    private void doNothing() {
    }

    /**
     * Synchronized so that concurrent first calls create and initialize only one kit; initKit runs
     * before the kit is handed out.
     */
    public synchronized ZegoAVKit getKit() {
        if (kit == null) {
            kit = new ZegoAVKit();
            initKit();
        }
        return kit;
    }

    private void initKit() {
        // Log等级设置
        kit.setLogLevel(MiaApplication.getInstance(), 4, null);
        kit.init(ZEGO_APP_ID, AppConfig.keyBytes, MiaApplication.getInstance());


        // 使用高清参数配置
        ZegoAvConfig mAVConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);
        // 设置是否使用测试环境
        kit.setTestEnv(false);
        kit.setAVConfig(mAVConfig);
        
    }

    /**
     * Does nothing when no kit was ever created, and in that case the manager instance is also
     * kept.
     */
    public void release() {
        if (kit != null) {
            kit.unInit();
            kit = null;
            instance = null;
        }
    }
}
