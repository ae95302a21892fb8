package com.solnevia.android.live.domain.model;

/**
 * A WeChat or Weibo account to log in with. WeChat users carry openId and unionId, Weibo users
 * uid; gender is "1" or "2" and platform "WEIXIN" or "WEIBO".
 */
public class ThirdPartyUser {
    public String openId;
    public String unionId;
    public String uid;
    public String accessToken;
    public String nickName;
    public String gender;
    public String platform;
    public String avatarUrl;
}
