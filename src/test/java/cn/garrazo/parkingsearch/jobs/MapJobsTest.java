/*
 * Covers startup with the guide pages, the main map and its park panel, the "pa" quick search with
 * its kept filters, and the customer-service dialler. The static helpers in the lower part are
 * also used by ListJobsTest. locatedMain feeds a GPS fix and waits until the NEARBY markers are
 * drawn. Markers are matched to parks through the Parking stored in each marker's extras under
 * "parking". nextStarted pops Robolectric's queue of started intents. Work on the map is
 * asynchronous, so the tests poll with waitFor instead of asserting right after a click.
 */
package cn.garrazo.parkingsearch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.garrazo.parkingsearch.AppTest;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.ui.activity.ChooseGetwayActivity;
import cn.garrazo.parkingsearch.ui.activity.FirstScreenActivity;
import cn.garrazo.parkingsearch.ui.activity.GuidePageActivity;
import cn.garrazo.parkingsearch.ui.activity.MainActivity;
import cn.garrazo.parkingsearch.ui.activity.ParkingDetailActivity;
import cn.garrazo.parkingsearch.ui.activity.SettingActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

/** The start, the main map, the pa search and customer service. */
public class MapJobsTest extends AppTest {
    /** Parks of stubs/parks.json within 2000 m of 39.915,116.404: all but P1004. */
    static final int NEARBY = 9;

    @Test
    public void startShowsGuideOnceThenMainAndSettingsShowsItAgain() {
        // The first run of the splash screen leads to the guide. After the guide is closed from
        // page three, a second splash run goes straight to MainActivity, so having seen the guide
        // is remembered.
        Intent next = splash();
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        pageThreeButton(guide).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());

        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.settingButtonWelocme).performClick();
        // When the guide is opened again from settings, closing it finishes the guide without
        // starting MainActivity; nextStarted is null.
        GuidePageActivity again = Robolectric.buildActivity(GuidePageActivity.class, nextStarted(setting))
                .setup().get();
        pageThreeButton(again).performClick();
        assertTrue(again.isFinishing());
        assertNull(nextStarted(again));
    }

    @Test
    public void mainMapLocatesShowsParksAndOpensThePanel() {
        final MainActivity main = locatedMain();
        final BaiduMap map = map(main, R.id.bmapView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(main, R.id.main_dang_qian_wei_zhi).equals("南池子大街");
            }
        });
        // After the fix, the map is centred on its latitude of 39.915.
        assertEquals(39.915, map.getCenter().latitude, 1e-9);

        assertTrue(map.clickMarker(marker(map, "P1001")));
        final View panel = main.findViewById(R.id.main_prompt);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("王府井大街地下停车场", text(main, R.id.main_1_park_name));
        assertEquals("价钱: 10/小时", text(main, R.id.main_1_park_jia_ge));
        // The panel's distance label uses a different prefix from the list row, but gives the same
        // 582 m.
        assertEquals("距离: 582m", text(main, R.id.main_1_park_ju_li));
        main.findViewById(R.id.checkBox_main1_collection).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(new ParkingDatabase(main).queryCollectionByPid("P1001"));
        main.findViewById(R.id.main1_moreParkingInfo_frameLay).performClick();
        // Each assertStarted pops one intent, so the detail screen is checked before the entrance
        // screen that is started next.
        assertStarted(main, ParkingDetailActivity.class, "pid", "P1001");
        main.findViewById(R.id.main_1_qu_zhe_li_lay).performClick();
        assertStarted(main, ChooseGetwayActivity.class, "parkId", "P1001");

        // locate me: a new search around the position closes the panel and redraws the parks
        main.findViewById(R.id.main_ding_wei).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return panel.getVisibility() == View.GONE && map.getMarkers().size() == NEARBY;
            }
        });

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows a toast and leaves the activity running; the second
        // finishes it.
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void paSearchFindsTheBestParksForTheKeptFilters() {
        final MainActivity main = locatedMain();
        final BaiduMap map = map(main, R.id.bmapView);
        View pa = main.findViewById(R.id.main_pa);
        // A long press opens the filter setup instead of searching.
        pa.performLongClick();
        View setup = main.findViewById(R.id.main_paSetup_content);
        assertEquals(View.VISIBLE, setup.getVisibility());
        main.findViewById(R.id.paSetup_jgzd).performClick();
        main.findViewById(R.id.paSetup_jlzj).performClick();
        // cdz is tapped twice, so it ends up off, while jgzd and jlzj end up on.
        main.findViewById(R.id.paSetup_cdz).performClick();
        main.findViewById(R.id.paSetup_cdz).performClick();
        assertEquals(R.drawable.shai_xuan_jgzd2, icon(main, R.id.paSetup_jgzd_img));
        assertEquals(R.drawable.shai_xuan_cdz1, icon(main, R.id.paSetup_cdz_img));
        SharedPreferences filters = main.getSharedPreferences("parkListShaiXuan", 0);
        // The filters are written to preferences as each one is tapped, before confirming. A
        // default of false proves true was stored.
        assertTrue(filters.getBoolean("jia_ge_zui_di", false));
        assertTrue(filters.getBoolean("ju_li_zui_jin", false));
        // A default of true here proves false was actually stored, not merely left unset.
        assertFalse(filters.getBoolean("chong_dian_zhuang", true));
        main.findViewById(R.id.paSetup_confirm_lay).performClick();
        assertEquals(View.GONE, setup.getVisibility());

        // limit 2, cheapest first, then nearest: P1010 and P1006 both cost 5, P1010 is nearer
        pa.performClick();
        waitMarkers(map, 2);
        assertEquals("P1010", park(map.getMarkers().get(0)).getParkId());
        assertEquals("P1006", park(map.getMarkers().get(1)).getParkId());
        assertEquals("景山后街停车场", text(main, R.id.main_1_park_name));

        // A second tap on pa leaves the best-park results and goes back to all nearby parks with
        // the panel closed.
        pa.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == NEARBY
                        && main.findViewById(R.id.main_prompt).getVisibility() == View.GONE;
            }
        });

        // A new MainActivity reads the kept filters from preferences and shows them on its icons.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.shai_xuan_jgzd2, icon(later, R.id.paSetup_jgzd_img));
        assertEquals(R.drawable.shai_xuan_jlzj2, icon(later, R.id.paSetup_jlzj_img));
    }

    @Test
    public void customerServiceOpensTheDialler() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainMenuButtonTeleToCustomService).performClick();
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialler with the number filled in and does not place the
        // call.
        assertEquals("tel:4001234567", dial.getData().toString());
    }

    // ---------------------------------------------------------------- shared by the jobs' tests

    /** MainActivity given a GPS fix at 39.915,116.404, once the nearby parks are on its map. */
    static MainActivity locatedMain() {
        // The fix is given through the shadow LocationManager, so it reaches listeners the
        // activity registered during setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // This returns only after all NEARBY parks around the fix are drawn, so callers can look
        // up any of their markers right away.
        waitMarkers(map(main, R.id.bmapView), NEARBY);
        return main;
    }

    /** Taps the park's marker, then "go here" in its panel; the entrance screen it opens. */
    static ChooseGetwayActivity goHere(MainActivity main, String pid) {
        // The marker tap opens the park panel, whose go-here layout then starts the entrance
        // screen.
        map(main, R.id.bmapView).clickMarker(marker(map(main, R.id.bmapView), pid));
        main.findViewById(R.id.main_1_qu_zhe_li_lay).performClick();
        return Robolectric.buildActivity(ChooseGetwayActivity.class, nextStarted(main)).setup().get();
    }

    static void waitMarkers(final BaiduMap map, final int markers) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == markers;
            }
        });
    }

    static void assertStarted(Activity from, Class<?> to, String key, String value) {
        // Popping the intent means a second call sees the next start, not this one again.
        Intent intent = nextStarted(from);
        assertEquals(to.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    static BaiduMap map(Activity activity, int id) {
        return ((MapView) activity.findViewById(id)).getMap();
    }

    static Parking park(Marker marker) {
        // Each marker carries its Parking serialized in the extras Bundle under the key "parking".
        return (Parking) marker.getExtraInfo().getSerializable("parking");
    }

    static Marker marker(BaiduMap map, String pid) {
        for (Marker m : map.getMarkers()) {
            if (pid.equals(park(m).getParkId())) {
                return m;
            }
        }
        // This fails loudly when no marker matches, instead of returning null for a later click.
        throw new AssertionError("no marker for " + pid);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // The lookup starts from the decor view, so any view in the window can be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static int icon(Activity activity, int id) {
        // The shadow drawable keeps the resource id it was created from, so icons compare against
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Intent nextStarted(Activity activity) {
        // This removes the intent from the queue and returns null when nothing is queued.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent splash() {
        final Activity splash = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        // The splash screen finishes itself once it has started the next screen, so the wait ends
        // only after that intent is queued.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        return nextStarted(splash);
    }

    private static View pageThreeButton(GuidePageActivity guide) {
        ((ViewPager) guide.findViewById(R.id.activityGuidePage_viewPage)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return guide.findViewById(R.id.fragmentGuidePageThree_openMain);
    }
}
