/*
 * Covers the two background jobs end to end against the test server: the version check and apk
 * download, and the push notice sent after a package purchase. The upgrade test drives
 * MainActivity's dialog, runs UpgradeService by hand, then checks the file's MD5 and the install
 * intent. The push test starts PushService from a boot broadcast, buys on the detail page until a
 * notice arrives, and opens the bill it points to. Push registration is a static flag, reset
 * before and after so other tests start unregistered.
 */
package cn.garrazo.parkingsearch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.itv.android.cpush.CrystalPushManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.garrazo.parkingsearch.AppTest;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.service.PushService;
import cn.garrazo.parkingsearch.service.UpgradeService;
import cn.garrazo.parkingsearch.ui.activity.MainActivity;
import cn.garrazo.parkingsearch.ui.activity.MyWebViewActivity;
import cn.garrazo.parkingsearch.ui.activity.ParkingDetailActivity;
import cn.garrazo.parkingsearch.utils.MD5Util;

/** Upgrade and push. */
public class ServiceJobsTest extends AppTest {

    /**
     * The app reports version 1.0 and the server offers 1.1. Each dialog in this test comes from
     * building a new main screen and giving it window focus.
     */
    @Test
    public void upgradeOnFocusDownloadsChecksAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server's upgrade reply is kept so the MD5 it announces can be compared with the
        // downloaded file.
        String upgrade = WebJobsTest.http("http://127.0.0.1:" + server().getPort() + "/?m=Upgrade&v=1.0&t=1", null);

        Dialog dialog = upgradeDialog(); // app 1.0, server 1.1
        assertTrue(((TextView) dialog.findViewById(R.id.upgrade_content)).getText().toString().contains("1.1 版"));
        // Cancel only closes the dialog. The check repeats on the next main screen.
        dialog.findViewById(R.id.upgrade_cancel_btn).performClick();
        assertFalse(dialog.isShowing());

        dialog = upgradeDialog();
        // OK closes the dialog and starts UpgradeService with the download intent.
        dialog.findViewById(R.id.upgrade_ok_btn).performClick();
        assertFalse(dialog.isShowing());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), download.getComponent().getClassName());
        // External storage is reported as mounted so the service writes the apk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(UpgradeService.class, download).create().startCommand(0, 1);
        // A second instance started with a null intent, as a sticky restart delivers, must not
        // stop the first download from finishing.
        Robolectric.buildService(UpgradeService.class).create().get().onStartCommand(null, 0, 2); // a sticky restart
        // The wait ends only when notification 0 shows the download-complete text.
        final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Notification n = notices.getNotification(0);
                return n != null && "下载完成,点击安装。".equals(String.valueOf(shadowOf(n).getContentText()));
            }
        });
        File apk = new File(new File(Environment.getExternalStorageDirectory(), "papa"), app.getString(R.string.app_name) + ".apk");
        // The server's JSON must contain the downloaded file's own MD5, which is why the install
        // notice appears here and not in the mismatch test.
        assertTrue(upgrade.contains("\"md5\":\"" + MD5Util.getInstance().getMD5(apk) + "\""));
        // Tapping the notice opens ACTION_VIEW on the apk's absolute path.
        Intent install = shadowOf(notices.getNotification(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());

        // The same version as the server's: no dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        // With the installed version now 1.1, the same as the server's, no dialog should appear.
        // The test waits a fixed 1.5 seconds because there is no event to wait for.
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true); // its window shown
        final long end = System.currentTimeMillis() + 1500;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertNull(find(R.id.upgrade_content));
    }

    /**
     * Purchasing a package triggers a push notice whose intent opens the user's bill page showing
     * that purchase.
     */
    @Test
    public void pushNoticeOfAPurchaseOpensTheBill() throws Exception {
        final String mobile = "13700001515";
        // The plate given here appears in the bill line checked at the end.
        AccountJobsTest.registerUser(mobile, "push15pw", "京A15015");
        WebJobsTest.logIn(mobile, "push15pw");
        // A new process: Robolectric keeps PushService's static registered flag across tests.
        Field registered = PushService.class.getDeclaredField("isRegister");
        // The static field is cleared so the boot broadcast starts the service again, as it would
        // in a new process.
        registered.setAccessible(true);
        registered.set(null, false);
        Application app = RuntimeEnvironment.getApplication();

        // The boot broadcast starts PushService with an action formed from the mobile number and
        // ".START".
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());
        assertEquals(mobile + ".START", start.getAction());
        // The service is run with the intent the receiver produced, which starts the push
        // subscription.
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);

        // Buy a package on the park detail page; the app subscribes in the background, so buy again
        // until the notice arrives.
        String base = "http://127.0.0.1:" + server().getPort() + "/?";
        // P1001 is the park whose name the notice and the bill mention.
        Intent park = new Intent(app, ParkingDetailActivity.class).putExtra("pid", "P1001");
        Activity page = Robolectric.buildActivity(ParkingDetailActivity.class, park).setup().get();
        String detail = WebJobsTest.http(shadowOf((WebView) page.findViewById(R.id.web_pwd_get)).getLastLoadedUrl(), null);
        // The same buy-link pattern as the package test. Only the first link is used.
        Matcher buy = Pattern.compile("href=\"/\\?(m=Park&a=buy[^\"]*)\"").matcher(detail);
        assertTrue(buy.find());
        final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        try {
            // Subscribing happens in the background, so a purchase made too early may not produce
            // a notice. Up to ten purchases are made, each followed by a wait of up to three
            // seconds, stopping as soon as a notice exists.
            for (int i = 0; i < 10 && notices.size() == 0; i++) {
                assertTrue(WebJobsTest.http(base + buy.group(1), null).contains("购买成功"));
                final long end = System.currentTimeMillis() + 3000;
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return notices.size() > 0 || System.currentTimeMillis() > end;
                    }
                });
            }
        } finally {
            // Always unregisters and clears the flag, even when an assert fails, so the next
            // test's push setup starts from nothing.
            CrystalPushManager.unregisterPush();
            registered.set(null, false);
        }
        // If no notice came within the ten tries, getNotification returns nothing and the asserts
        // below fail.
        Notification notice = notices.getNotification(0);
        assertEquals("套餐购买成功", String.valueOf(shadowOf(notice).getContentTitle()));
        assertTrue(shadowOf(notice).getContentText().toString().contains("王府井大街地下停车场包月套餐"));

        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        // The notice's intent opens the bill web view with the bill title.
        Activity bill = Robolectric.buildActivity(MyWebViewActivity.class, open).setup().get();
        assertEquals("我的账单", ((TextView) bill.findViewById(R.id.title_txt)).getText().toString());
        String url = shadowOf((WebView) bill.findViewById(R.id.webViewMyBill)).getLastLoadedUrl();
        // The bill URL carries a token that starts with the mobile number and "-u-".
        assertTrue(url, url.startsWith(base + "m=Member&a=mybill&token=" + mobile + "-u-"));
        // The fetched bill lists the purchased package with the car's plate in brackets.
        assertTrue(WebJobsTest.http(url, null).contains("购买王府井大街地下停车场包月套餐（京A15015）"));
    }

    /** Builds the main screen and waits for its upgrade dialog. */
    private static Dialog upgradeDialog() {
        // The check runs on window focus, so focus is set after setup, and the dialog is found by
        // its content view among the showing dialogs.
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true); // its window shown
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(R.id.upgrade_content) != null;
            }
        });
        return find(R.id.upgrade_content);
    }

    /** The showing dialog that holds the view, or null. */
    private static Dialog find(int id) {
        // Shown dialogs include ones already dismissed, so only a dialog that is still showing and
        // contains the view counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }
}
