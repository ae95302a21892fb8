package com.solnevia.android.live.domain.model;

/**
 * A gift of the catalogue. Type "1" is shown as an icon with a count, type "2" as a frame
 * animation unpacked into a folder named after the gift id.
 */
public class ProductInfo {
    private String id;
    private String name;
    private String type;
    private String mcoin;
    private String zipUrl;
    private String iconUrl;
    private String description;
    private int playTime;

    public ProductInfo(String id, String name, String type, String mcoin, String zipUrl, String iconUrl,
                       String description, int playTime) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.mcoin = mcoin;
        this.zipUrl = zipUrl;
        this.iconUrl = iconUrl;
        this.description = description;
        this.playTime = playTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getMcoin() {
        return mcoin;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getPlayTime() {
        return playTime;
    }
}
