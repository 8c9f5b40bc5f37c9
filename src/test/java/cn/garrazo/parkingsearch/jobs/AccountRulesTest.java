/*
 * Tests the account rules against the test server reached through AppTest's server(). The rules
 * covered are login tokens, replies that count as failures, and which SMS supplies the
 * verification code. The two API tests register a fresh mobile number with
 * AccountJobsTest.registerUser, call the API with a Reply callback, and block on await() before
 * checking its error and data. The SMS test installs SmsProvider before building RegisterActivity,
 * then feeds messages with receiveSms and idles the main looper so the activity handles each one
 * before the field is checked.
 */
package cn.garrazo.parkingsearch.jobs;

import static cn.garrazo.parkingsearch.jobs.AccountJobsTest.receiveSms;
import static cn.garrazo.parkingsearch.jobs.AccountJobsTest.registerUser;
import static cn.garrazo.parkingsearch.jobs.AccountJobsTest.waitForSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.garrazo.parkingsearch.AppTest;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.API;
import cn.garrazo.parkingsearch.jobs.AccountJobsTest.Reply;
import cn.garrazo.parkingsearch.jobs.AccountJobsTest.SmsProvider;
import cn.garrazo.parkingsearch.net.connect.impl.HttpPostConnect;
import cn.garrazo.parkingsearch.net.format.impl.JsonRequestFormat;
import cn.garrazo.parkingsearch.net.format.impl.JsonResponseFormat;
import cn.garrazo.parkingsearch.ui.activity.RegisterActivity;

/** The account rules: tokens, replies that are failures, the code taken from an SMS. */
public class AccountRulesTest extends AppTest {

    @Test
    public void tokenIsAcceptedForTheRightPasswordOnly() {
        String mobile = "13807000011";
        registerUser(mobile, "right11", "京A00011");
        // With the right password, createToken for the login query yields a token that starts with
        // the mobile number followed by "-u-".
        assertTrue(API.createToken("m=User&a=login", mobile, "right11").startsWith(mobile + "-u-"));

        Reply right = new Reply();
        new API().login(mobile, "right11", right);
        // A successful login reply carries a JsonObject whose mqtthost field the test server fills
        // with the loopback address.
        assertEquals("tcp://127.0.0.1", ((JsonObject) right.await().data).get("mqtthost").getAsString());
        Reply wrong = new Reply();
        new API().login(mobile, "wrong11", wrong);
        // A wrong password ends the request with the server's message as the error and leaves data
        // null.
        assertEquals("密码错误，身份验证失败", wrong.await().error.getMessage());
        assertNull(wrong.data);
    }

    @Test
    public void errorRepliesAndBadStatusesAreFailures() throws Exception {
        String mobile = "13807000012";
        registerUser(mobile, "secret12", "京A00012");
        Reply taken = new Reply();
        // Registering a number that already exists fails with the server's message, yet started is
        // true, so the callback's start hook ran even though the reply was a failure.
        new API().regist(mobile, "secret12", "京A00012", "123456", taken);
        assertEquals("该手机号已注册", taken.await().error.getMessage());
        assertTrue(taken.started);

        Reply missing = new Reply();
        // The request goes straight through HttpPostConnect to a module the server does not know,
        // so a bad HTTP status must also end in an error with no data.
        new HttpPostConnect().request(new JsonRequestFormat(), new JsonResponseFormat(),
                "http://127.0.0.1:" + server().getPort() + "/?m=Nothing", new JSONObject(), missing);
        assertNotNull(missing.await().error);
        assertNull(missing.data);
    }

    @Test
    public void smsCodeComesOnlyFromTheServiceSenderAndIsTheFirstNumber() {
        // The provider is registered under the "sms" authority before the activity is built, so
        // the activity reads the messages that receiveSms puts there.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText code = (EditText) activity.findViewById(R.id.code_verification_register);
        ((EditText) activity.findViewById(R.id.username_register)).setText("13807000013");
        activity.findViewById(R.id.action_sms_send_register).performClick();
        waitForSms("13807000013");

        // The first two senders are not the service sender, so their six-digit codes must leave
        // the field empty.
        receiveSms("10086", "【奇趴停车】您的验证码是111111", 1);
        shadowOf(Looper.getMainLooper()).idle();
        receiveSms("1069002", "您的验证码是222222", 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", code.getText().toString());
        // The third text contains "1234" and later "5", and only 1234 is filled in, so the first
        // run of digits is taken.
        receiveSms("1069003", "【金地停车】验证码1234，5分钟内有效", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", code.getText().toString());
    }
}
