/*
 * Checks two rules in isolation: how PayResult splits the payment SDK's result string into fields,
 * and how an upgrade whose announced MD5 does not match the downloaded file is handled. The second
 * test runs the real UpgradeService against the test server and checks the file and the
 * notification afterwards.
 */
package cn.garrazo.parkingsearch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.garrazo.parkingsearch.AppTest;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.pay.PayResult;
import cn.garrazo.parkingsearch.service.UpgradeService;
import cn.garrazo.parkingsearch.task.UpgradeTask;
import cn.garrazo.parkingsearch.utils.MD5Util;

/** Rules: Alipay's result text, and the upgrade's MD5 check. */
public class PayAndUpgradeRulesTest extends AppTest {

    /**
     * Fields are written as key={value} and separated by ';'. The order does not matter, and
     * braces inside a value stay part of it.
     */
    @Test
    public void payResultReadsStatusAndResult() {
        // The result value holds a nested {a=b}, and getResult still returns everything up to the
        // brace that closes result.
        PayResult paid = new PayResult("resultStatus={9000};result={partner=\"2088\"&success=\"true\"&sign={a=b}};memo={}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("partner=\"2088\"&success=\"true\"&sign={a=b}", paid.getResult());
        // Here result comes last and is empty, giving "" rather than null.
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
        // When no resultStatus field is present, either in an empty string or in free text, the
        // status is null.
        assertNull(new PayResult("").getResultStatus());
        assertNull(new PayResult("no result here").getResultStatus());
    }

    @Test
    public void md5CheckRefusesAWrongFile() throws Exception {
        // A small file with known content lets the digest be compared with a fixed value.
        Application app = RuntimeEnvironment.getApplication();
        File abc = new File(app.getCacheDir(), "abc");
        FileOutputStream out = new FileOutputStream(abc);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        // getMD5 gives the lowercase hex digest of the file's bytes, here the three bytes of
        // "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getInstance().getMD5(abc));
        // A file that does not exist gives null, not an exception.
        assertNull(MD5Util.getInstance().getMD5(new File(app.getCacheDir(), "missing")));

        // The server's file announced with another file's MD5: downloaded, but no install notice.
        UpgradeTask.UpgradeInfo info = new Gson().fromJson(
                WebJobsTest.http("http://127.0.0.1:" + server().getPort() + "/?m=Upgrade&v=1.0&t=1", null),
                UpgradeTask.UpgradeInfo.class);
        // The announced MD5 is replaced with the digest of "abc", which the downloaded apk cannot
        // match, so the check after the download fails.
        info.setMd5("900150983cd24fb0d6963f7d28e17f72");
        // The download goes to external storage, which is reported as mounted so the service
        // writes the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(UpgradeService.class, new Intent(app, UpgradeService.class).putExtra("upgradeInfo", info))
                .create().startCommand(0, 1);
        // The download runs on a thread named UpgradeThread. Joining it, for at most ten seconds,
        // lets the file be complete before it is checked.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("UpgradeThread")) {
                t.join(10000);
            }
        }
        // Runs anything the thread posted to the main looper, so the notification reflects the
        // finished download.
        ShadowLooper.idleMainLooper();
        File apk = new File(new File(Environment.getExternalStorageDirectory(), "papa"), app.getString(R.string.app_name) + ".apk");
        // The apk is still written, more than 1024 bytes, so the mismatch is caught after the
        // download and not before it.
        assertTrue(apk.length() > 1024);
        // Notification id 0 must not carry the install text that a matching download leads to.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotEquals("下载完成,点击安装。", String.valueOf(shadowOf(n).getContentText()));
    }
}
