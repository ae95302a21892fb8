package com.solnevia.android.live.domain;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.solnevia.android.live.R;

/**
 * 应用配置：服务器地址、平台、密钥和图片显示参数
 */
public class AppConfig {

    /**
     * The live server's WebSocket address. The setting "live.server.url" (a Java system property)
     * overrides it; by default it points at this machine.
     */
    private static final String DEFAULT_WEBSOCKET_URL = "ws://localhost:8090/";

    /**
     * The WeChat app id, for the WeChat pay requests and the pay result screen.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * The key of the Zego kit and of the log cipher (16 bytes, AES-128).
     */
    public static final byte[] keyBytes = {
            0x53, 0x6f, 0x6c, 0x6e, 0x65, 0x76, 0x69, 0x61, 0x4c, 0x69, 0x76, 0x65, 0x4b, 0x65, 0x79, 0x31
    };

    /**
     * 圆形头像
     */
    public static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_user_icon)
            .showImageForEmptyUri(R.drawable.default_user_icon)
            .showImageOnFail(R.drawable.default_user_icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /**
     * 封面
     */
    public static final DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_cover)
            .showImageForEmptyUri(R.drawable.default_cover)
            .showImageOnFail(R.drawable.default_cover)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static String getWebSocketUrl() {
        return System.getProperty("live.server.url", DEFAULT_WEBSOCKET_URL);
    }

    public enum Platform {
        Android(2);

        private final int value;

        Platform(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
