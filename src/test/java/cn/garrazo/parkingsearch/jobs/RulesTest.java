/*
 * Checks the rules behind the map and list searches. It covers the distance text, the token that
 * discards stale search replies, and how filter switches turn into the server's results. Search
 * replies are faked by posting messages to the screens' own handlers, read through reflection, and
 * the main looper is idled so each reply is handled before the asserts. nearby calls ParkData
 * directly and collects its single reply.
 */
package cn.garrazo.parkingsearch.jobs;

import static cn.garrazo.parkingsearch.jobs.MapJobsTest.locatedMain;
import static cn.garrazo.parkingsearch.jobs.MapJobsTest.map;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.garrazo.parkingsearch.AppTest;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;
import cn.garrazo.parkingsearch.api.bean.ParkData;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.ui.activity.MainActivity;
import cn.garrazo.parkingsearch.ui.activity.ParkListActivity;
import cn.garrazo.parkingsearch.utils.SharMethod;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

/** Rules of the map and list jobs: distance text, newest reply only, filter parameters. */
public class RulesTest extends AppTest {
    /**
     * The point every search in this class is made from.
     */
    private static final LatLng HERE = new LatLng(39.915, 116.404);

    /**
     * At the equator, 0.001 degree of longitude is about 111 metres, shown as whole metres. 0.01
     * degree is about 1113 metres, shown in kilometres with one decimal as "1.1km".
     */
    @Test
    public void distanceTextIsInMetresBelowAKilometreElseInKilometres() {
        assertEquals("111m", SharMethod.getDistance(new LatLng(0, 0), new LatLng(0, 0.001)));
        assertEquals("1.1km", SharMethod.getDistance(new LatLng(0, 0), new LatLng(0, 0.01)));
    }

    /**
     * Each screen stores the token of its latest search in randomNum and handles a reply only when
     * its arg1 equals that token. Replies with any other token leave the list, the markers and the
     * toasts untouched.
     */
    @Test
    public void onlyTheNewestSearchReplyIsShown() throws Exception {
        // The list screen searches around the user's current position, so it is set before the
        // activity is built.
        CurrentUserInfo.getInstance().setCurrentPosition(HERE);
        final ParkListActivity list = Robolectric.buildActivity(ParkListActivity.class).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.park_list_lv);
        // The first real search must be shown before fake replies are sent, or they could race
        // with it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == MapJobsTest.NEARBY;
            }
        });
        // Resetting toasts makes the count of zero below mean that the stale replies showed
        // nothing.
        ShadowToast.reset();
        Handler listHandler = (Handler) field(list, "handler");
        int listToken = (Integer) field(list, "randomNum");
        // One token above the current one and the token 0 are both rejected.
        reply(listHandler, listToken + 1);
        reply(listHandler, 0);
        assertEquals(MapJobsTest.NEARBY, lv.getAdapter().getCount());
        assertEquals(0, ShadowToast.shownToastCount());
        // The current token is accepted. Its empty list replaces the rows and triggers the
        // not-found toast.
        reply(listHandler, listToken);
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals("没有找到停车场", ShadowToast.getTextOfLatestToast());

        // The map screen keeps its search state in the object in its mapInit field, not in the
        // activity, so handler and token are read from that object.
        MainActivity main = locatedMain();
        BaiduMap map = map(main, R.id.bmapView);
        Object mapInit = field(main, "mapInit");
        Handler mapHandler = (Handler) field(mapInit, "handler");
        int mapToken = (Integer) field(mapInit, "randomNum");
        // Here the stale token is one below the current one, so a token on either side is
        // rejected.
        reply(mapHandler, mapToken - 1);
        reply(mapHandler, 0);
        assertEquals(MapJobsTest.NEARBY, map.getMarkers().size());
        // The matching empty reply removes every marker.
        reply(mapHandler, mapToken);
        assertEquals(0, map.getMarkers().size());
    }

    /**
     * Each assert runs a separate search around HERE against the test server's parks, changing
     * only the limit and the switches. The id lists are the expected server replies.
     */
    @Test
    public void filtersBecomeTheServerParameters() {
        // none set with a limit: the nearest (distances=1); without a limit: the server's order
        assertEquals(Arrays.asList("P1001", "P1003"), nearby(2, filters()));
        assertEquals(Arrays.asList("P1001", "P1002", "P1003", "P1005", "P1006", "P1007", "P1008", "P1009", "P1010"),
                nearby(0, filters()));
        // e-pay, charging point and ample spaces: only P1001 has all three
        assertEquals(Arrays.asList("P1001"), nearby(0, filters("dian_zi_fu_kuan", "chong_dian_zhuang", "che_wei_chong_yu")));
        // cheapest first (P1005 has no price), or nearest first
        assertEquals(Arrays.asList("P1006", "P1010", "P1003", "P1008", "P1009", "P1002", "P1007", "P1001", "P1005"),
                nearby(0, filters("jia_ge_zui_di")));
        // Nearest first puts P1001 and P1003 first, matching the two returned with a limit of 2
        // and no switches.
        assertEquals(Arrays.asList("P1001", "P1003", "P1005", "P1002", "P1010", "P1006", "P1007", "P1009", "P1008"),
                nearby(0, filters("ju_li_zui_jin")));
    }

    /**
     * Every one of the five keys is always present, true only when named in on, so the search sees
     * an explicit false for the rest.
     */
    private static Map<String, Boolean> filters(String... on) {
        Map<String, Boolean> filters = new HashMap<String, Boolean>();
        for (String key : new String[] { "dian_zi_fu_kuan", "ju_li_zui_jin", "jia_ge_zui_di",
                "chong_dian_zhuang", "che_wei_chong_yu" }) {
            // A key that is not one of the five is ignored, because only these five are put.
            filters.put(key, Arrays.asList(on).contains(key));
        }
        return filters;
    }

    /** The park ids ParkData hands back for a filtered search around HERE. */
    private static List<String> nearby(int limit, Map<String, Boolean> filters) {
        // The handler runs on the main looper and stores a copy made by Message.obtain, because
        // the looper recycles the original after handleMessage returns.
        final List<Message> replies = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        // The last argument, 7, is the search token. It comes back in the reply's arg1, which is
        // checked below.
        new ParkData().Nearby(RuntimeEnvironment.getApplication(), handler, HERE, 2000, limit, true, filters, 7);
        // Exactly one reply is expected. A second reply arriving before the check would keep the
        // condition false.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return replies.size() == 1;
            }
        });
        assertEquals(7, replies.get(0).arg1);
        List<String> ids = new ArrayList<String>();
        // The reply's obj is the list of parks, in the order the server returned them, which the
        // asserts above compare.
        for (Object park : (List<?>) replies.get(0).obj) {
            ids.add(((Parking) park).getParkId());
        }
        return ids;
    }

    /** An empty park list as the reply to the search with this token. */
    private static void reply(Handler handler, int token) {
        // what is 0 and the payload is an empty park list, so an accepted reply clears the list or
        // the markers.
        Message msg = handler.obtainMessage(0, new ArrayList<Parking>());
        msg.arg1 = token;
        // Sending alone only queues the message. Idling the main looper handles it before the
        // caller's asserts run.
        handler.sendMessage(msg);
        ShadowLooper.idleMainLooper();
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so the field must be declared
     * there and not in a superclass. setAccessible lets private fields be read.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
