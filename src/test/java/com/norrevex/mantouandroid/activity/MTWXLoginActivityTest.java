/*
 * Logs in through the login screen with a password and with WeChat, then checks what a login
 * leaves behind: the result code, the stored user id, login way and head image, the login
 * broadcast and the request sent. The WeChat profile is fed in through system properties named
 * "wx." plus each key in WX, and the @After method clears them so no later test sees a profile.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.config.MTConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MTWXLoginActivityTest extends JobTest {
    /**
     * Property keys, in the order the WeChat test fills them from its profile array.
     */
    private static final String[] WX = {"unionid", "openid", "nickname", "headimgurl", "city"};

    @After
    public void forgetWeixinProfile() {
        for (String key : WX) System.clearProperty("wx." + key);
    }

    /** J4: the super admin logs in with e-mail and password; a short phone number is rejected first. */
    @Test
    public void logsInWithEmailAndPassword() {
        MTWXLoginActivity login = open();
        // A seven-digit number fails the format check before any request is made, shown as the
        // hint_not_regex toast.
        enter(login, "1380000", "admin123");
        assertEquals(login.getString(R.string.hint_not_regex), ShadowToast.getTextOfLatestToast());

        enter(login, "admin@mantou.example", "admin123");
        waitFor("login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(ADMIN_ID, MTConfig.getUserId());
        // Login way 0 is the password path; the WeChat test expects 1.
        assertEquals(0, MTConfig.getLoginWay());
        assertTrue(loginBroadcast());
        assertTrue(reached("POST https://accounts.example/passport/user", "\"email\":\"admin@mantou.example\""));
        // The rejected number never appears in any request.
        assertFalse(reached("1380000\""));
    }

    /** J5: WeChat sign-in creates the WeChat user on the stand-in and logs it in. */
    @Test
    public void logsInWithWeixin() {
        String[] profile = {"wx-union-7", "wx-open-7", "小馒头", "http://cdn.image-host.example/uploadv2/avatar189735.png", "杭州"};
        // Pairs each key with the profile value at the same index.
        for (int i = 0; i < WX.length; i++) System.setProperty("wx." + WX[i], profile[i]);
        MTWXLoginActivity login = open();
        login.findViewById(R.id.ivWeixinLogin).performClick();
        waitFor("WeChat login", login::isFinishing);

        // Looks the new user up by union id; if the server made none, user stays null and the next
        // line throws.
        JSONObject user = null;
        for (Object o : server.data().getJSONArray("users")) {
            if ("wx-union-7".equals(((JSONObject) o).getString("unionid"))) user = (JSONObject) o;
        }
        assertEquals("小馒头", user.getString("nickname"));
        assertEquals("杭州", user.getString("city"));
        assertEquals(user.getIntValue("userId"), MTConfig.getUserId());
        assertEquals(1, MTConfig.getLoginWay());
        assertEquals(profile[3], MTConfig.getHeadUrl());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(loginBroadcast());
        assertTrue(reached("POST https://accounts.example/weixin", "\"source\":\"3\""));
    }

    /** J4 rules: an empty password sends nothing; a wrong one shows the stand-in's message and the screen stays for another try. */
    @Test
    public void rejectsEmptyAndWrongPassword() {
        MTWXLoginActivity login = open();
        enter(login, "13800000000", "");
        assertEquals(login.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast());
        // An empty password is caught on the device, so not a single request is made.
        assertTrue(server.requests().isEmpty());

        enter(login, "13800000000", "admin321");
        waitFor("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // After the refusal the login button is enabled again for another try, and no user id is
        // stored.
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertEquals(0, MTConfig.getUserId());
    }

    private static MTWXLoginActivity open() {
        return Robolectric.buildActivity(MTWXLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), MTWXLoginActivity.class))
                .setup().get();
    }

    private static void enter(MTWXLoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.etPhotoNum)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static boolean loginBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent i : sent) {
            // Only a broadcast with the login action and CODE_LOGIN_STATE true counts; a false or
            // missing extra is ignored.
            if ("com.norrevex.mantouandroid.ACTION_LOGIN_STATE".equals(i.getAction()) && i.getBooleanExtra("CODE_LOGIN_STATE", false)) return true;
        }
        return false;
    }
}
