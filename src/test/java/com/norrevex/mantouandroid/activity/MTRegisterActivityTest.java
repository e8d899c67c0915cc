/*
 * Exercises the phone sign-up screen in both its modes, registration and password reset, through
 * the SMS code flow. Each test types a phone number and taps send, then reads the six-digit code
 * out of the text message the server recorded. It submits that code with a password and checks the
 * server's stored users afterwards. When a screen starts another, the test takes the started
 * intent and builds the next activity from it. Results are handed back with receiveResult, as
 * Android would on return.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.config.MTConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MTRegisterActivityTest extends JobTest {

    /** J6: a new phone number gets an SMS code, registers with it and is logged in; a wrong code is refused first. */
    @Test
    public void registersWithSmsCodeThenLogsIn() {
        MTWXLoginActivity login = build(MTWXLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), MTWXLoginActivity.class));
        login.findViewById(R.id.btn_topbar_btn1).performClick();
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        MTRegisterActivity register = build(MTRegisterActivity.class, toRegister.intent);
        String code = sendCode(register, "13912345678");
        assertTrue(server.lastSms("13912345678").contains("您的注册验证码是" + code));

        // Picks a code sure to be wrong: if the sent code were 000000 the test submits 111111,
        // otherwise 000000, so it never matches by chance.
        submit(register, code.equals("000000") ? "111111" : "000000", "mantou2024");
        assertEquals(register.getString(R.string.msg_code_error), ShadowToast.getTextOfLatestToast());
        submit(register, code, "mantou2024");
        waitFor("automatic login", register::isFinishing);
        // Index 1 is read because the new user is appended after the account already stored at
        // index 0, the one with phone 13800000000 that the reset test uses.
        JSONObject user = server.data().getJSONArray("users").getJSONObject(1);
        assertEquals("13912345678", user.getString("mobile"));
        assertEquals("mantou2024", user.getString("password"));
        assertEquals(user.getIntValue("userId"), MTConfig.getUserId());
        assertTrue(reached("POST https://accounts.example/passport/user", "13912345678", "mantou2024"));
        // getNextStartedActivity pops started intents in order, so polling it drains earlier
        // starts until the required-profile screen turns up.
        waitFor("required profile on the first login", () -> {
            Intent next = shadowOf(register).getNextStartedActivity();  // after the register screen itself
            return next != null && MTRequiredInfoActivity.class.getName().equals(next.getComponent().getClassName());
        });

        // The login screen gets the register screen's result as if returning from it, and must
        // then finish itself with RESULT_OK.
        shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** J7: "forgot password" resets it with an SMS code and brings the login screen back with the phone filled in. */
    @Test
    public void resetsPasswordWithSmsCode() {
        MTWXLoginActivity login = build(MTWXLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), MTWXLoginActivity.class));
        login.findViewById(R.id.tvForgetPwd).performClick();
        MTRegisterActivity reset = build(MTRegisterActivity.class, shadowOf(login).getNextStartedActivity());
        // The same activity opened from forgot-password labels its button with the reset text, the
        // sign that it is in reset mode.
        assertEquals(reset.getString(R.string.reset_pwd), ((Button) reset.findViewById(R.id.btnVailRegister)).getText().toString());
        String code = sendCode(reset, "13800000000");
        assertTrue(server.lastSms("13800000000").contains("您重置密码的验证码是" + code));

        submit(reset, code, "bun-2025");
        waitFor("reset", reset::isFinishing);
        // The reset changes the password of user 0, the account for 13800000000.
        assertEquals("bun-2025", server.data().getJSONArray("users").getJSONObject(0).getString("password"));
        assertEquals(reset.getString(R.string.reset_pwd_success), ShadowToast.getTextOfLatestToast());
        // The reset screen starts login again, and that new login screen must get the phone
        // prefilled.
        MTWXLoginActivity back = build(MTWXLoginActivity.class, shadowOf(reset).getNextStartedActivity());
        assertEquals("13800000000", ((EditText) back.findViewById(R.id.etPhotoNum)).getText().toString());
    }

    /** J6 rules: no SMS to a short number, no submit before a code was sent, a 60 s resend countdown that resends the same code, the stand-in's refusal of a registered phone, and a new code for another number. */
    @Test
    public void checksPhoneCodeCountdownAndTakenPhone() {
        MTRegisterActivity register = build(MTRegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), MTRegisterActivity.class));
        ((EditText) register.findViewById(R.id.etPhotoNum)).setText("1380000000");
        // Ten digits is one short of a mobile number, so the length check fails before any request
        // is made.
        register.findViewById(R.id.btnSendCode).performClick();
        assertEquals(register.getString(R.string.hint_phone_not_eleven), ShadowToast.getTextOfLatestToast());
        submit(register, "123456", "mantou2024");
        assertEquals(register.getString(R.string.not_send_vali_code), ShadowToast.getTextOfLatestToast());
        // No request reached the server, so both the length check and the no-code-sent check are
        // made on the device.
        assertTrue(server.requests().isEmpty());

        String code = sendCode(register, "13800000000");
        Button send = register.findViewById(R.id.btnSendCode);
        // Right after a send the button is disabled and counts down in seconds.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒后重新发送"));
        // Advancing the main looper 61 seconds, one past the 60 s countdown, lets the timer run
        // out so the button is enabled and labelled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals(register.getString(R.string.send_vali_code), send.getText().toString());
        send.performClick();
        // Two /sms requests are expected: the first send and this resend.
        waitFor("second SMS", () -> server.requests().stream().filter(r -> r.contains("/sms")).count() == 2);
        // The resend carries the code from the first send, not a new one.
        assertTrue(server.lastSms("13800000000").endsWith(code));

        submit(register, code, "mantou2024");
        // 13800000000 is the number already stored for user 0, so the server refuses it and the
        // screen stays open.
        waitFor("refusal", () -> "该账号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        // The countdown started by the resend must run out again before another number can be
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // A new number gets a fresh code, different from the one sent to 13800000000.
        assertFalse(code.equals(sendCode(register, "13912345678")));
    }

    /**
     * setup runs the activity through create, start and resume, so its views are laid out and
     * clickable.
     */
    private static <T extends Activity> T build(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Asks for an SMS code and reads it from the message the stand-in's gateway got. */
    private static String sendCode(MTRegisterActivity register, String phone) {
        ((EditText) register.findViewById(R.id.etPhotoNum)).setText(phone);
        register.findViewById(R.id.btnSendCode).performClick();
        waitFor("SMS to " + phone, () -> server.lastSms(phone) != null);
        // The pattern is anchored at the end, so it takes the last six digits and the code must
        // end the text; assertTrue fails the test when it does not.
        Matcher m = Pattern.compile("(\\d{6})$").matcher(server.lastSms(phone));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Only the code and password are filled; the phone keeps whatever sendCode typed, or whatever
     * the field held earlier in the test.
     */
    private static void submit(MTRegisterActivity register, String code, String password) {
        ((TextView) register.findViewById(R.id.etValiCode)).setText(code);
        ((TextView) register.findViewById(R.id.etPassword)).setText(password);
        register.findViewById(R.id.btnVailRegister).performClick();
    }
}
