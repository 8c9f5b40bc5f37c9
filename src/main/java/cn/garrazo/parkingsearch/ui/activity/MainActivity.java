/*
 * Hosts a screen built from a map view set up through MapInit, a SlidingMenu side panel and a pa
 * setup panel of five filter toggles. onCreate builds the views and then the map. onResume and
 * each menu click request personal info again and rerun decideIsLogin, which reads the login flag,
 * name and amount from KVUtil. Clicks go through two shared listeners: clickListener opens other
 * activities or reruns map searches through mapInit, and paClick flips boolean flags in the
 * "parkListShaiXuan" preferences. The first window focus starts an automatic version check, and
 * back presses close the menu or need a second press within 2500 ms to exit.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;
import cn.garrazo.parkingsearch.api.controller.MapInit;
import cn.garrazo.parkingsearch.enums.AddressEnum;
import cn.garrazo.parkingsearch.service.PushService;
import cn.garrazo.parkingsearch.task.GetPersonalInfoTask;
import cn.garrazo.parkingsearch.task.UpgradeTask;
import cn.garrazo.parkingsearch.utils.DialogUtil;
import cn.garrazo.parkingsearch.utils.KVUtil;
import cn.garrazo.parkingsearch.utils.MainMenuPopListener;
import cn.garrazo.parkingsearch.utils.SlidingMenu;
import cn.garrazo.parkingsearch.utils.SystemUtil;

import com.baidu.mapapi.map.MapView;
import com.baidu.navisdk.BaiduNaviManager;

public class MainActivity extends Activity {
    /**
     * Built during field initialisation, before onCreate runs. onResume and the menu listener call
     * doGetPersonalInfo on it, and then decideIsLogin reads the stored login values.
     */
    private GetPersonalInfoTask getPersonalInfoTask = new GetPersonalInfoTask(MainActivity.this);
    /**
     * Passed to SlidingMenu in initView. On each menu click it requests personal info again and
     * redraws the login-dependent parts of the menu.
     */
    private MainMenuPopListener mainMenuPopListener = new MainMenuPopListener() {
        @Override
        public void onMainMenuClick() {
            getPersonalInfoTask.doGetPersonalInfo();
            decideIsLogin();
        }
    };
    MapView mMapView;
    private int disPlayWidth;
    private LinearLayout leftMenu;
    private LinearLayout content;
    private ImageButton leftBtn;
    private LinearLayout mainMenuAlreadyLoginContainer;
    private LinearLayout mainMenuNotLoginContainer;
    private RelativeLayout leftTopImage;
    private LinearLayout mainMenuYuEContainer;
    private LinearLayout mainMenuZhangHaoContainer;
    private TextView mainMenuTextViewYuE;
    private TextView mainMenuTextViewZhangHao;
    /**
     * Time in ms of the last back press that showed the exit toast. It stays 0 until that first
     * press.
     */
    long exitToastTime = 0;
    private MapInit mapInit;
    private SlidingMenu slim;

    /**
     * Set only after checkVersionUpdate has started an upgrade, so later focus gains do not start
     * another. If the package lookup throws, it stays false and the next focus gain tries again.
     */
    private boolean isShowUpdateDialog = false;
    /**
     * Null until the first version check. onKeyDown calls finish on it at exit only when it is
     * set.
     */
    private UpgradeTask upgradeTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // With no network a not-connected dialog shows instead of the spinner. The views and the
        // map are set up in either case.
        if (!SystemUtil.isNetAvailable()) {
            DialogUtil.showNetNotConnected(this);
        }else{
            ProgressDialog spd = DialogUtil.createSpinnerProgressDialog(this, "搜索中。。。", true);
            spd.show();
        }


        // initView runs first because initMap, decideIsLogin and both click listeners rely on the
        // views and on slim that it assigns.
        initView();
        initMap();

    }

    /**
     * Shows one of two menu layouts, chosen by the boolean "parking_user_login" in KVUtil. When it
     * is true, the ZhangHao and YuE rows appear, the stored name and amount are filled in with a
     * "￥ " prefix, and PushService starts. When it is false, those rows are hidden and the top
     * image switches to the logged-out drawable.
     */
    private void decideIsLogin() {
        boolean isLogin = KVUtil.getBoolean(this, "parking_user_login");
        if (isLogin) {
            mainMenuAlreadyLoginContainer.setVisibility(View.VISIBLE);
            mainMenuNotLoginContainer.setVisibility(View.GONE);
            mainMenuYuEContainer.setVisibility(View.VISIBLE);
            mainMenuZhangHaoContainer.setVisibility(View.VISIBLE);
            leftTopImage.setBackgroundResource(R.drawable.main_menu_top_image_login);
            mainMenuTextViewZhangHao.setText(KVUtil.getString(this, "parking_user_name"));
            String amount = KVUtil.getString(this, "parking_user_personal_amount");
            // A stored amount of "null" or "" is shown as 0, so the row reads "￥ 0".
            if (amount.equals("null") || amount.equals("")) {
                amount = String.valueOf(0);
            }
            mainMenuTextViewYuE.setText("￥ " + amount);
            // Runs on every logged-in refresh, so each onResume and each menu click calls
            // actionStart again.
            PushService.actionStart(this);

        } else {
            mainMenuYuEContainer.setVisibility(View.GONE);
            mainMenuZhangHaoContainer.setVisibility(View.GONE);
            mainMenuAlreadyLoginContainer.setVisibility(View.GONE);
            mainMenuNotLoginContainer.setVisibility(View.VISIBLE);
            leftTopImage.setBackgroundResource(R.drawable.main_menu_top_image);
        }
    }

    /**
     * Applies the same rule as decideIsLogin: "" becomes "￥ 0" and "12.5" becomes "￥ 12.5". The
     * call does not write the value back to KVUtil, so the next decideIsLogin shows the stored
     * amount again.
     */
    public void setYuE(String yuE) {
        if (yuE.equals("null")||yuE.equals("")) {
            yuE = String.valueOf(0);
        }
        mainMenuTextViewYuE.setText("￥ "+yuE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained many times, for example after returning from another activity. The
        // flag limits this to the first attempt that gets past the package lookup.
        if (hasFocus && !isShowUpdateDialog) {
            checkVersionUpdate();
        }
    }

    /**
     * Reads this package's versionName and passes it to a new UpgradeTask in TYPE_AUTO mode. The
     * flag is set only after upgrade() returns, so a NameNotFoundException leaves it false.
     */
    private void checkVersionUpdate() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String currentVersion = info.versionName;
            upgradeTask = new UpgradeTask(this);
            upgradeTask.upgrade(currentVersion, UpgradeTask.TYPE_AUTO);
            isShowUpdateDialog = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mainMenuAlreadyLoginContainer = (LinearLayout) findViewById(R.id.mainMenuAlreadyLoginContainer);
        mainMenuAlreadyLoginContainer.setOnClickListener(clickListener);
        mainMenuNotLoginContainer = (LinearLayout) findViewById(R.id.mainMenuNotLoginContainer);
        mainMenuNotLoginContainer.setOnClickListener(clickListener);
        leftTopImage = (RelativeLayout) findViewById(R.id.leftTopImage);
        mainMenuZhangHaoContainer = (LinearLayout) findViewById(R.id.mainMenuZhangHaoContainer);
        mainMenuYuEContainer = (LinearLayout) findViewById(R.id.mainMenuYuEContainer);
        mainMenuTextViewZhangHao = (TextView) findViewById(R.id.mainMenuTextViewZhangHao);
        mainMenuTextViewYuE = (TextView) findViewById(R.id.mainMenuTextViewYuE);
        // Display.getSize gives the width in pixels, and SlidingMenu takes that width as the
        // screen width.
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        disPlayWidth = size.x;
        leftMenu = (LinearLayout) findViewById(R.id.leftMenu);
        content = (LinearLayout) findViewById(R.id.content);
        leftBtn = (ImageButton) findViewById(R.id.main_leftBtn);
        // SlidingMenu gets the menu, the content pane, the toggle button, the width and the menu
        // listener. init() is called straight after, before any other use.
        slim = new SlidingMenu(this, leftMenu, content, leftBtn, disPlayWidth, mainMenuPopListener);

        slim.init();
        findViewById(R.id.main_ding_wei).setOnClickListener(clickListener);
        findViewById(R.id.main_lieBiao).setOnClickListener(clickListener);
        findViewById(R.id.main_btn_destination).setOnClickListener(clickListener);
        findViewById(R.id.main_pa).setOnClickListener(clickListener);
        // A long press opens the pa setup panel. Returning true consumes the press, so the plain
        // tap handler on the same button does not also fire.
        findViewById(R.id.main_pa).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                findViewById(R.id.main_paSetup_content).setVisibility(View.VISIBLE);
                return true;
            }
        });
        findViewById(R.id.textDengLu).setOnClickListener(clickListener);
        findViewById(R.id.textZhuCe).setOnClickListener(clickListener);
        findViewById(R.id.mainMenuButtonMyZhangDan).setOnClickListener(clickListener);
        findViewById(R.id.mainMenuButtonTaoCan).setOnClickListener(clickListener);
        findViewById(R.id.mainMenuButtonCheChang).setOnClickListener(clickListener);
        findViewById(R.id.mainMenuButtonZhangHu).setOnClickListener(clickListener);
        findViewById(R.id.mainMenuButtonSetting).setOnClickListener(clickListener);
        findViewById(R.id.mainMenuButtonTeleToCustomService).setOnClickListener(clickListener);
        findViewById(R.id.paSetup_confirm_lay).setOnClickListener(clickListener);
        findViewById(R.id.paSetup_close_lay).setOnClickListener(clickListener);
        // The same listener was already set a few lines above, so this second call changes
        // nothing.
        findViewById(R.id.mainMenuButtonTaoCan).setOnClickListener(clickListener);
        // Restores the five filter icons from the preferences that paClick writes. A missing key
        // reads as false, which keeps the layout's default icon.
        SharedPreferences sharedPreferences = getSharedPreferences("parkListShaiXuan", Activity.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("dian_zi_fu_kuan", false)) {
            ((ImageView) findViewById(R.id.paSetup_dzfk_img)).setImageResource(R.drawable.shai_xuan_dzfk2);
        }
        if (sharedPreferences.getBoolean("ju_li_zui_jin", false)) {
            ((ImageView) findViewById(R.id.paSetup_jlzj_img)).setImageResource(R.drawable.shai_xuan_jlzj2);
        }
        if (sharedPreferences.getBoolean("jia_ge_zui_di", false)) {
            ((ImageView) findViewById(R.id.paSetup_jgzd_img)).setImageResource(R.drawable.shai_xuan_jgzd2);
        }
        if (sharedPreferences.getBoolean("chong_dian_zhuang", false)) {
            ((ImageView) findViewById(R.id.paSetup_cdz_img)).setImageResource(R.drawable.shai_xuan_cdz2);
        }
        if (sharedPreferences.getBoolean("che_wei_chong_yu", false)) {
            ((ImageView) findViewById(R.id.paSetup_cwcy_img)).setImageResource(R.drawable.shai_xuan_cwcy2);
        }
        findViewById(R.id.paSetup_dzfk).setOnClickListener(paClick);
        findViewById(R.id.paSetup_jlzj).setOnClickListener(paClick);
        findViewById(R.id.paSetup_jgzd).setOnClickListener(paClick);
        findViewById(R.id.paSetup_cdz).setOnClickListener(paClick);
        findViewById(R.id.paSetup_cwcy).setOnClickListener(paClick);
    }

    /**
     * Sets mapInit, which clickListener and onActivityResult use for searches and address
     * refreshes.
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mapInit = new MapInit(this,mMapView);
        mapInit.initMap();

    }

    /**
     * Shared tap handler for the menu, map and panel buttons. The login flag is read once per
     * click. The bill, TaoCan, CheChang and ZhangHu entries show the login toast instead of
     * opening when the flag is false.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isLogin = KVUtil.getBoolean(MainActivity.this, "parking_user_login");
            switch (v.getId()) {
                case R.id.mainMenuAlreadyLoginContainer:
                    MyWebViewActivity.toChongZhi(MainActivity.this);
                    break;
                case R.id.textDengLu:
                    Intent login = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(login);
                    break;
                case R.id.textZhuCe:
                    Intent register = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(register);
                    break;
                case R.id.main_btn_destination:
                    Intent intent_destination = new Intent(MainActivity.this, DestinationActivity.class);
                    // Started with request code 100. onActivityResult reacts to result 101 from it
                    // by showing the destination text and searching again.
                    startActivityForResult(intent_destination, 100);
                    break;
                case R.id.main_lieBiao:
                    // ParkListActivity opens only when CurrentUserInfo holds a position. Otherwise
                    // a short toast is shown.
                    if (CurrentUserInfo.getInstance().getPosition() == null){
                        Toast.makeText(MainActivity.this,"定位未成功",Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent = new Intent(MainActivity.this, ParkListActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.mainMenuButtonMyZhangDan:
                    if (!isLogin) {
                        ToastToLogin();
                        break;
                    }
                    Intent intentToMyBill = new Intent(MainActivity.this, MyWebViewActivity.class);
                    Bundle bundleToMyBill = new Bundle();
                    // The bill page gets a base URL ending in "token=", an api name and a title,
                    // all packed into one Bundle under BundleExtraKey.
                    bundleToMyBill.putString(MyWebViewActivity.UrlFromKey, AddressEnum.Server.val + "m=Member&a=mybill&token=");
                    bundleToMyBill.putString(MyWebViewActivity.ApiKey, "m=Member&a=mybill");
                    bundleToMyBill.putString(MyWebViewActivity.TitleKey, "我的账单");
                    intentToMyBill.putExtra(MyWebViewActivity.BundleExtraKey, bundleToMyBill);
                    startActivity(intentToMyBill);
                    break;
                case R.id.mainMenuButtonTaoCan:
                    if (!isLogin){
                        ToastToLogin();
                        // return here works the same as break, because nothing runs after the
                        // switch.
                        return;
                    }else {
                        Intent intentToPackage = new Intent(MainActivity.this, ParkPackageActivity.class);
                        // Uses the same request code 100 as the destination screen, so a result of
                        // 102 from here closes the open side menu.
                        startActivityForResult(intentToPackage, 100);
                    }
                    break;
                case R.id.mainMenuButtonCheChang:
                    if (!isLogin) {
                        ToastToLogin();
                        return;
                    }
                    Intent intentToPParking = new Intent(MainActivity.this, PersonalParkingActivity.class);
                    startActivity(intentToPParking);
                    break;
                case R.id.mainMenuButtonZhangHu:
                    if (!isLogin) {
                        ToastToLogin();
                        return;
                    }
                    Intent intentToMyAccount = new Intent(MainActivity.this, MyAccountActivity.class);
                    startActivity(intentToMyAccount);
                    break;
                case R.id.mainMenuButtonSetting:
                    Intent intentToSetting = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(intentToSetting);
                    break;
                case R.id.mainMenuButtonTeleToCustomService:
                    // ACTION_DIAL only fills in the dialer, so the user still places the call and
                    // no call permission is needed.
                    Intent intentTeleService = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
                    startActivity(intentTeleService);
                    break;
                case R.id.main_ding_wei:
                    // Clears the chosen search position and destination text. A mode-0 search then
                    // runs, and the address is refreshed from getCurrentPosition instead of
                    // getPosition.
                    CurrentUserInfo.getInstance().setCurrentSearchPosition(null);
                    ((TextView)findViewById(R.id.main_btn_destination_txt)).setText("");
                    mapInit.currentLatLngSearch(0, false);
                    mapInit.refreshAddress(CurrentUserInfo.getInstance().getCurrentPosition());
                    break;
                case R.id.main_pa:
                    if (CurrentUserInfo.getInstance().getPosition() == null){
                        Toast.makeText(MainActivity.this,"定位未成功",Toast.LENGTH_SHORT).show();
                    }else {
                        // The pa button toggles: a tap in pa mode (getIsPa()) goes back to the
                        // plain search (mode 0), else it runs the pa search (mode 2).
                        boolean isPa = CurrentUserInfo.getInstance().getIsPa();
                        if (isPa){
                            mapInit.currentLatLngSearch(0, false);
                        }else {
                            mapInit.currentLatLngSearch(2, true);
                        }
                    }
                    break;
                case R.id.paSetup_confirm_lay:
                case R.id.paSetup_close_lay:
                    // Confirm and close both just hide the panel, because paClick has already
                    // committed each toggle when it was tapped.
                    findViewById(R.id.main_paSetup_content).setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Each tap flips one of five booleans in "parkListShaiXuan" and swaps the matching icon
     * between its 1 and 2 drawables. For example, with dian_zi_fu_kuan false, a tap stores true
     * and shows shai_xuan_dzfk2. A missing key reads as false, so the first tap sets it to true.
     */
    View.OnClickListener paClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("parkListShaiXuan", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ImageView img = null;
            boolean checked;
            switch (v.getId()) {
                case R.id.paSetup_dzfk:
                    if (sharedPreferences.getBoolean("dian_zi_fu_kuan", false))
                        checked = false;
                    else checked = true;
                    editor.putBoolean("dian_zi_fu_kuan", checked);
                    img = (ImageView) findViewById(R.id.paSetup_dzfk_img);
                    if (checked) img.setImageResource(R.drawable.shai_xuan_dzfk2);
                    else img.setImageResource(R.drawable.shai_xuan_dzfk1);
                    break;
                case R.id.paSetup_jlzj:
                    if (sharedPreferences.getBoolean("ju_li_zui_jin", false))
                        checked = false;
                    else checked = true;
                    editor.putBoolean("ju_li_zui_jin", checked);
                    img = (ImageView) findViewById(R.id.paSetup_jlzj_img);
                    if (checked) img.setImageResource(R.drawable.shai_xuan_jlzj2);
                    else img.setImageResource(R.drawable.shai_xuan_jlzj1);
                    break;
                case R.id.paSetup_jgzd:
                    if (sharedPreferences.getBoolean("jia_ge_zui_di", false))
                        checked = false;
                    else checked = true;
                    editor.putBoolean("jia_ge_zui_di", checked);
                    img = (ImageView) findViewById(R.id.paSetup_jgzd_img);
                    if (checked) img.setImageResource(R.drawable.shai_xuan_jgzd2);
                    else img.setImageResource(R.drawable.shai_xuan_jgzd1);
                    break;
                case R.id.paSetup_cdz:
                    if (sharedPreferences.getBoolean("chong_dian_zhuang", false))
                        checked = false;
                    else checked = true;
                    editor.putBoolean("chong_dian_zhuang", checked);
                    img = (ImageView) findViewById(R.id.paSetup_cdz_img);
                    if (checked) img.setImageResource(R.drawable.shai_xuan_cdz2);
                    else img.setImageResource(R.drawable.shai_xuan_cdz1);
                    break;
                case R.id.paSetup_cwcy:
                    if (sharedPreferences.getBoolean("che_wei_chong_yu", false))
                        checked = false;
                    else checked = true;
                    editor.putBoolean("che_wei_chong_yu", checked);
                    img = (ImageView) findViewById(R.id.paSetup_cwcy_img);
                    if (checked) img.setImageResource(R.drawable.shai_xuan_cwcy2);
                    else img.setImageResource(R.drawable.shai_xuan_cwcy1);
                    break;
            }
            // commit writes synchronously on the UI thread. An id outside the five cases commits
            // an empty edit.
            editor.commit();
        }
    };

    private void ToastToLogin() {
        Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches need request code 100. Result 101 shows the destination text stored in
        // CurrentUserInfo and reruns a mode-0 search, then refreshes the address from getPosition.
        if (requestCode == 100 && resultCode == 101) {
            ((TextView) findViewById(R.id.main_btn_destination_txt)).setText(CurrentUserInfo.getInstance().getDestinationTxt());
            mapInit.currentLatLngSearch(0, false);
            mapInit.refreshAddress(CurrentUserInfo.getInstance().getPosition());
        }
        if(requestCode == 100 && resultCode == 102){
            // Result 102 closes the side menu only if it is open, using the same isMenu and
            // showMenu pair as the back key.
            if(slim.isMenu){
                slim.isMenu = false;
                slim.showMenu(slim.isMenu);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the navigation engine, the CurrentUserInfo state and the app's controllers when
        // this activity is destroyed.
        BaiduNaviManager.getInstance().uninitEngine(this);
        CurrentUserInfo.getInstance().uninit();
        App.get().getControllerManager().release();
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs its lifecycle calls passed on. Each return to this screen, for example
        // from LoginActivity, also refreshes personal info and the login-dependent menu.
        mMapView.onResume();
        getPersonalInfoTask.doGetPersonalInfo();
        decideIsLogin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the map view together with the activity, matching the onResume call.
        mMapView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed in every branch (handled = true). An open sliding menu is closed
            // first, and the exit timer is left untouched.
            if(slim.isMenu){
                slim.isMenu = false;
                slim.showMenu(slim.isMenu);
            }else {
                // Exits only if the previous back press was under 2500 ms ago. Presses at 10000
                // and 12000 ms differ by 2000, so the activity finishes. Presses at 10000 and
                // 13000 differ by 3000, so the toast shows again and the timer restarts.
                // exitToastTime starts at 0, so the first press always shows the toast.
                if ((System.currentTimeMillis() - exitToastTime) < 2500) {
                    if (upgradeTask != null) {
                        upgradeTask.finish();
                    }
                    this.finish();
                } else {
                    Toast.makeText(MainActivity.this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                    exitToastTime = System.currentTimeMillis();
                }
            }
            handled = true;
        } else {
            // Keys other than back get the default Activity handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Gives other code access to the menu, so it can read or change isMenu and call showMenu.
     */
    public SlidingMenu getSlim(){
        return slim;
    }
}
