// Stand-in for Umeng's share/sign-in entry point. Sign-in asks no platform: doOauthVerify and
// getPlatformInfo answer, on the main thread, with one third-party user taken from Java system
// properties (defaults in brackets):
//   umeng.access_token [stub-access-token], umeng.openid [stub-openid],
//   umeng.unionid [stub-unionid], umeng.uid [stub-uid] (Weibo id), umeng.nickname [stub-user],
//   umeng.sex [1], umeng.avatar [empty] (avatar URL).
// WeChat/QQ profiles come as openid, unionid, nickname, sex, headimgurl; a Weibo (SINA) profile
// as the JSON string "result" with id, name, gender, avatar_hd.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("access_token", setting("access_token", "stub-access-token"));
        if (platform == SHARE_MEDIA.SINA) {
            data.put("uid", setting("uid", "stub-uid"));
        } else {
            data.put("openid", setting("openid", "stub-openid"));
        }
        complete(platform, UMAuthListener.ACTION_AUTH, data, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        if (platform == SHARE_MEDIA.SINA) {
            try {
                JSONObject profile = new JSONObject();
                profile.put("id", setting("uid", "stub-uid"));
                profile.put("name", setting("nickname", "stub-user"));
                profile.put("gender", setting("sex", "1"));
                profile.put("avatar_hd", setting("avatar", ""));
                data.put("result", profile.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            data.put("openid", setting("openid", "stub-openid"));
            data.put("unionid", setting("unionid", "stub-unionid"));
            data.put("nickname", setting("nickname", "stub-user"));
            data.put("sex", setting("sex", "1"));
            data.put("headimgurl", setting("avatar", ""));
        }
        complete(platform, UMAuthListener.ACTION_INFO, data, listener);
    }

    private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                          final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }

    private static String setting(String name, String def) {
        return System.getProperty("umeng." + name, def);
    }
}
