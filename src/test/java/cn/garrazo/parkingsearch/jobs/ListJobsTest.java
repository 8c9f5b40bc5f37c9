/*
 * Drives the park list, the destination search and entrance navigation end to end under
 * Robolectric. Each test starts from MainActivity, built either bare or through locatedMain with a
 * GPS fix. It then takes the intent that activity started with nextStarted, builds the next
 * activity from that intent, and repeats. Search results arrive asynchronously, so every check on
 * rows or markers waits first with waitFor until the adapter or map holds the expected count. The
 * MapJobsTest helpers read texts, icons, markers and started intents, and row and waitForRows here
 * do the same for ListView rows. The navigation end point is read back from
 * BaiduNaviManager.getInstance() after a route starts.
 */
package cn.garrazo.parkingsearch.jobs;

import static cn.garrazo.parkingsearch.jobs.MapJobsTest.goHere;
import static cn.garrazo.parkingsearch.jobs.MapJobsTest.icon;
import static cn.garrazo.parkingsearch.jobs.MapJobsTest.locatedMain;
import static cn.garrazo.parkingsearch.jobs.MapJobsTest.map;
import static cn.garrazo.parkingsearch.jobs.MapJobsTest.nextStarted;
import static cn.garrazo.parkingsearch.jobs.MapJobsTest.text;
import static cn.garrazo.parkingsearch.jobs.MapJobsTest.waitMarkers;
import static cn.garrazo.parkingsearch.jobs.MapJobsTest.assertStarted;
import static cn.garrazo.parkingsearch.jobs.ParkingDatabaseTest.park;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.garrazo.parkingsearch.AppTest;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.ui.activity.ChooseGetwayActivity;
import cn.garrazo.parkingsearch.ui.activity.CityListActivity;
import cn.garrazo.parkingsearch.ui.activity.DestinationActivity;
import cn.garrazo.parkingsearch.ui.activity.MainActivity;
import cn.garrazo.parkingsearch.ui.activity.ParkListActivity;
import cn.garrazo.parkingsearch.ui.activity.ParkingDetailActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.navisdk.BaiduNaviManager;

/** The park list, the destination, and entrances with navigation. */
public class ListJobsTest extends AppTest {

    @Test
    public void parkListShowsFiltersRefreshesAndActsOnAPark() {
        MainActivity main = locatedMain();
        main.findViewById(R.id.main_lieBiao).performClick();
        ParkListActivity list = Robolectric.buildActivity(ParkListActivity.class, nextStarted(main)).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.park_list_lv);
        // All NEARBY rows must be bound before any single row is looked up, because row fails when
        // a park is absent.
        waitForRows(lv, MapJobsTest.NEARBY);
        // P1005 has no price, so its row shows the no-price text instead of a per-hour price.
        assertEquals("暂无价格信息", text(row(lv, "P1005"), R.id.park_list_item_pice));
        View p1001 = row(lv, "P1001");
        assertEquals("价钱: 10/小时", text(p1001, R.id.park_list_item_pice));
        // With a GPS fix, the distance label is measured from the current position, which is 582 m
        // for P1001.
        assertEquals("距离当前位置: 582m", text(p1001, R.id.park_list_item_juLi));

        // e-pay filter: P1001, P1002, P1007, P1008, P1009
        list.findViewById(R.id.park_list_shai_xuan_imgbtn).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.park_list_shai_xuan_content).getVisibility());
        // Tapping the e-pay filter swaps its icon to the second drawable and turns its label
        // black. It also re-filters the list to the five parks named above.
        list.findViewById(R.id.park_list_shai_xuan_dzfk_lay).performClick();
        assertEquals(R.drawable.shai_xuan_dzfk2, icon(list, R.id.park_list_shai_xuan_dzfk_img));
        assertEquals(Color.BLACK, ((TextView) list.findViewById(R.id.park_list_shai_xuan_dzfk_txt)).getCurrentTextColor());
        waitForRows(lv, 5);

        // pull down past the header: it shows its spinner until the new list arrives
        final Adapter before = lv.getAdapter();
        final View spinner = list.findViewById(R.id.pull_to_refresh_progress);
        View pull = list.findViewById(R.id.refreshable_view);
        long t = SystemClock.uptimeMillis();
        // All four events share timestamp t. The touch goes down at y=10, drags through 100 to
        // 1000 and is released at 1000, far enough past the header for the release to start a
        // refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 1000, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        // The spinner must already be visible on release, before the new list arrives.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The refresh counts as finished only when both the adapter is replaced and the
                // spinner is gone; either one alone could still be mid-refresh.
                return lv.getAdapter() != before && spinner.getVisibility() == View.GONE;
            }
        });

        // The row is fetched again from the new adapter, because the one bound before the refresh
        // belonged to the replaced list.
        View row = row(lv, "P1001");
        ParkingDatabase db = new ParkingDatabase(list);
        // The star toggles: the first tap stores the favourite with a success toast, and the
        // second removes it with a different toast.
        row.findViewById(R.id.parkListItem_collectionStart_img).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(db.queryCollectionByPid("P1001"));
        row.findViewById(R.id.parkListItem_collectionStart_img).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(db.queryCollectionByPid("P1001"));
        row.findViewById(R.id.parkListItem_moreParkingInfo_frameLay).performClick();
        // assertStarted consumes each started intent, so the detail screen must be checked before
        // the entrance screen that the next tap starts.
        assertStarted(list, ParkingDetailActivity.class, "pid", "P1001");
        row.findViewById(R.id.park_list_item_quZheLi).performClick();
        assertStarted(list, ChooseGetwayActivity.class, "parkId", "P1001");
    }

    @Test
    public void destinationPicksAPlaceAndTheMapAndListSearchAroundIt() {
        // History and favourites are seeded before MainActivity is built, so the destination
        // screen shows each one as the first row of its list.
        ParkingDatabase db = new ParkingDatabase(RuntimeEnvironment.getApplication());
        db.saveHistory(park("P1003", "南池子停车场"));
        db.saveCollection(park("P1002", "东单北大街停车场"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_btn_destination).performClick();
        Intent toDest = nextStarted(main);
        final DestinationActivity dest = Robolectric.buildActivity(DestinationActivity.class, toDest).setup().get();
        ListView history = (ListView) dest.findViewById(R.id.destination_search_li_shi);
        assertEquals("南池子停车场", text(history.getAdapter().getView(0, null, history), R.id.destSearchLiShiItem_parkName));
        AdapterView<?> favourites = (AdapterView<?>) dest.findViewById(R.id.destination_search_shou_cang);
        assertEquals("东单北大街停车场", text(favourites.getAdapter().getView(0, null, favourites),
                R.id.itemDestinationCollection_parkName_txt));

        View search = dest.findViewById(R.id.destinationSearch_serchBtn_btn);
        search.performClick();
        // Searching with an empty keyword field only shows a toast and starts no search.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        dest.findViewById(R.id.destinationSearch_currCity).performClick();
        Intent toCities = nextStarted(dest);
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, toCities).setup().get();
        ((ListView) cities.findViewById(R.id.cityList_list)).performItemClick(null, 0, 0);
        assertEquals(101, shadowOf(cities).getResultCode());
        shadowOf(dest).receiveResult(toCities, 101, null);
        // The city label shows the picked name followed by two spaces.
        assertEquals("北京  ", text(dest, R.id.destinationSearch_currCity));

        ((EditText) dest.findViewById(R.id.destination_search_txt)).setText("王府井");
        search.performClick();
        final ListView suggestions = (ListView) dest.findViewById(R.id.destination_search_result);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Suggestions arrive asynchronously, so the wait requires both a visible list and
                // exactly one entry.
                return suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() == 1;
            }
        });
        assertEquals("东城区王府井", ((Parking) suggestions.getAdapter().getItem(0)).getName());
        // a place that the map search does not find keeps the screen open
        GeoCoder coder = GeoCoder.newInstance();
        // A separate GeoCoder reports its result to the destination screen, and idling the main
        // looper delivers that result before the toast is checked.
        coder.setOnGetGeoCodeResultListener(dest);
        coder.geocode(new GeoCodeOption().city("北京").address("火星"));
        ShadowLooper.idleMainLooper();
        assertEquals("未查找到数据", ShadowToast.getTextOfLatestToast());
        assertFalse(dest.isFinishing());
        // Tapping the suggestion finishes the screen with result 101, and the wait covers the
        // asynchronous step before it finishes.
        suggestions.performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dest.isFinishing();
            }
        });
        assertEquals(101, shadowOf(dest).getResultCode());

        // the main map (never located) searches around the place: all parks but P1004 and P1009
        shadowOf(main).receiveResult(toDest, 101, null);
        assertEquals("东城区王府井", text(main, R.id.main_btn_destination_txt));
        final BaiduMap map = map(main, R.id.bmapView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Eight markers here means ten parks in the stub data minus P1004 and P1009. The
                // location label changes to the searched place once that search runs.
                return map.getMarkers().size() == 8 && text(main, R.id.main_dang_qian_wei_zhi).equals("王府井");
            }
        });
        main.findViewById(R.id.main_lieBiao).performClick();
        ParkListActivity list = Robolectric.buildActivity(ParkListActivity.class, nextStarted(main)).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.park_list_lv);
        waitForRows(lv, 8);
        // With a destination set, the distance label switches to the target and reads 9 m for
        // P1001.
        assertEquals("距离目标位置: 9m", text(row(lv, "P1001"), R.id.park_list_item_juLi));

        // "go here" still with no fix: the entrances show; navigating asks for a fix instead
        BaiduMap entrances = map(goHere(main, "P1001"), R.id.test_mapView);
        // The four markers are the park and its three entrances, as in the next test.
        waitMarkers(entrances, 4);
        assertTrue(entrances.clickMarker(entrances.getMarkers().get(1)));
        assertEquals("定位未成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entranceNavigationNearestLaterTappedAtOnceNoneToThePark() {
        MainActivity main = locatedMain();
        ChooseGetwayActivity p1001 = goHere(main, "P1001");
        // Going to a park records it in the history.
        assertNotNull(new ParkingDatabase(main).queryHistoryByPid("P1001"));
        waitMarkers(map(p1001, R.id.test_mapView), 4); // the park and its three entrances
        final View prompt = p1001.findViewById(R.id.test_map_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        waitFor(new Callable<Boolean>() { // the navigation starts after 6 s
            public Boolean call() {
                return prompt.getVisibility() == View.GONE;
            }
        });
        // The end name is the park's name even though the end point is the entrance's coordinates.
        assertEnd(39.9145, 116.4101, "王府井大街地下停车场"); // 西门, the nearest

        ChooseGetwayActivity p1002 = goHere(main, "P1002");
        BaiduMap map2 = map(p1002, R.id.test_mapView);
        waitMarkers(map2, 3);
        Marker south = map2.getMarkers().get(2); // 南门; 北门 is the nearer
        // Tapping an entrance starts navigation to it at once, even when it is not the nearest,
        // and hides the countdown prompt.
        assertTrue(map2.clickMarker(south));
        assertEquals(View.GONE, p1002.findViewById(R.id.test_map_prompt).getVisibility());
        assertEnd(39.9121, 116.4171, "东单北大街停车场");

        goHere(main, "P1005"); // no entrances
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A park without entrances starts navigation asynchronously, so the wait is on the
                // end name changing to this park.
                return "灯市口公共停车场".equals(BaiduNaviManager.getInstance().getLastEndName());
            }
        });
        assertEnd(39.9192, 116.4135, "灯市口公共停车场");
    }

    private static void assertEnd(double lat, double lon, String name) {
        // The tolerance of 1e-9 degrees requires the exact coordinates of the chosen entrance or
        // park.
        assertEquals(lat, BaiduNaviManager.getInstance().getLastEnd().latitude, 1e-9);
        assertEquals(lon, BaiduNaviManager.getInstance().getLastEnd().longitude, 1e-9);
        assertEquals(name, BaiduNaviManager.getInstance().getLastEndName());
    }

    private static void waitForRows(final ListView lv, final int rows) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // This waits for an exact count, so a list that grows past rows keeps it waiting.
                return lv.getAdapter().getCount() == rows;
            }
        });
    }

    /** The list's row for the park, as the adapter binds it. */
    private static View row(ListView lv, String pid) {
        // This scans the adapter's items by park id and binds a new view with no view to recycle.
        // It throws an AssertionError naming the id when no item matches.
        Adapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (pid.equals(((Parking) adapter.getItem(i)).getParkId())) {
                return adapter.getView(i, null, lv);
            }
        }
        throw new AssertionError("no row for " + pid);
    }
}
