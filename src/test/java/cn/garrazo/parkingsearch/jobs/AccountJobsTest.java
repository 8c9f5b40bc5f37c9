/*
 * Drives the account screens in Robolectric against the stub server: each test builds activities,
 * fills fields, clicks and then polls with waitFor for toasts, saved key-value state or list rows
 * that background requests produce. Server-side effects are checked by GETs on the stub's own API,
 * and SMS codes are read from the stub and fed back through a fake SMS content provider.
 * registerUser and loggedIn create accounts through the app's API, so each test starts from a
 * known user.
 */
package cn.garrazo.parkingsearch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garrazo.parkingsearch.AppTest;
import cn.garrazo.parkingsearch.Constant.Status;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.API;
import cn.garrazo.parkingsearch.net.NCallback;
import cn.garrazo.parkingsearch.service.PushService;
import cn.garrazo.parkingsearch.task.AbsTask;
import cn.garrazo.parkingsearch.ui.activity.LoginActivity;
import cn.garrazo.parkingsearch.ui.activity.MainActivity;
import cn.garrazo.parkingsearch.ui.activity.MyAccountActivity;
import cn.garrazo.parkingsearch.ui.activity.PersionalInfoActivity;
import cn.garrazo.parkingsearch.ui.activity.PersonalCarActivity;
import cn.garrazo.parkingsearch.ui.activity.PersonalCarAddActivity;
import cn.garrazo.parkingsearch.ui.activity.RegisterActivity;
import cn.garrazo.parkingsearch.utils.KVUtil;

/** Register, login and logout, personal info, my cars. */
public class AccountJobsTest extends AppTest {

    /**
     * Test application; saved state and started activities and services are read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registerChecksFieldsFillsTheSmsCodeAndLogsIn() throws Exception {
        // Registers the fake inbox under the "sms" authority, so receiveSms inserts into
        // SmsProvider.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        final EditText code = (EditText) activity.findViewById(R.id.code_verification_register);
        final Button smsButton = (Button) activity.findViewById(R.id.action_sms_send_register);
        // Each test uses its own number, since one stub server serves the whole run.
        String mobile = "13807000001";

        // Each step fixes the previous fault, so exactly one field is wrong when Register is
        // clicked; 17807000001 shows that a 17 prefix passes the number check.
        fill(activity, "1380700", "secret1", "京A12345", "");
        assertRefused(activity, R.id.username_register_container, "手机号格式不正确");
        fill(activity, "1,807000001", "secret1", "京A12345", "");
        assertRefused(activity, R.id.username_register_container, "手机号格式不正确");
        fill(activity, "17807000001", "sec ret1", "京A12345", "");
        assertRefused(activity, R.id.password_register_container, "密码不能包含空格");
        fill(activity, mobile, "sec ret1", "京A12345", "");
        assertRefused(activity, R.id.password_register_container, "密码不能包含空格");
        fill(activity, mobile, "secret1", "A12", "");
        assertRefused(activity, R.id.license_plate_number_register_container, "车牌号格式不正确");
        fill(activity, mobile, "secret1", "京A12345", "");
        assertRefused(activity, R.id.code_verification_register, "请输入短信验证码");

        // Asking for a code turns the button into a digit-only countdown and disables it while the
        // request thread runs.
        smsButton.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return smsButton.getText().toString().matches("\\d+") && !smsButton.isEnabled();
            }
        });
        // The stub's message is put in the inbox; the screen then fills the code field and
        // re-enables the button.
        String sms = waitForSms(mobile);
        receiveSms("1069001234", sms, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code.getText().length() > 0 && smsButton.isEnabled();
            }
        });
        // Only the digits of the message reach the field.
        assertEquals(sms.replaceAll("\\D", ""), code.getText().toString());
        assertEquals("发送验证码", smsButton.getText().toString());

        String right = code.getText().toString();
        // A wrong code is refused by the server, then the right one is restored and accepted.
        code.setText("000000");
        activity.findViewById(R.id.action_register).performClick();
        waitForToast("短信验证码错误");
        code.setText(right);
        activity.findViewById(R.id.action_register).performClick();
        waitForToast("注册成功");
        // The login flag is polled, not asserted, because it is set by the background flow.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return KVUtil.getBoolean(app, Status.LOGIN);
            }
        });
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The plate given at registration is stored on the server as the user's own car.
        assertTrue(get("m=User&a=getOwnCar&userid=" + mobile).contains("\"CARNUM\":\"京A12345\""));
    }

    @Test
    public void loginSavesTheStateStartsPushOpensMainAndLogoutClearsIt() throws Exception {
        final String mobile = "13807000002";
        // The account is made through the API, so only the login screen is under test.
        registerUser(mobile, "secret2", "京A00001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = (EditText) login.findViewById(R.id.username_login);
        EditText password = (EditText) login.findViewById(R.id.password_login);

        // These format checks answer on the click itself, so their toasts are read without
        // waiting.
        name.setText("1380700");
        login.findViewById(R.id.action_login).performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        name.setText(mobile);
        login.findViewById(R.id.action_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("wrong22");
        login.findViewById(R.id.action_login).performClick();
        waitForToast("登录失败");
        // A failed login leaves the saved login flag unset.
        assertFalse(KVUtil.getBoolean(app, Status.LOGIN));

        password.setText("secret2");
        login.findViewById(R.id.action_login).performClick();
        waitForToast("登录成功");
        assertTrue(KVUtil.getBoolean(app, Status.LOGIN));
        assertEquals(mobile, KVUtil.getString(app, Status.USERNAME));
        assertEquals("secret2", KVUtil.getString(app, Status.PASSWORD));
        // The MQTT port must match the stub's, which differs per run.
        assertEquals("tcp://127.0.0.1", KVUtil.getString(app, Status.MQTTHOST));
        assertEquals(String.valueOf(server().getMqttPort()), KVUtil.getString(app, Status.MQTTPORT));
        // Login starts PushService with the action "<mobile>.START".
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        assertEquals(mobile + ".START", push.getAction());

        // MainActivity is built from the intent the login screen started, then its balance is
        // awaited from the background load.
        Activity main = Robolectric.buildActivity(MainActivity.class, nextActivity()).setup().get();
        final TextView balance = (TextView) main.findViewById(R.id.mainMenuTextViewYuE);
        assertEquals(mobile, ((TextView) main.findViewById(R.id.mainMenuTextViewZhangHao)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainMenuZhangHaoContainer).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return balance.getText().toString().equals("￥ 0.00");
            }
        });

        // Earlier services are cleared, so the next getNextStartedService returns the logout's
        // intent.
        shadowOf(app).clearStartedServices();
        // A new process that restores My account alone: PushService has no context yet.
        Field pushContext = PushService.class.getDeclaredField("context");
        pushContext.setAccessible(true);
        pushContext.set(null, null);
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals(mobile, ((TextView) account.findViewById(R.id.myAccountTextZhangHao)).getText().toString());
        account.findViewById(R.id.myAccountTuiChu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认登出账户?", ((TextView) dialog.findViewById(R.id.delete_message_txt)).getText().toString());
        // Confirming logout sends "<mobile>.STOP", empties the saved user name and password and
        // closes My account.
        dialog.findViewById(R.id.action_delete_confirm).performClick();
        assertEquals(mobile + ".STOP", shadowOf(app).getNextStartedService().getAction());
        assertFalse(KVUtil.getBoolean(app, Status.LOGIN));
        assertEquals("", KVUtil.getString(app, Status.USERNAME));
        assertEquals("", KVUtil.getString(app, Status.PASSWORD));
        assertTrue(account.isFinishing());
    }

    @Test
    public void personalInfoIsShownEditedAndSaved() throws Exception {
        String mobile = "13807000003";
        loggedIn(mobile, "secret3");
        final PersionalInfoActivity info = Robolectric.buildActivity(PersionalInfoActivity.class).setup().get();
        final EditText name = (EditText) info.findViewById(R.id.personalEditName);
        // The stored amount marks the profile load as finished before the name field is checked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return KVUtil.getString(info, "parking_user_personal_amount").equals("0.00");
            }
        });
        // An empty name shows the placeholder 未填写 outside edit mode.
        assertEquals("未填写", name.getText().toString());

        // The first click switches to edit mode, relabels the button 完成 and clears the
        // placeholder; the second click saves to the server.
        info.findViewById(R.id.personalInfoEditButton).performClick();
        assertEquals("完成", ((TextView) info.findViewById(R.id.personalInfoTextEdit)).getText().toString());
        assertEquals("", name.getText().toString());
        name.setText("张三");
        ((EditText) info.findViewById(R.id.personalEditEmail)).setText("zs@example.com");
        ((EditText) info.findViewById(R.id.personalEditAddress)).setText("朝阳路1号");
        info.findViewById(R.id.personalInfoEditButton).performClick();
        waitForToast("个人信息修改成功");
        assertTrue(get("m=User&a=Profile&mobile=" + mobile).contains("\"name\":\"张三\""));

        // Clearing the saved copies makes the next screen refill its fields from the server.
        KVUtil.clear(app, "parking_user_personal_name");
        KVUtil.clear(app, "parking_user_personal_email");
        KVUtil.clear(app, "parking_pass_personal_address");
        PersionalInfoActivity again = Robolectric.buildActivity(PersionalInfoActivity.class).setup().get();
        final EditText email = (EditText) again.findViewById(R.id.personalEditEmail);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return email.getText().toString().equals("zs@example.com");
            }
        });
        assertEquals("张三", ((EditText) again.findViewById(R.id.personalEditName)).getText().toString());
        assertEquals("朝阳路1号", ((EditText) again.findViewById(R.id.personalEditAddress)).getText().toString());

        // The screen is left and collected before the answer is shown.
        PersionalInfoActivity gone = Robolectric.buildActivity(PersionalInfoActivity.class).create().get();
        // The task's weak reference to its screen is reached by reflection, so clearing it acts as
        // the screen being collected.
        Field task = PersionalInfoActivity.class.getDeclaredField("getPersonalInfoTask");
        task.setAccessible(true);
        Field screen = AbsTask.class.getDeclaredField("mWeakContext");
        screen.setAccessible(true);
        // Waits up to about ten seconds for the answer to be posted to the main looper, so the
        // reference is cleared before it is handled.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        ((WeakReference<?>) screen.get(task.get(gone))).clear();
        // The answer now reaches a task whose screen is gone; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myCarsAreListedAddedAndDeleted() throws Exception {
        final String mobile = "13807000004";
        loggedIn(mobile, "secret4");
        PersonalCarActivity cars = Robolectric.buildActivity(PersonalCarActivity.class).setup().get();
        final ListView list = (ListView) cars.findViewById(R.id.list_maycar);
        // The car from registration makes one row appear first.
        waitForRows(list, 1);

        // Edit mode adds a footer with the add button, which starts the add screen for a result.
        cars.findViewById(R.id.title_edit_btn).performClick();
        shadowOf(list).getFooterViews().get(0).findViewById(R.id.action_plate_num_add).performClick();
        Intent addIntent = shadowOf(cars).getNextStartedActivityForResult().intent;
        final PersonalCarAddActivity add = Robolectric.buildActivity(PersonalCarAddActivity.class, addIntent).setup().get();
        EditText plate = (EditText) add.findViewById(R.id.plate_num_editor_add);
        // A too-short plate is refused locally with a toast and the screen stays open.
        plate.setText("沪12");
        add.findViewById(R.id.title_edit_btn).performClick();
        assertEquals("请输入正确的车牌号，如京A12345", ShadowToast.getTextOfLatestToast());
        plate.setText("沪B54321");
        add.findViewById(R.id.title_edit_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals("添加车辆成功", ShadowToast.getTextOfLatestToast());
        assertTrue(get("m=User&a=getOwnCar&userid=" + mobile).contains("沪B54321"));
        // The result is handed back by hand because these activities were built separately; the
        // list then reloads to two rows.
        shadowOf(cars).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitForRows(list, 2);

        // Rows are matched on their plate text, which includes the 车牌号： label.
        View row = rowWith(list, "车牌号：沪B54321");
        row.findViewById(R.id.action_plate_num_del).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("沪B54321", ((TextView) dialog.findViewById(R.id.delete_title_txt)).getText().toString());
        dialog.findViewById(R.id.action_delete_confirm).performClick();
        waitForToast("删除成功");
        // Footers are subtracted from the adapter count; only the registration car remains.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertFalse(get("m=User&a=getOwnCar&userid=" + mobile).contains("沪B54321"));
    }

    // ---------------------------------------------------------------- helpers

    private static void fill(Activity a, String tel, String pwd, String plate, String code) {
        ((EditText) a.findViewById(R.id.username_register)).setText(tel);
        ((EditText) a.findViewById(R.id.password_register)).setText(pwd);
        ((EditText) a.findViewById(R.id.license_plate_number_register)).setText(plate);
        ((EditText) a.findViewById(R.id.code_verification_register)).setText(code);
    }

    /** Register is clicked: the toast shows the message and only the given field shakes. */
    private static void assertRefused(Activity a, int field, String message) {
        a.findViewById(R.id.action_register).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        int[] fields = { R.id.username_register_container, R.id.password_register_container,
                R.id.license_plate_number_register_container, R.id.code_verification_register };
        for (int id : fields) {
            View v = a.findViewById(id);
            // A field must carry an animation exactly when it is the refused one; clearing it
            // afterwards lets the next call start clean.
            assertEquals(id == field, v.getAnimation() != null);
            v.clearAnimation();
            v.setAnimation(null);
        }
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Both the data count without footers and the laid-out children are awaited, since rowWith
     * reads the children.
     */
    private static void waitForRows(final ListView list, final int rows) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == rows
                        && list.getChildCount() >= rows;
            }
        });
    }

    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView plate = (TextView) list.getChildAt(i).findViewById(R.id.plate_num_txt);
            if (plate != null && plate.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Polls the stub until it has sent a message to this number, then returns the latest one.
     */
    static String waitForSms(final String mobile) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server().lastSms(mobile) != null;
            }
        });
        return server().lastSms(mobile);
    }

    /** A message arrives in the phone's inbox. */
    static void receiveSms(String from, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", from);
        v.put("body", body);
        v.put("date", date);
        // The insert goes through SmsProvider, which notifies observers of the new row.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    /** GET on the stub server's own API; the reply text. */
    static String get(String query) throws Exception {
        // Reuses WebJobsTest's HTTP helper on the stub's own API.
        return WebJobsTest.http("http://127.0.0.1:" + server().getPort() + "/?" + query, null);
    }

    /** A user on the server: an SMS code asked for with the app's API, then registered with it. */
    static void registerUser(String mobile, String password, String plate) {
        // Asks for a code, then registers with the digits of the SMS; non-null reply data counts
        // as success.
        API api = new API();
        Reply code = new Reply();
        api.smsRegist(mobile, code);
        code.await();
        Reply reg = new Reply();
        api.regist(mobile, password, plate, waitForSms(mobile).replaceAll("\\D", ""), reg);
        assertNotNull(reg.await().data);
    }

    /** A registered user whose login the app has saved. */
    private void loggedIn(String mobile, String password) {
        registerUser(mobile, password, "京A00001");
        // WebJobsTest.logIn saves the login state the screens read.
        WebJobsTest.logIn(mobile, password);
    }

    /** Keeps what a request reports; await() waits for its end. */
    static class Reply implements NCallback {
        /**
         * Volatile because the callbacks run on request threads while the test thread polls.
         */
        volatile boolean started;
        volatile boolean done;
        volatile Object data;
        volatile Exception error;

        public void onStart() {
            started = true;
        }

        public void onComplete(Object content) {
            data = content;
            done = true;
        }

        public void onFailure(Exception e) {
            error = e;
            done = true;
        }

        public void onCancel() {
            done = true;
        }

        /**
         * Returns after onComplete, onFailure or onCancel has run, or fails after the base class's
         * timeout.
         */
        Reply await() {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }

    /** The phone's SMS store: an inbox table that tells its observers of each new message. */
    public static class SmsProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts with an
            // empty inbox.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, "
                    + "body TEXT, date INTEGER, read INTEGER DEFAULT 0)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("inbox", null, values);
            Uri row = ContentUris.withAppendedId(uri, id);
            // Notifying the row URI lets inbox observers see the new message.
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored; every query reads the inbox table.
            return db.query("inbox", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
