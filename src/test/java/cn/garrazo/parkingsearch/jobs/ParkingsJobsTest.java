/*
 * Drives the personal parkings screen and the package screen through real views against the test
 * server and the app's local database, checking what each tap shows, starts and stores. myParkings
 * fills the history through SharMethod.chooseGetway, then works through the history, favourites
 * and editor lists in one ordered run, where each step depends on the state the previous one left.
 * packages registers a user with two plates, reaches the package screen from the main menu, buys
 * on the detail page's web links, and checks the bought tab's pager, dots and plate label. The
 * helpers lay lists out, click and wait, and read row text.
 */
package cn.garrazo.parkingsearch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.AppTest;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.API;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.enums.AddressEnum;
import cn.garrazo.parkingsearch.ui.activity.ChooseGetwayActivity;
import cn.garrazo.parkingsearch.ui.activity.MainActivity;
import cn.garrazo.parkingsearch.ui.activity.ParkPackageActivity;
import cn.garrazo.parkingsearch.ui.activity.ParkingDetailActivity;
import cn.garrazo.parkingsearch.ui.activity.PersonalParkingActivity;
import cn.garrazo.parkingsearch.utils.SharMethod;

/** My parkings and packages. */
public class ParkingsJobsTest extends AppTest {

    /**
     * Asserts the view took the click, because performClick returns false when no listener handled
     * it. It then passes waitFor a condition that is true from the start, so whatever the call
     * achieves comes from waitFor itself and not from any state it watches.
     */
    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        waitFor(always());
    }

    /**
     * A condition that holds at once, for calls that must go through waitFor but have nothing to
     * wait on.
     */
    private static Callable<Boolean> always() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        };
    }

    /**
     * A ListView that has not been measured and laid out has no child rows, so getChildAt would
     * return null. This helper fixes the list at 480 by 800 pixels first and returns the same
     * view.
     */
    private static ListView list(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        // EXACTLY forces those sizes regardless of the layout parameters, so the number of rows
        // laid out does not depend on the screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * The row index counts laid-out children, not adapter positions, so it only reaches rows that
     * fit in the 480 by 800 area set by list.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * One ordered run through the history, favourites and editor lists. The user, the two history
     * entries and the starred park carry from step to step, so steps cannot be reordered or
     * removed without changing what the later asserts see.
     */
    @Test
    public void myParkings() {
        // A logged-in user is needed before the screen opens, and db below is the same database
        // the screen writes to.
        WebJobsTest.logIn("13800000011", "secret11");
        // Kept so the test can check stored rows directly instead of only what the lists show.
        ParkingDatabase db = App.get().getDatabaseManager().getParkingDatabase();
        ActivityController<PersonalParkingActivity> shown = Robolectric.buildActivity(PersonalParkingActivity.class).setup();
        // shown again from its saved state (a rotation), the screen holds one tab
        click(shown.get(), R.id.action_history_personal_parking);
        // recreate rebuilds the activity from its saved state. The count of 1 shows the content
        // area holds a single tab view, not a restored one plus a new one.
        PersonalParkingActivity a = shown.recreate().get();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.content)).getChildCount());
        // history is fed by "go here" (as from the map panel or the park list)
        SharMethod.chooseGetway(a, "P1001", "39.9146", "116.4108", "王府井大街地下停车场");
        // Each chooseGetway call also starts an activity. Clearing the started activities
        // afterwards means the later getNextStartedActivity calls only see intents from the row
        // buttons.
        SharMethod.chooseGetway(a, "P1003", "39.9080", "116.4010", "南池子停车场");
        shadowOf(a).clearNextStartedActivities();
        // With the favourites tab shown first, the title button reads as edit and the favourites
        // list is still empty.
        assertEquals("编辑", ((Button) a.findViewById(R.id.title_edit_btn)).getText().toString());
        assertEquals(0, list(a, R.id.list_favorate).getCount());

        // history tab: both parks; a row expands to detail, go here and the heart
        click(a, R.id.action_history_personal_parking);
        // Switching to the history tab changes the same title button's text to clear, so one
        // button serves both tabs.
        assertEquals("清空", ((Button) a.findViewById(R.id.title_edit_btn)).getText().toString());
        ListView history = list(a, R.id.list_history);
        // The rows come back in the order the parks were added, first P1001 and then P1003.
        assertEquals(2, history.getCount());
        assertEquals("王府井大街地下停车场", rowText(history, 0, R.id.item_txt_top));
        assertEquals("南池子停车场", rowText(history, 1, R.id.item_txt_top));
        // The same row view is used for the expand, heart, package and go-here clicks that follow.
        View row = history.getChildAt(0);
        assertTrue(row.findViewById(R.id.item_txt_top).performClick());
        // Tapping the name expands the row and restyles it: orange background, white text, and the
        // white downward arrow as the expand flag.
        assertEquals(View.VISIBLE, row.findViewById(R.id.expand_view_favorate).getVisibility());
        assertEquals(a.getResources().getColor(R.color.orange),
                ((ColorDrawable) row.findViewById(R.id.background_item_expandable_list).getBackground()).getColor());
        assertEquals(a.getResources().getColor(R.color.white),
                ((EditText) row.findViewById(R.id.item_txt_top)).getCurrentTextColor());
        assertEquals(R.drawable.arrow_bottom_white,
                shadowOf(row.findViewById(R.id.expand_flag).getBackground()).getCreatedFromResId());

        // Starring writes a collection row for P1001 and shows a success toast.
        assertTrue(row.findViewById(R.id.action_favorate).performClick());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(db.queryCollectionByPid("P1001"));
        // The list is laid out again and the heart read from the new row 0, so the check sees the
        // row as the adapter now draws it.
        ImageButton heart = (ImageButton) list(a, R.id.list_history).getChildAt(0).findViewById(R.id.action_favorate);
        assertEquals(R.drawable.btn_favorate_checked, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The package link opens the detail screen and passes the park id in the "pid" extra.
        assertTrue(row.findViewById(R.id.look_package_pparking).performClick());
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ParkingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1001", detail.getStringExtra("pid"));

        // Go here opens the route screen with the id in "parkId" and counts one more visit. The
        // stored count becomes "2" because chooseGetway already recorded the first.
        assertTrue(row.findViewById(R.id.go_here_pparking).performClick());
        Intent go = shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseGetwayActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("P1001", go.getStringExtra("parkId"));
        assertEquals("2", db.queryHistoryByPid("P1001").getTimes());

        // clear asks first, then empties; a second clear only says there is none
        click(a, R.id.title_edit_btn);
        // Clearing asks first, and only the confirm button in that dialog empties the list and
        // closes the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.action_delete_confirm).performClick());
        assertFalse(dialog.isShowing());
        assertEquals("历史记录已清空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(a, R.id.list_history).getCount());
        click(a, R.id.title_edit_btn);
        // With nothing left, a second tap on clear shows a toast and does not clear again.
        assertEquals("暂无历史记录", ShadowToast.getTextOfLatestToast());

        // favourites: the starred park; edit renames it, done saves
        click(a, R.id.action_favorate_personal_parking);
        // The favourites list now holds the park starred from the history tab.
        assertEquals("王府井大街地下停车场", rowText(list(a, R.id.list_favorate), 0, R.id.item_txt_top));
        click(a, R.id.title_edit_btn);
        // Entering edit mode turns the button into done and shows the editor list with editable
        // names.
        assertEquals("完成", ((Button) a.findViewById(R.id.title_edit_btn)).getText().toString());
        ListView editor = list(a, R.id.list_editor);
        EditText name = (EditText) editor.getChildAt(0).findViewById(R.id.edit_txt);
        assertEquals("王府井大街地下停车场", name.getText().toString());
        name.setText("公司楼下");
        // Tapping done saves. The button returns to edit only once the save has finished, so the
        // test waits for that text before reading the database.
        click(a, R.id.title_edit_btn);
        final Button edit = (Button) a.findViewById(R.id.title_edit_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "编辑".equals(edit.getText().toString());
            }
        });
        // The new name is stored as the collection's nickname and shown in the favourites list in
        // place of the park name.
        assertEquals("公司楼下", db.queryCollectionByPid("P1001").getNickName());
        assertEquals("公司楼下", rowText(list(a, R.id.list_favorate), 0, R.id.item_txt_top));

        // edit again: delete asks, then removes; back leaves edit mode
        click(a, R.id.title_edit_btn);
        // Editing again shows the editor list, and this row's delete button asks for confirmation.
        View editRow = list(a, R.id.list_editor).getChildAt(0);
        assertTrue(((ImageButton) editRow.findViewById(R.id.action_favorate_del)).performClick());
        dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog titles itself with the nickname, not the park's original name.
        assertEquals("公司楼下", ((TextView) dialog.findViewById(R.id.delete_title_txt)).getText().toString());
        assertTrue(dialog.findViewById(R.id.action_delete_confirm).performClick());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Confirming removes the collection from the database and the row from the editor list.
        assertNull(db.queryCollectionByPid("P1001"));
        assertEquals(0, list(a, R.id.list_editor).getCount());
        // Back is consumed in edit mode: onKeyDown returns true, the activity does not finish, the
        // editor view goes away and the button reads edit again.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(always());
        assertEquals("编辑", edit.getText().toString());
        assertFalse(a.isFinishing());
        assertNull(a.findViewById(R.id.list_editor));
        assertEquals(0, list(a, R.id.list_favorate).getCount());

        // a park starred since then is in the editor too
        SharMethod.chooseGetway(a, "P1003", "39.9080", "116.4010", "南池子停车场");
        // The history was emptied earlier, so P1003, added just above, is its only row, row 0.
        click(a, R.id.action_history_personal_parking);
        assertTrue(list(a, R.id.list_history).getChildAt(0).findViewById(R.id.action_favorate).performClick());
        click(a, R.id.action_favorate_personal_parking);
        click(a, R.id.title_edit_btn);
        // The editor is rebuilt from the current favourites, so it shows the park starred after
        // the earlier delete.
        assertEquals("南池子停车场", rowText(list(a, R.id.list_editor), 0, R.id.edit_txt));
    }

    /**
     * Sets up a user with two cars, one from registration and one added through the API, so the
     * bought tab can show one page per car.
     */
    @Test
    public void packages() throws Exception {
        String mobile = "13800000012";
        String pwd = "secret12";
        // Registration gives the first plate. The bought pager shows it on page 0.
        AccountJobsTest.registerUser(mobile, pwd, "京A12345");
        // The plate-add call sends a token built from the same mobile and password. The ENGINENO
        // field is sent empty.
        JSONObject car = new JSONObject().put("token", API.createToken(AddressEnum.PlateNumAdd.val, mobile, pwd))
                .put("MEMBERID", mobile).put("CARNUM", "京B67890").put("ENGINENO", "");
        String added = WebJobsTest.http(AddressEnum.Server.val + AddressEnum.PlateNumAdd.val, car.toString());
        // An errcode of 0 is the server's success reply. Any other value stops the test before the
        // UI part starts.
        assertEquals(0, new JSONObject(added).getInt("errcode"));
        WebJobsTest.logIn(mobile, pwd);

        // Main is kept so its menu state can be checked after the package screen reports back.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Puts P1002 in the history, which the buy tab lists first. The activity chooseGetway
        // starts is cleared so the next started intent is the menu's.
        SharMethod.chooseGetway(main, "P1002", "39.9125", "116.4172", "东单北大街停车场");
        shadowOf(main).clearNextStartedActivities();
        // The left button opens the sliding menu, shown by isMenu on the view returned by getSlim.
        click(main, R.id.main_leftBtn);
        assertTrue(main.getSlim().isMenu);
        click(main, R.id.mainMenuButtonTaoCan);
        Intent toPackages = shadowOf(main).getNextStartedActivity();
        // The package screen is built from the intent main started, so the result it sets later
        // can be handed back to main with that same intent.
        ParkPackageActivity p = Robolectric.buildActivity(ParkPackageActivity.class, toPackages).setup().get();

        // buy tab: the history parks, then the server's parks by name or id
        assertEquals("东单北大街停车场", rowText(list(p, R.id.package_list_buy), 0, R.id.itemBuyParkPackage_parkName_txt));
        // Searching with an empty field only shows a hint toast and does not start a search.
        click(p, R.id.action_search_framentBuyParkPackage);
        assertEquals("请填写车场名或唯一号", ShadowToast.getTextOfLatestToast());
        // A search matches by part of a park's name, here a word in its name, or by its id, here
        // P1003.
        assertEquals("西单商业区停车楼", search(p, "停车楼"));
        assertEquals("南池子停车场", search(p, "P1003"));
        // A search with no match leaves the list empty, so search returns null, and shows the
        // not-found toast.
        search(p, "火星停车场");
        assertEquals("没有找到停车场", ShadowToast.getTextOfLatestToast());
        // Searched again so that the first row is P1003 before its detail link is tapped.
        search(p, "P1003");
        assertTrue(list(p, R.id.package_list_buy).getChildAt(0).findViewById(R.id.itemBuyParkPackage_moreInfo_txt).performClick());
        Intent toDetail = shadowOf(p).getNextStartedActivity();
        assertEquals(ParkingDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("P1003", toDetail.getStringExtra("pid"));

        // the detail page's buy links (one per car) record the purchases
        ParkingDetailActivity detail = Robolectric.buildActivity(ParkingDetailActivity.class, toDetail).setup().get();
        // The WebView does not render in the test, so the page at the URL it last loaded is
        // fetched directly and its HTML searched.
        String page = WebJobsTest.http(shadowOf((WebView) detail.findViewById(R.id.web_pwd_get)).getLastLoadedUrl(), null);
        // Captures each buy link's path and query, from "m=Park&a=buy" to the closing quote, so it
        // can be appended to the server base.
        Matcher buy = Pattern.compile("href=\"/\\?(m=Park&a=buy[^\"]*)\"").matcher(page);
        // Exactly two links are followed, one per car, as the block comment says. A missing second
        // link fails with the page text as the message.
        for (int i = 0; i < 2; i++) {
            assertTrue(page, buy.find());
            assertTrue(WebJobsTest.http(AddressEnum.Server.val + buy.group(1), null).contains("购买成功"));
        }

        // bought tab: a page per car, the dots and the plate label follow the page
        click(p, R.id.action_haveBuy_park_package);
        // The bought tab fills its pager after a load, so the test waits until an adapter is set
        // before reading it.
        final ViewPager pager = (ViewPager) p.findViewById(R.id.viewPager_packageList_fragmentHaveBuy);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // Two pages, one per car that bought a package.
        assertEquals(2, pager.getAdapter().getCount());
        // Page 0's list is laid out by hand, as in list, so its first row exists.
        ListView bought = (ListView) pager.getChildAt(0).findViewById(R.id.package_list_haveBuy);
        bought.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        bought.layout(0, 0, 480, 800);
        assertEquals("南池子停车场", rowText(bought, 0, R.id.itemHaveBuyParkPackage_parkName));
        // The package text puts the name and the price in yuan with two decimals in one field,
        // separated by two spaces.
        assertEquals("夜间包月  200.00元", rowText(bought, 0, R.id.itemHaveBuyParkPackage_parkPackage));
        // The plate label is the last child of the pager's parent.
        ViewGroup tab = (ViewGroup) pager.getParent();
        TextView plate = (TextView) tab.getChildAt(tab.getChildCount() - 1);
        ViewGroup dots = (ViewGroup) p.findViewById(R.id.viewGroup_fragmentHaveBuy);
        assertEquals("京A12345", plate.getText().toString());
        // On page 0 the first dot has the selected drawable.
        assertEquals(R.drawable.package_have_buy_radio_sel, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // Moving to page 1 changes the plate label to the second car and moves the selected
        // drawable.
        pager.setCurrentItem(1);
        waitFor(always());
        assertEquals("京B67890", plate.getText().toString());
        assertEquals(R.drawable.package_have_buy_radio, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // Page 1's selected dot is child 2 of the dot group, not child 1.
        assertEquals(R.drawable.package_have_buy_radio_sel, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        // back on the tab, the pager keeps its page, and the dot and the plate follow that page
        click(p, R.id.action_buy_park_package);
        click(p, R.id.action_haveBuy_park_package);
        final ViewPager again = (ViewPager) p.findViewById(R.id.viewPager_packageList_fragmentHaveBuy);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.getAdapter() != null;
            }
        });
        // The pager keeps page 1, and the label and dot follow the kept page, not page 0.
        assertEquals(1, again.getCurrentItem());
        tab = (ViewGroup) again.getParent();
        assertEquals("京B67890", ((TextView) tab.getChildAt(tab.getChildCount() - 1)).getText().toString());
        dots = (ViewGroup) p.findViewById(R.id.viewGroup_fragmentHaveBuy);
        assertEquals(R.drawable.package_have_buy_radio_sel, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());

        // map search closes the screen and the main menu with it
        click(p, R.id.action_buy_park_package);
        // Map search finishes the package screen with result code 102.
        click(p, R.id.action_mapSearch_framentBuyParkPackage);
        assertTrue(p.isFinishing());
        assertEquals(102, shadowOf(p).getResultCode());
        // Handing main that result for its original intent closes the sliding menu.
        shadowOf(main).receiveResult(toPackages, 102, null);
        assertFalse(main.getSlim().isMenu);
    }

    /**
     * Types the text, taps search and waits for the reply, then returns the first row's park name,
     * or null when the list is empty. Each search must replace the list's adapter, because that
     * change is the only signal it waits for.
     */
    private static String search(Activity p, String text) {
        ((EditText) p.findViewById(R.id.editTxt_search_framentBuyParkPackage)).setText(text);
        final ListView list = (ListView) p.findViewById(R.id.package_list_buy);
        // The adapter is compared by identity, so a reply counts only once a new adapter object is
        // set.
        final Object before = list.getAdapter();
        click(p, R.id.action_search_framentBuyParkPackage);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != before;
            }
        });
        // list lays the list out before the row is read, since rows exist only after layout.
        return list.getCount() == 0 ? null : rowText(list(p, R.id.package_list_buy), 0, R.id.itemBuyParkPackage_parkName_txt);
    }
}
