package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * A video to play: model is its id, macAddress the video URL, brand the share link, osVersion
 * the share title, appVersion the share text, resolution the Weibo text and networkType the
 * share picture.
 */
public class DeviceInfo implements Serializable {
    private String model;
    private String cover;
    private String macAddress;
    private String brand;
    private String osVersion;
    private String appVersion;
    private String resolution;
    private String networkType;

    public DeviceInfo(String model, String cover, String macAddress, String brand, String osVersion,
                      String appVersion, String resolution, String networkType) {
        this.model = model;
        this.cover = cover;
        this.macAddress = macAddress;
        this.brand = brand;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.resolution = resolution;
        this.networkType = networkType;
    }

    public String getModel() {
        return model;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getBrand() {
        return brand;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public String getNetworkType() {
        return networkType;
    }
}
