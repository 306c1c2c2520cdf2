/*
 * Robolectric tests that run MainActivity against the shared test backend reached through
 * TestHost. Each test stores a backend user locally through start(), builds the activity and waits
 * for the default house and voice group ids to load. It then taps tab radios and rows and checks
 * the shown fragment, web views, dialogs, badges and started intents. Records a test adds go
 * through insert(), which logs them in made so that reset() can delete them afterwards. The
 * backend is shared and not reseeded between tests, so expected counts are read from its current
 * records through houses() and count() instead of being fixed numbers.
 */
package com.ixsatia.community.ui.activity.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsatia.community.R;
import com.ixsatia.community.data.bean.Appointment;
import com.ixsatia.community.TestHost;
import com.ixsatia.community.data.Config;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.DefaultHouseBack;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.ui.activity.activity_homepage.otherweb.OtherWebActivity;
import com.ixsatia.community.ui.activity.activity_my.about.AboutActivity;
import com.ixsatia.community.ui.activity.activity_my.aboutopendoor.OpendoorActivity;
import com.ixsatia.community.ui.activity.activity_my.addappointment.AppointmentActivity;
import com.ixsatia.community.ui.activity.activity_my.addhouse.houselist.HouseListActivity;
import com.ixsatia.community.ui.activity.activity_my.pendingtask.PendingTaskActivity;
import com.ixsatia.community.ui.activity.activity_my.person.PersonManagerActivity;
import com.ixsatia.community.ui.activity.activity_my.userinfo.PersonSettingActivity;
import com.ixsatia.community.ui.activity.activity_opendoor.key.KeyActivity;
import com.ixsatia.community.ui.fragment.appointment_list.AppointmentListFragment;
import com.ixsatia.community.ui.fragment.community.CommunityFragment;
import com.ixsatia.community.ui.fragment.index.IndexFragment;
import com.ixsatia.community.ui.fragment.my.MyFragment;

import com.yzxtcp.UCSManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's start and its four tabs, as a stored user (u1001, in the seed master of c001-01-101 and c001-02-201). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit builds a new instance for each test, so this list only holds the running test's
     * records; the app's own writes during a test are not listed and are not deleted.
     */
    private final List<String> made = new ArrayList<>();   // "collection/id" records this test added to the backend
    private static final String NICK = "%E9%98%BF%E4%BC%9F";   // u1001's nickname 阿伟, URL-encoded (UTF-8)

    /**
     * Calls TestHost.backend() once for the class, ahead of every test, so its setup happens
     * before the first MainActivity is built.
     */
    @BeforeClass
    public static void backend() {
        TestHost.backend();
    }

    @After
    public void reset() throws Exception {
        JPushInterface.setAlias(TestHost.app(), "", null);
        // The scheduler is a static field of MainPresenter, so it outlives the activity; shutting
        // it down here keeps one test's pending check from running during the next test.
        Field f = MainPresenter.class.getDeclaredField("scheduler");   // the presenter's 40 s VoIP login check
        f.setAccessible(true);
        ((ScheduledExecutorService) f.get(null)).shutdownNow();
        UCSManager.disconnect();
        // Resets the static token so the next test does not start with this run's value.
        Config.token = "";
        // Puts the newest version back to 1, because secondRun… raises it to 2 and the other tests
        // expect no update prompt.
        TestHost.backend().setNewestVersion(1, "1.0", "首个版本");
        // Each entry is a collection/id path, which the backend's generic REST route deletes by
        // _id.
        for (String r : made) TestHost.http("DELETE", r, null);
    }

    /** Stores the backend's user as LoginPresenter does (user + its houses), then opens MainActivity as login does. */
    private static MainActivity start(String userJson, String... houses) throws Exception {
        // Clears the statics the wait below polls; otherwise a previous test's values would
        // satisfy that wait before this run has loaded anything.
        DefaultHouseBack.defaultHouseId = DefaultHouseBack.defaultCommunityName = null;
        // Grants storage, camera and audio on the shadow application, so permission checks during
        // setup see them as already granted.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Parses with the app's own Gson so that field names map exactly as they do when the app
        // reads a user.
        User u = DataManager.getInstance().getGson().fromJson(userJson, User.class);
        // The backend's record() returns the stored user without a houses list, so the ids are set
        // here; the ArrayList copy keeps the list resizable, which Arrays.asList alone is not.
        u.setHouses(new ArrayList<>(Arrays.asList(houses)));
        DataManager.getInstance().setLocalUser(u);
        // setup() drives the activity through create, start and resume before returning it.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait is skipped for a user with no houses: the backend answers defaultHouse with 404
        // then, so the community name is never set and the wait would time out.
        assertTrue(houses.length == 0 || TestHost.waitFor(() -> DefaultHouseBack.defaultCommunityName != null
                && DataManager.getInstance().getGroupIdList() != null, 10000));
        return a;
    }

    private static MainActivity start() throws Exception {
        // u1001 with the houses it has on the backend right now, not a fixed list.
        return start(TestHost.backend().record("user", "u1001"), houses());
    }

    /** The houses u1001 belongs to on the backend now (other tests may change them). */
    private static String[] houses() {
        // Scans every house record and keeps the _id of each house whose members array has an
        // entry with _id u1001.
        List<String> l = new ArrayList<>();
        // Houses without a members key are skipped, because getAsJsonArray on an absent key gives
        // null and the inner loop would throw.
        for (JsonElement h : JsonParser.parseString(TestHost.backend().records("house")).getAsJsonArray())
            if (h.getAsJsonObject().has("members"))
                for (JsonElement m : h.getAsJsonObject().getAsJsonArray("members"))
                    if ("u1001".equals(m.getAsJsonObject().get("_id").getAsString())) l.add(h.getAsJsonObject().get("_id").getAsString());
        return l.toArray(new String[0]);
    }

    /**
     * Adds a record directly to the backend and logs it in made for reset().
     */
    private String insert(String collection, String json) {
        String id = TestHost.backend().insert(collection, json);
        made.add(collection + "/" + id);
        return id;
    }

    /** u1002 applies to join one of u1001's houses. */
    private void apply() {
        // Targets the first of u1001's houses, so it throws if u1001 belongs to none; applyType
        // member makes the record count for count() and for the pending badge.
        insert("houseApply", "{\"userId\":\"u1002\",\"houseId\":\"" + houses()[0] + "\",\"username\":\"娜娜\",\"mobile\":\"13800000002\","
                + "\"housename\":\"一户\",\"applyType\":\"member\",\"create\":\"2026-12-01T08:00:00.000Z\"}");
    }

    private void appoint(String user, String house, String name, String time, String code) {
        // Inserted directly rather than POSTed, so the given code is kept instead of a generated
        // one and house membership is not checked, which lets a u1002 appointment for another
        // community exist.
        insert("appointment", String.format("{\"userId\":\"%s\",\"houseId\":\"%s\",\"shortname\":\"%s\",\"time\":\"%s\",\"code\":\"%s\"}",
                user, house, name, time, code));
    }

    /** Backend records of a collection whose field has one of the values. */
    private static int count(String collection, String field, String... values) {
        int n = 0;
        // Counts records whose field holds one of the values; records lacking the field are
        // skipped.
        for (JsonElement e : JsonParser.parseString(TestHost.backend().records(collection)).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            // A record with an applyType counts only when it is member, so a houseApply of any
            // other type is left out; records without applyType, such as appointments, are not
            // filtered.
            if (o.has(field) && Arrays.asList(values).contains(o.get(field).getAsString())
                    && (!o.has("applyType") || "member".equals(o.get("applyType").getAsString()))) n++;
        }
        return n;
    }

    /**
     * Clicks, then idles so that work posted by the click has run before the caller checks
     * anything.
     */
    private static void tap(Activity a, int id) throws InterruptedException {
        TestHost.click(a.findViewById(id));
        TestHost.idle();
    }

    /**
     * Returns whatever fragment now sits in fg_context, read through the framework
     * FragmentManager.
     */
    private static Object tab(Activity a, int radio) throws InterruptedException {
        tap(a, radio);
        return a.getFragmentManager().findFragmentById(R.id.fg_context);
    }

    private static void network(NetworkInfo info) {
        // Passing null leaves the shadow ConnectivityManager with no active network.
        shadowOf((ConnectivityManager) TestHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk the started
        // activities in order and give null once none are left.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void mainStartsWithShortcutOfferDefaultHouseVoiceGroupsAndBackTwice() throws Exception {
        // Set here as well as in reset(), because the first test to run has had no reset before
        // it.
        TestHost.backend().setNewestVersion(1, "1.0", "首个版本");
        MainActivity a = start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());   // the shortcut offer, no update prompt
        SweetAlertDialog offer = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否创建快捷方式？", offer.getTitleText());
        // Confirming the offer should send the launcher's install-shortcut broadcast, which the
        // next lines look for.
        offer.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        TestHost.idle();
        Intent shortcut = shadowOf(TestHost.app()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals("com.ixsatia.community.ui.activity.activity_opendoor.shortcut.ShortCutActivity",
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        // The default house must be one of u1001's houses; which one depends on the backend's
        // current state.
        assertTrue(Arrays.asList(houses()).contains(DefaultHouseBack.defaultHouseId));
        assertEquals("阳光花园", DefaultHouseBack.defaultCommunityName);
        assertEquals(Arrays.asList("vg_c001_01", "vg_c001_02"), DataManager.getInstance().getGroupIdList());
        assertTrue(a.getFragmentManager().findFragmentById(R.id.fg_context) instanceof IndexFragment);
        // Whether the badge shows depends on member applications left on the backend for u1001's
        // houses, so the expected visibility is computed instead of fixed.
        boolean pending = count("houseApply", "houseId", houses()) > 0;
        assertTrue(TestHost.waitFor(() -> a.findViewById(R.id.news_iv).getVisibility() == (pending ? View.VISIBLE : View.GONE), 10000));

        // The first back only warns with a toast and keeps the activity; a second back straight
        // after it finishes.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void secondRunNoOfferNewerVersionPromptsBadgeFollowsApplicationsSlowBackStays() throws Exception {
        // A first run that is finished at once, so the start below is a second run.
        start().finish();
        Field f = MainPresenter.class.getDeclaredField("scheduler");
        f.setAccessible(true);
        // Keeps the first run's scheduler so the check below can see that the second start shut it
        // down.
        ScheduledExecutorService firstCheck = (ScheduledExecutorService) f.get(null);
        // Forgets the first run's dialogs so the count below only covers the second run.
        ShadowDialog.reset();
        // A newer version code than the first run had, so the second start should prompt for an
        // update.
        TestHost.backend().setNewestVersion(2, "2.0", "新功能");
        apply();
        MainActivity a = start();
        assertTrue("one login check runs: the first run's is stopped", firstCheck.isShutdown());
        assertTrue(TestHost.waitFor(() -> a.findViewById(R.id.news_iv).getVisibility() == View.VISIBLE, 10000));
        assertTrue(TestHost.waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty(), 10000));
        assertEquals(1, ShadowDialog.getShownDialogs().size());   // only the update prompt: the offer was made on the first run
        assertEquals("发现新版本 2.0", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());

        a.onBackPressed();
        Thread.sleep(2100);   // the second back comes too late: the first one counts again
        a.onBackPressed();
        assertFalse(a.isFinishing());
    }

    @Test
    public void homeTabLoadsPortalGridCarouselAndLinks() throws Exception {
        MainActivity a = start();
        WebView wv = a.findViewById(R.id.wv_index);
        // The home web view opens the passport page with the URL-encoded nickname appended.
        assertEquals("http://www.community-portal.example/mobile/passport/myadd?nickname=" + NICK, shadowOf(wv).getLastLoadedUrl());
        RecyclerView grid = a.findViewById(R.id.homepage_middle_rv);
        // 13 grid items; position 12 is the last one and position 2 opens the in-app web screen
        // with a url extra.
        assertEquals(13, grid.getAdapter().getItemCount());
        assertEquals("兔狗外卖", ((TextView) grid.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.middle_item_tv)).getText());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent web = next(a);
        assertEquals(OtherWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://s.eyshang.com", web.getStringExtra("url"));
        // Builds OtherWebActivity from the captured intent to check that it loads the passed url.
        Activity other = Robolectric.buildActivity(OtherWebActivity.class, web).setup().get();
        assertEquals("http://s.eyshang.com", shadowOf((WebView) other.findViewById(R.id.wv_other_web)).getLastLoadedUrl());

        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(TestHost.waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null, 10000));   // the first page's picture
        // One page per 3000 ms: after 3000 ms the pager is on page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, pager.getCurrentItem());
        // 9000 ms more is three steps, 1 to 2 to 3 and then back to 0, since there are four pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(0, pager.getCurrentItem());   // four images: it wraps round

        // true means the client handled the link itself: a portal link is reloaded with account,
        // password and nickname added, after ? when it has no query.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.community-portal.example/mobile/index/index.html"));
        assertEquals("http://www.community-portal.example/mobile/index/index.html?account=13800000001&password=123456&nickname=" + NICK,
                shadowOf(wv).getLastLoadedUrl());
        // A link that already has a query gets the same parameters joined with & instead.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.community-portal.example/mobile/news.html?id=7");
        assertEquals("http://www.community-portal.example/mobile/news.html?id=7&account=13800000001&password=123456&nickname=" + NICK,
                shadowOf(wv).getLastLoadedUrl());
        // A link to another host is loaded exactly as given, without login parameters.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://m.hiweixiu.com/a");
        assertEquals("https://m.hiweixiu.com/a", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void communityTabLoadsPortalAndReloadsOnSecondTap() throws Exception {
        MainActivity a = start();
        assertTrue(tab(a, R.id.rb_community) instanceof CommunityFragment);
        WebView wv = a.findViewById(R.id.wv_community);
        String index = "http://www.community-portal.example/mobile/community/index.html";
        assertEquals(index, shadowOf(wv).getLastLoadedUrl());
        // The community web view adds the same login parameters to portal links as the home tab
        // does.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.community-portal.example/mobile/news.html");
        assertEquals("http://www.community-portal.example/mobile/news.html?account=13800000001&password=123456&nickname=" + NICK,
                shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.community-portal.example/mobile/news.html?id=7");
        assertEquals("http://www.community-portal.example/mobile/news.html?id=7&account=13800000001&password=123456&nickname=" + NICK,
                shadowOf(wv).getLastLoadedUrl());
        // Tapping the tab that is already shown reloads the community index page.
        tab(a, R.id.rb_community);
        assertEquals(index, shadowOf(wv).getLastLoadedUrl());

        tab(a, R.id.rb_index);                              // back home: the carousel turns one page per 3 s, not one per visit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void recreatedMainScreenRestoresItsTab() throws Exception {
        // Uses TestHost.login instead of start(), since this test builds the activity through a
        // controller it can recreate.
        TestHost.login("u1001", houses());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.recreate();                                       // as after a configuration change or a process restore
        assertTrue(c.get().getFragmentManager().findFragmentById(R.id.fg_context) instanceof IndexFragment);
        assertTrue(tab(c.get(), R.id.rb_community) instanceof CommunityFragment);
        // A second recreate keeps the community tab selected instead of returning to home.
        c.recreate();
        assertTrue(c.get().getFragmentManager().findFragmentById(R.id.fg_context) instanceof CommunityFragment);
    }

    @Test
    public void appointmentTabListsAndReloadsOnResultOk() throws Exception {
        // Two appointments for u1001 and one for u1002, which must not be listed.
        appoint("u1001", "c001-01-101", "阳光花园1栋101", "2026-12-20", "123456");
        appoint("u1001", "c001-02-201", "阳光花园2栋201", "2026-12-21", "654321");
        appoint("u1002", "c002-01-301", "翠苑小区A座301", "2026-12-21", "246810");
        MainActivity a = start();
        assertTrue(tab(a, R.id.rb_order) instanceof AppointmentListFragment);
        ListView lv = a.findViewById(R.id.lv_appointment);
        // Counted from the backend so that leftover u1001 appointments from earlier runs are
        // included.
        int mine = count("appointment", "userId", "u1001");
        assertTrue(TestHost.waitFor(() -> lv.getAdapter().getCount() == mine, 10000));
        StringBuilder listed = new StringBuilder();   // rows of earlier tests' appointments may push these off the screen
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Appointment p = (Appointment) lv.getAdapter().getItem(i);
            listed.append(p.getShortname()).append(' ').append(p.getTime()).append(' ').append(p.getCode()).append('\n');
        }
        // The message argument prints the whole list when the assertion fails.
        assertTrue(listed.toString(), listed.toString().contains("阳光花园2栋201 2026-12-21 654321"));

        // Both buttons start their screens for a result, with separate request codes, so that
        // either result can trigger a reload.
        tap(a, R.id.rl_add_appointment);
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AppointmentActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_APPOINTMENT, add.requestCode);
        tap(a, R.id.rl_key);
        ShadowActivity.IntentForResult key = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(KeyActivity.class.getName(), key.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_APPOINTMENT_KEY, key.requestCode);

        // Added before the results arrive, so a reload shows mine + 1 rows.
        appoint("u1001", "c001-01-101", "阳光花园1栋101", "2026-12-22", "777777");
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        // The condition is never true, so this only waits 500 ms, giving a wrong reload time to
        // show before the count is checked.
        TestHost.waitFor(() -> false, 500);
        assertEquals(mine, lv.getAdapter().getCount());   // a cancelled screen changes nothing
        // RESULT_OK reloads the list even on the key screen's request code: the reload follows the
        // result code, not which screen answered.
        shadowOf(a).receiveResult(key.intent, Activity.RESULT_OK, null);
        assertTrue(TestHost.waitFor(() -> lv.getAdapter().getCount() == mine + 1, 10000));
    }

    @Test
    public void myTabShowsProfileAndRowsOpenTheirScreens() throws Exception {
        apply();
        // A connected Wi-Fi network as the active network, which the net row reports.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        MainActivity a = start();
        assertTrue(tab(a, R.id.rb_my) instanceof MyFragment);
        assertEquals("阿伟", ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(R.drawable.image_protrait_man, shadowOf(((ImageView) a.findViewById(R.id.iv_header)).getDrawable()).getCreatedFromResId());
        assertEquals("网络类型：wifi", ((TextView) a.findViewById(R.id.tv_net)).getText().toString());
        assertEquals("我的小区：阳光花园", ((TextView) a.findViewById(R.id.tv_mycell)).getText().toString());
        TextView waiting = a.findViewById(R.id.tv_waiting_number);
        String n = String.valueOf(count("houseApply", "houseId", houses()));
        // The waiting number must equal the member applications counted for u1001's houses, and
        // the apply() above makes that at least one.
        assertTrue(TestHost.waitFor(() -> waiting.isShown() && waiting.getText().toString().equals(n), 10000));

        // rows[k] must open screens[k]; the two arrays are read in step.
        int[] rows = {R.id.rl_header, R.id.rl_house_manager, R.id.rl_person_manager, R.id.rl_open_door, R.id.rl_about};
        Class<?>[] screens = {PersonSettingActivity.class, HouseListActivity.class, PersonManagerActivity.class,
                OpendoorActivity.class, AboutActivity.class};
        for (int k = 0; k < rows.length; k++) {
            tap(a, rows[k]);
            assertEquals(screens[k].getName(), next(a).getComponent().getClassName());
        }
        tap(a, R.id.rl_waiting_task);
        // The pending-task screen opens only after a delay, so the looper is advanced 1000 ms
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent pendingTask = next(a);
        assertEquals(PendingTaskActivity.class.getName(), pendingTask.getComponent().getClassName());
        // The started screen gets one HouseApply entry per counted application.
        assertEquals(Integer.parseInt(n), pendingTask.getParcelableArrayListExtra("HouseApply").size());
        // Tapping again and leaving the tab within the delay shows that the delayed start is
        // dropped once the tab is gone.
        tap(a, R.id.rl_waiting_task);
        tab(a, R.id.rb_index);                              // left within the second: the tab is gone, nothing opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(null, next(a));
    }

    @Test
    public void myTabForUserWithoutNicknameOrHouses() throws Exception {
        // A user with an empty nickname, sex false and no house membership, which the My tab must
        // show with its fallback texts.
        String id = insert("user", "{\"mobile\":\"13800000077\",\"nickname\":\"\",\"sex\":false}");
        // No active network, shown as the no-network text.
        network(null);
        // No house ids are given, so start() skips its wait for a default house.
        MainActivity a = start(TestHost.backend().record("user", id));
        tab(a, R.id.rb_my);
        assertEquals("网络类型：无网路", ((TextView) a.findViewById(R.id.tv_net)).getText().toString());
        assertEquals("昵称未设置", ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(R.drawable.image_protrait_woman, shadowOf(((ImageView) a.findViewById(R.id.iv_header)).getDrawable()).getCreatedFromResId());
        assertEquals("我的小区：小区未设置", ((TextView) a.findViewById(R.id.tv_mycell)).getText().toString());
        assertTrue(TestHost.waitFor(() -> DataManager.getInstance().getLocalUser().getHouses() != null, 10000));
        // The condition is never true, so this is a plain 500 ms wait before checking that no
        // badge or number appeared.
        TestHost.waitFor(() -> false, 500);
        assertFalse(a.findViewById(R.id.tv_waiting_number).isShown());
        assertEquals(View.GONE, a.findViewById(R.id.news_iv).getVisibility());
        assertTrue(tab(a, R.id.rb_index) instanceof IndexFragment);   // back to the home tab: the fragment is replaced again
    }
}
