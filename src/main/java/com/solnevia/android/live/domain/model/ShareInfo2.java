package com.solnevia.android.live.domain.model;

/**
 * Has no default constructor and no serialization. All four values come in through the
 * constructor, which stores them unchecked.
 */
public class ShareInfo2 {
    private String id;
    private String mCoin;
    private String name;
    private String price;

    /**
     * Argument order is id, mCoin, name, price, and all four are Strings, so a reordering
     * compiles without any warning.
     */
    public ShareInfo2(String id, String mCoin, String name, String price) {
        this.id = id;
        this.mCoin = mCoin;
        this.name = name;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMCoin() {
        return mCoin;
    }

    public void setMCoin(String mCoin) {
        this.mCoin = mCoin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
