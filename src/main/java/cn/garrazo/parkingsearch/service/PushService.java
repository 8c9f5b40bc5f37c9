/*
 * Connects to a push broker through CrystalPushManager using connection settings read from KVUtil
 * storage, and turns each incoming message into a system notification that opens
 * MyWebViewActivity, followed by a short camera-torch flash. actionStart fills the static host,
 * port, credentials, client id and topic, then starts the service with an action string built from
 * the user name. onStartCommand matches that action to register, or the stop action to unregister
 * and stop the service. A static isRegister flag keeps register from connecting twice; unregister
 * and connectionLost clear it.
 */
package cn.garrazo.parkingsearch.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.ui.activity.MyWebViewActivity;
import cn.garrazo.parkingsearch.utils.KVUtil;

import com.itv.android.cpush.CrystalMessage;
import com.itv.android.cpush.CrystalPushBaseReceiver;
import com.itv.android.cpush.CrystalPushManager;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class PushService extends Service implements CrystalPushBaseReceiver {
    /**
     * Set by actionStart and used by messageArrived for the notification builder and system
     * services, so actionStart must have run in this process before messages arrive.
     */
    private static Context context;
    private static String HOST = "tcp://203.0.113.6";
    private static int PORT = 1883;
    private static String CLIENTID = "client";
    private static String USERNAME = null;
    private static String PASSWORD = null;
    private static String SUBJECT = "demouser";
    /**
     * These defaults are replaced in actionStart by values built from the user name;
     * onStartCommand compares against whatever values are current, so start and stop intents only
     * match after actionStart has run in the same process.
     */
    private static String ACTION_START = CLIENTID + ".START";
    private static String ACTION_STOP = CLIENTID + ".STOP";
    private static boolean isRegister = false;

    /**
     * Any exception, such as a non-numeric stored port making Integer.valueOf throw, is swallowed;
     * fields assigned before it keep their new values and the service is not started.
     */
    public static void actionStart(Context ctx) {
        PushService.context = ctx;
        try {
            String userName = KVUtil.getString(context, "parking_user_name");
            HOST = KVUtil.getString(context, "parking_mqtthost");
            PORT = Integer.valueOf(KVUtil.getString(context, "parking_mqttport"));
            USERNAME = KVUtil.getString(context, "parking_mqttusername");
            PASSWORD = KVUtil.getString(context, "parking_mqttpwd");

            // Empty stored credentials become null, so registerPush gets null rather than "".
            if(TextUtils.isEmpty(USERNAME)) {
                USERNAME = null;
            }
            if(TextUtils.isEmpty(PASSWORD)) {
                PASSWORD = null;
            }
            // A random number from 0 to 99998 is appended, so each call produces a new client id
            // for the same user.
            CLIENTID = userName + new Random().nextInt(99999);
            SUBJECT = userName;

            ACTION_START = userName + ".START";
            ACTION_STOP = userName + ".STOP";
            // The service is started only when the user name has exactly 11 characters; otherwise
            // the fields are still updated but nothing connects.
            if(!TextUtils.isEmpty(userName) && userName.length() == 11) {
                Intent i = new Intent(context, PushService.class);
                i.setAction(ACTION_START);
                context.startService(i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the current ACTION_STOP; if actionStart never ran, this is the default built from
     * "client".
     */
    public static void actionStop(Context ctx) {
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_STOP);
        ctx.startService(i);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent or null action throws here and is caught and printed, so nothing is
            // started or stopped.
            if (intent.getAction().equals(ACTION_STOP) == true) {
                unregister();
                stopSelf();
            } else if (intent.getAction().equals(ACTION_START) == true) {
                register();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Asks the system to recreate the service if it is killed, without redelivering the
        // original intent.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by started intents.
        return null;
    }

    private void setRegister(boolean started) {
        isRegister = started;
    }

    /**
     * Synchronized with the flag check so repeated START intents connect once; if registerPush
     * throws, the flag stays false and the next START retries.
     */
    private synchronized void register() {
        if (isRegister == false) {
            try {
                CrystalPushManager.registerPush(HOST,PORT , SUBJECT, CLIENTID, USERNAME, PASSWORD, true, this);
                setRegister(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void unregister() {
        try {
            CrystalPushManager.unregisterPush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is cleared even when unregisterPush throws, so a later register will try again.
        setRegister(false);
    }

    @Override
    public void connectionLost(Throwable cause) {
        unregister();
        stopSelf();
    }

    @Override
    public void messageArrived(String topicName, CrystalMessage message) {
        // The icon download and the flash sleeps run on a new thread, keeping network I/O and
        // delays off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The payload must be JSON with keys ico, title, desc and action; a missing
                    // key or bad icon URL throws, and the catch returns, so neither notification
                    // nor flash happens.
                    JSONObject jsonContent = new JSONObject(String.valueOf(message));
                    String iconUrl = jsonContent.getString("ico");
                    InputStream iconStream = new URL(iconUrl).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(iconStream);
                    iconStream.close();
                    // decodeStream returns null for undecodable data, in which case the app
                    // drawable is used as the large icon.
                    if(bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(PushService.this.getResources(), R.drawable.pa);
                    }

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.pa)
                                    .setContentTitle(jsonContent.getString("title"))
                                    .setContentText(jsonContent.getString("desc"));
                    mBuilder.setLargeIcon(bitmap);
                    mBuilder.setAutoCancel(true);
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Scans up to 100 running tasks; the app counts as running if its package is
                    // the top or base activity of any of them.
                    List<ActivityManager.RunningTaskInfo> listRti = am.getRunningTasks(100);
                    boolean isAppRunning = false;
                    String MY_PKG_NAME = "cn.garrazo.parkingsearch";
                    for(ActivityManager.RunningTaskInfo info: listRti){
                        if(info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)){
                            isAppRunning = true;
                            break;
                        }
                    }

                    Intent intentToMyBill = new Intent(context, MyWebViewActivity.class);
                    Bundle bundleToMyBill = new Bundle();
                    // The action value gets "&token=" appended, so it is expected to already
                    // contain a query string.
                    bundleToMyBill.putString(MyWebViewActivity.UrlFromKey, jsonContent.getString("action") + "&token=");
                    bundleToMyBill.putString(MyWebViewActivity.ApiKey, "m=Member&a=mybill");
                    bundleToMyBill.putString(MyWebViewActivity.TitleKey, "我的账单");
                    // BackHome is true only when no task of the app was found.
                    bundleToMyBill.putBoolean(MyWebViewActivity.BackHome, !isAppRunning);
                    intentToMyBill.putExtra(MyWebViewActivity.BundleExtraKey, bundleToMyBill);

                    // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one
                    // PendingIntent whose extras are replaced by the latest message.
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(
                                    context,
                                    0,
                                    intentToMyBill,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    mBuilder.setContentIntent(resultPendingIntent);
                    Notification notification = mBuilder.build();
                    // DEFAULT_ALL adds the default sound, vibration and lights.
                    notification.defaults = Notification.DEFAULT_ALL;
                    // Gets an instance of the NotificationManager service
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Notification id 0 makes each new message replace the previous notification.
                    mNotificationManager.notify(0, notification);
                } catch(Exception e) {
                    Log.e("pushService", e.toString());
                    e.printStackTrace();
                    return;
                }
                // Runs only after the notification was posted: torch on, off, on, off with 100 ms
                // between steps; camera errors are ignored and finally always releases the camera.
                Camera camera = null;
                try {
                    camera = Camera.open();
                    camera.startPreview();
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    Thread.sleep(100);
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    Thread.sleep(100);
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    Thread.sleep(100);
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                } catch (Exception e) {

                } finally {
                    if (camera != null) {
                        camera.release();
                    }
                }
            }
        }).start();

    }
}
