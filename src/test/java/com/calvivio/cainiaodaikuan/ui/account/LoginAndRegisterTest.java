/*
 * Exercises the login, registration and password-reset screens end to end against the stub server.
 * Each flow types into a screen's fields, clicks its buttons and waits on the main looper for the
 * server's answer. It then checks the user UserManager holds, the toast, or the next activity
 * started. sendSmsCode is the step shared by the two screens with a captcha: it reads the captcha
 * key the screen stored in a private field, gets that captcha's code from the server and requests
 * the SMS code. The test reads the SMS code back from the server too.
 */
package com.calvivio.cainiaodaikuan.ui.account;

import static android.os.Looper.getMainLooper;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.calvivio.cainiaodaikuan.ui.activity.FindPaseActivity;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.RegisterActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterTest extends AccountTestBase {

    @Test
    public void loginChecksThePhoneAndPasswordShowsTheServersRefusalAndLogsIn() throws Exception {
        // The account exists first, so only the password decides the server's answer below.
        register(server, "13800000031", "secret1");
        LoginNewActivity login = open(LoginNewActivity.class);
        // Ten digits, one short, so the screen's own phone check fails before any request is made.
        type(login, R.id.phone_edit, "1380000003");
        click(login, R.id.next_text);
        assertEquals("请输入正确的手机号码哟~", toast());
        type(login, R.id.phone_edit, "13800000031");
        click(login, R.id.next_text);
        // The screen checks in order: a valid phone with no password stops at the password check.
        assertEquals("密码不能为空", toast());

        type(login, R.id.pas_edit, "wrong1");
        click(login, R.id.next_text);
        // A wrong password does reach the server; its refusal arrives as a toast while the screen
        // stays open.
        awaitToast("手机号或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.pas_edit, "secret1");
        click(login, R.id.next_text);
        // The screen finishes once login succeeds; the static UserManager fields then hold the
        // phone and a token.
        TestServer.idleUntil(login::isFinishing);
        assertEquals("13800000031", UserManager.mobileNo);
        assertFalse(UserManager.token.isEmpty());
    }

    @Test
    public void registerWithCaptchaAndSmsCodeCountsDownShowsTheAgreementAndOpensTheMainScreen() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        click(register, R.id.tv_load_user_read);
        // The agreement link opens a WebviewActivity on a page under ApiPaths.BASE, so its URL
        // follows the stub server.
        Intent agreement = shadowOf(register).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(ApiPaths.BASE + "app/userlead/demoapp/appAgreementForAndroid.html", agreement.getStringExtra("webUrl"));

        sendSmsCode(register, "captchaTimestamp", "13800000032");
        TextView again = (TextView) register.findViewById(R.id.verify_text);
        // Right after sending, the button shows a seconds countdown and ignores taps; advancing
        // the looper's clock 60 seconds runs the countdown out.
        assertTrue(again.getText().toString(), again.getText().toString().matches("\\d+秒后可再发"));
        assertFalse(again.isClickable());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", again.getText().toString());
        assertTrue(again.isClickable());

        // With phone, captcha code and SMS code filled in, the submit button is already selected
        // before the password is typed.
        type(register, R.id.verify_code_edit, server.smsCode("13800000032"));
        assertTrue(register.findViewById(R.id.next_text).isSelected());
        type(register, R.id.pas_edit, "secret1");
        click(register, R.id.next_text);
        TestServer.idleUntil(register::isFinishing);
        assertEquals(MainActivity.class.getName(), started(register));
        assertEquals("13800000032", UserManager.mobileNo);
        assertFalse(UserManager.token.isEmpty());
    }

    @Test
    public void aRegistrationAnsweredWithoutDataStillOpensTheMainScreen() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        // Calls the screen's callback directly with an answer that has no data, to show the screen
        // still reports success and opens the main screen.
        register.onSuccess("user/register", new JSONObject("{\"code\":0}"));
        assertEquals("注册成功", toast());
        assertEquals(MainActivity.class.getName(), started(register));
    }

    @Test
    public void forgottenPasswordIsReplacedWithCaptchaAndSmsCodeAndTheNewOneLogsIn() throws Exception {
        register(server, "13800000033", "secret1");
        FindPaseActivity find = open(FindPaseActivity.class);
        // The reset screen hides the user agreement row that registration shows.
        assertEquals(android.view.View.GONE, find.findViewById(R.id.ll_user_read_layout).getVisibility());
        sendSmsCode(find, "captchaToken", "13800000033");
        type(find, R.id.verify_code_edit, server.smsCode("13800000033"));
        type(find, R.id.pas_edit, "secret2");
        click(find, R.id.next_text);
        TestServer.idleUntil(find::isFinishing);

        // post asserts code 0, so this login passes only if the new password was stored.
        post("user/login0", "phone", "13800000033", "password", "secret2");
    }

    /** Types the phone and the code of the captcha the screen loaded, and asks for the SMS code. */
    private void sendSmsCode(Activity screen, String captchaKeyField, String phone) throws Exception {
        // Each screen keeps its captcha key under its own field name: captchaTimestamp on
        // registration, captchaToken on reset.
        String key = (String) field(screen, captchaKeyField);
        // The screen loads its captcha on start, and the server has a code for the key only after
        // that request has arrived.
        TestServer.idleUntil(() -> server.captchaCode(key) != null);
        type(screen, R.id.phone_edit, phone);
        type(screen, R.id.img_confirm_edit, server.captchaCode(key));
        click(screen, R.id.verify_text);
        // Waits until the server has issued the SMS code, so the caller can read it back.
        TestServer.idleUntil(() -> server.smsCode(phone) != null);
    }
}
