/*
 * Drives the app's web screens under Robolectric and checks each one against the local server
 * returned by server(). Each screen is reached by clicking its real button, and next() then builds
 * the activity whose intent that click queued on the application, so every click is paired with
 * one next() call. page() checks the screen title and the URL prefix, then fetches that URL over
 * http() so the server's answer proves the page loads. refreshes() replays a stop and restart,
 * then a load error, to exercise the retry view. javascriptBridge() calls the object registered as
 * parking_client directly. logIn() only writes stored keys, so it runs before any logged-in screen
 * is built.
 */
package cn.garrazo.parkingsearch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.garrazo.parkingsearch.AppTest;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;
import cn.garrazo.parkingsearch.ui.activity.ClientJSInterface;
import cn.garrazo.parkingsearch.ui.activity.LoginActivity;
import cn.garrazo.parkingsearch.ui.activity.MainActivity;
import cn.garrazo.parkingsearch.ui.activity.MyAccountActivity;
import cn.garrazo.parkingsearch.ui.activity.MyWebViewActivity;
import cn.garrazo.parkingsearch.ui.activity.ParkListActivity;
import cn.garrazo.parkingsearch.ui.activity.RegisterActivity;
import cn.garrazo.parkingsearch.utils.KVUtil;

/** The web pages with their tokens, the refresh view, and the JavaScript bridge. */
public class WebJobsTest extends AppTest {

    /**
     * Walks every web entry point, first logged out and then logged in, checking that each one
     * loads a URL the server answers with the matching page.
     */
    @Test
    public void eachPageLoadsItsUrlAndTheServerAnswersIt() throws Exception {
        // URLs are checked by prefix only, because each one ends in a token that the test does not
        // predict.
        String base = "http://127.0.0.1:" + server().getPort() + "/?";
        // Before login: the agreement from Register, the password reset from Login.
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The agreement text must be a Spanned that carries at least one URLSpan, or [0] fails the
        // test here.
        Spanned agreement = (Spanned) ((TextView) register.findViewById(R.id.agreement)).getText();
        String link = agreement.getSpans(0, agreement.length(), URLSpan.class)[0].getURL();
        assertTrue(link, link.startsWith(base + "m=Register&a=agreement&token="));
        // Clicking the view, and not only the link, must start the web screen that next(register)
        // reads.
        register.findViewById(R.id.agreement).performClick();
        page(next(register), base + "m=Register&a=agreement&token=", "用户协议");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.action_password_get).performClick();
        Activity reset = next(login);
        page(reset, base + "m=Member&a=forgot&token=", "忘记密码");
        // Only the password and bill screens take the refresh check, each with the id of its own
        // refresh view.
        refreshes(reset, R.id.webPwdGet_refresh);

        // The plate registered here reappears in the park page's purchase label, and the mobile
        // reappears as the start of the park-info token.
        AccountJobsTest.registerUser("13700001313", "web13pw", "京A13013");
        logIn("13700001313", "web13pw");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainMenuButtonMyZhangDan).performClick();
        Activity bill = next(main);
        page(bill, base + "m=Member&a=mybill&token=", "我的账单");
        refreshes(bill, R.id.webView_refresh);
        // Recharge is reached twice, from the logged-in header and from the account screen, and
        // both must load the same URL.
        main.findViewById(R.id.mainMenuAlreadyLoginContainer).performClick();
        page(next(main), base + "m=Member&a=recharge&token=", "充值");
        main.findViewById(R.id.mainMenuButtonZhangHu).performClick();
        Activity account = next(main);
        account.findViewById(R.id.myAccountChongZhiButton).performClick();
        page(next(account), base + "m=Member&a=recharge&token=", "充值");
        account.findViewById(R.id.myAccountTuiKuanButton).performClick();
        page(next(account), base + "m=Member&a=refund&token=", "申请退款");
        main.findViewById(R.id.mainMenuButtonSetting).performClick();
        Activity setting = next(main);
        setting.findViewById(R.id.settingButtonAboutUs).performClick();
        // The about page's prefix carries no token.
        page(next(setting), base + "m=Aboutus", "关于我们");
        setting.findViewById(R.id.settingButtonFunctionInfo).performClick();
        // Function info is a bundled asset, so it is checked by URL and by the asset opening, not
        // through the server.
        assertEquals("file:///android_asset/info.html", web(next(setting)).getLastLoadedUrl());
        assertNotNull(setting.getAssets().open("info.html"));

        // Park detail from the list's "more info" of the first park near 王府井 (P1001).
        CurrentUserInfo.getInstance().setCurrentPosition(new LatLng(39.9146, 116.4108));
        // The list fills from the position set above, so the test waits until the adapter holds at
        // least one row.
        final Activity list = Robolectric.buildActivity(ParkListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.park_list_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() > 0;
            }
        });
        // getView with a null convertView builds a fresh row 0; clicking its more-info frame opens
        // the detail screen, and row 0 must be P1001.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.parkListItem_moreParkingInfo_frameLay).performClick();
        String html = page(next(list), base + "m=Park&a=parkinfo&parkid=P1001&token=", "车场详情");
        // Both the park name and the purchase label with this user's plate must appear, so the
        // page is rendered for this user.
        assertTrue(html.contains("王府井大街地下停车场") && html.contains("购买（京A13013）"));
        MyWebViewActivity.toParkingInfo(list, "P1001");
        String info = web(next(list)).getLastLoadedUrl();
        // The static helper loads a URL without m=, whose token starts with the mobile followed by
        // -u-.
        assertTrue(info, info.startsWith(base + "a=getparkinfo&parkid=P1001&token=13700001313-u-"));
    }

    /**
     * Calls the page bridge directly, after onPageStarted has recorded the page's URL, since
     * launches depend on which site is open.
     */
    @Test
    public void javascriptBridge() throws Exception {
        AccountJobsTest.registerUser("13700002313", "web13js", "京A23013");
        logIn("13700002313", "web13js");
        Application app = RuntimeEnvironment.getApplication();
        Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.myAccountChongZhiButton).performClick();
        Activity recharge = next(account);
        // The recharge page is fetched again so that the payment payloads it embeds can be pulled
        // out.
        String html = http(web(recharge).getLastLoadedUrl(), null);
        // Non-greedy groups stop at the first ], so each group captures exactly one array literal.
        Matcher m = Pattern.compile("var ALI=(\\[.*?\\]);var WX=(\\[.*?\\]);").matcher(html);
        assertTrue(m.find());
        // Only index 0 of each array is used, so each array needs at least one entry.
        String[] ali = new Gson().fromJson(m.group(1), String[].class);
        String[] wx = new Gson().fromJson(m.group(2), String[].class);
        MyWebViewActivity js = (MyWebViewActivity) web(recharge).getJavascriptInterface("parking_client");
        // With the page's own URL recorded as started, the dial and launch calls below are allowed
        // to open apps.
        web(recharge).getWebViewClient().onPageStarted(webView(recharge), web(recharge).getLastLoadedUrl(), null);

        js.n_ToastShow("页面提示");
        assertEquals("页面提示", ShadowToast.getTextOfLatestToast());
        js.n_IntentOpenApp(Intent.ACTION_DIAL, "", "tel:4001234567", "无法拨号");
        assertEquals("tel:4001234567", shadowOf(app).getNextStartedActivity().getDataString());
        // With checking on, Robolectric throws ActivityNotFoundException for an intent nothing
        // resolves, so the bridge must catch it and show the given message.
        shadowOf(app).checkActivities(true); // no app answers com.example.other
        js.n_packageOpenApp("com.example.other", "com.example.other.Main", "order", "R1", "未安装该应用");
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());
        // Checking is turned off again so that later starts are recorded without being resolved.
        shadowOf(app).checkActivities(false);
        js.n_goHome();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // a page of another site opens no app
        web(recharge).getWebViewClient().onPageStarted(webView(recharge), "http://example.com/", null);
        js.n_IntentOpenApp(Intent.ACTION_DIAL, "", "tel:4001234567", "无法拨号");
        js.n_packageOpenApp(app.getPackageName(), MainActivity.class.getName(), "order", "R1", "未安装该应用");
        assertNull(shadowOf(app).getNextStartedActivity());

        // No WeChat package is installed yet, so the bridge shows a dialog instead of paying.
        js.n_wxpay(wx[0]);
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogNoNetwork_txtTitle2);
        assertEquals("微信未安装", title.getText().toString());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Once the package exists, this malformed payload reaches parsing and produces the
        // parameter-error toast.
        js.n_wxpay("{prepayid:");
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

        // PayTask here always answers resultStatus 6001, so the recharge screen must finish and
        // toast the failure text.
        js.n_alipay(ali[0]);
        final Activity paying = recharge;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return paying.isFinishing();
            }
        });
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.action_password_get).performClick();
        Activity reset = next(login);
        ClientJSInterface resetJs = (ClientJSInterface) web(reset).getJavascriptInterface("parking_client");
        // The reset page follows the same rule: after another site starts, dialing starts nothing.
        web(reset).getWebViewClient().onPageStarted(webView(reset), "http://example.com/", null);
        resetJs.n_IntentOpenApp(Intent.ACTION_DIAL, "", "tel:4001234567", "无法拨号");
        assertNull(shadowOf(app).getNextStartedActivity());
        resetJs.n_close();
        assertTrue(reset.isFinishing());
    }

    /** The page's title, URL, and the server's answer to that URL: the page, not a refusal. */
    private static String page(Activity a, String urlStart, String title) throws Exception {
        // title_txt is the header TextView in every screen checked here.
        assertEquals(title, ((TextView) a.findViewById(R.id.title_txt)).getText().toString());
        String url = web(a).getLastLoadedUrl();
        assertTrue(url, url.startsWith(urlStart));
        String html = http(url, null);
        // The page's HTML title must equal the screen title and the refusal text must be absent;
        // on failure the whole HTML is the message.
        assertTrue(html, html.contains("<title>" + title + "</title>") && !html.contains("身份验证失败"));
        return html;
    }

    /** After a stop and restart, a load error shows the refresh view; its tap loads the failed URL again, and the page then shows. */
    private static void refreshes(Activity a, int refreshId) {
        // This is the order Android uses when a stopped activity returns, so whatever the screen
        // does on return runs before the error is injected.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(a); // the user leaves the app and comes back
        instrumentation.callActivityOnRestart(a);
        instrumentation.callActivityOnStart(a);
        WebView view = webView(a);
        String url = shadowOf(view).getLastLoadedUrl();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, and the failing URL is the one currently loaded,
        // so the refresh must retry exactly that URL.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        View refresh = a.findViewById(refreshId);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        // about:blank replaces the last URL, so the equality check after the tap proves the tap
        // itself reloaded url.
        view.loadUrl("about:blank");
        shadowOf(view).performSuccessfulPageLoadClientCallbacks(); // the next load succeeds
        refresh.performClick();
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Runs any main-thread work the tap posted before the visibility checks.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    private static WebView webView(Activity a) {
        // The two web layouts use different WebView ids; every other activity is treated as the
        // password screen.
        return (WebView) a.findViewById(a instanceof MyWebViewActivity ? R.id.webViewMyBill : R.id.web_pwd_get);
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf(webView(a));
    }

    /** Builds the activity that the last action started, as Android would. */
    static Activity next(Context from) throws Exception {
        // Robolectric removes the returned intent from the queue and gives null when nothing
        // started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        // The intent needs an explicit component. Passing it on gives the built activity its
        // extras, as a real start would.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The keys LoginTask saves after a login, with the stub server's MQTT broker. */
    static void logIn(String mobile, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // The MQTT host and port point the app's client at the server's local broker.
        KVUtil.putString(app, "parking_mqtthost", "tcp://127.0.0.1");
        KVUtil.putString(app, "parking_mqttport", String.valueOf(server().getMqttPort()));
        // Login state is written straight into KVUtil, with no login request made.
        KVUtil.putBoolean(app, "parking_user_login", true);
        KVUtil.putString(app, "parking_user_name", mobile);
        KVUtil.putString(app, "parking_pass_word", password);
    }

    /** GET (post == null) or POST a URL and return the body. */
    static String http(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(post.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // Statuses of 400 and above use the error stream, so refusal pages can still be returned
        // and asserted on.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read gives -1 at the end of the stream, which ends the loop; each pass copies up to 4096
        // bytes.
        for (int n; (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        in.close();
        // Decoded as UTF-8 so that Chinese titles and text compare correctly.
        return body.toString("UTF-8");
    }
}
