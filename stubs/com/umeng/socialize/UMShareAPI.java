// Stand-in for the Umeng share SDK (com.umeng.socialize.UMShareAPI), WeChat sign-in only. There
// is no WeChat here: WeChat counts as installed, and authorization, profile and de-authorization
// succeed at once, answered on the main thread. The profile comes from the system properties
// "wx.<key>" (wx.unionid, wx.openid, wx.nickname, wx.headimgurl, wx.sex, wx.country,
// wx.province, wx.city), "" when unset.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static final String[] PROFILE_KEYS = {"unionid", "openid", "nickname", "headimgurl",
            "sex", "country", "province", "city"};
    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    /** 授权: 返回 openid 与 unionid. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("openid", setting("openid"));
        data.put("unionid", setting("unionid"));
        complete(listener, platform, ACTION_AUTHORIZE, data);
    }

    /** 用户资料. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : PROFILE_KEYS) {
            data.put(key, setting(key));
        }
        complete(listener, platform, ACTION_GET_PROFILE, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(listener, platform, ACTION_DELETE, null);
    }

    /** Every request is answered at once, so no result is awaited from another activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String setting(String key) {
        return System.getProperty("wx." + key, "");
    }

    private static void complete(final UMAuthListener listener, final SHARE_MEDIA platform,
            final int action, final Map<String, String> data) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }
}
