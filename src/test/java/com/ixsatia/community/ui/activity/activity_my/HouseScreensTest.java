/*
 * Drives the house screens against the local backend: the house list, adding a house, pending
 * applications, pushes and house members. Each test seeds records over HTTP or through
 * backend.insert, logs in by storing the user in DataManager, then builds activities and acts on
 * them by clicks, touch events or listeners read by reflection. Results are awaited by polling for
 * up to 10 s, either in the views or in backend records. backend.failPaths makes matching requests
 * fail so the error messages can be checked, and each such block clears it in a finally. restore
 * puts the shared backend back after every test, so later tests start from the seed.
 */
package com.ixsatia.community.ui.activity.activity_my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixsatia.community.R;
import com.ixsatia.community.TestHost;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.Community;
import com.ixsatia.community.data.bean.House;
import com.ixsatia.community.data.bean.HouseApply;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.ui.activity.activity_my.addhouse.AddHouseActivity;
import com.ixsatia.community.ui.activity.activity_my.addhouse.building.ChooseBuildingActivity;
import com.ixsatia.community.ui.activity.activity_my.addhouse.community.ChooseCommunityActivity;
import com.ixsatia.community.ui.activity.activity_my.addhouse.houselist.HouseListActivity;
import com.ixsatia.community.ui.activity.activity_my.applyhouse.ApplyHouse;
import com.ixsatia.community.ui.activity.activity_my.pendingtask.PendingTaskActivity;
import com.ixsatia.community.ui.activity.activity_my.person.ExpandableListViewAdapter;
import com.ixsatia.community.ui.activity.activity_my.person.PersonManagerActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

import static com.ixsatia.community.TestHost.click;
import static com.ixsatia.community.TestHost.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** House list, adding a house, pending applications, push, house members. Seed: u1001 masters H101 and H201, u1002 H301. */
@RunWith(RobolectricTestRunner.class)
public class HouseScreensTest {
    /**
     * The three seeded house ids; the first two belong to u1001's community, the last to u1002's.
     */
    private static final String H101 = "c001-01-101", H201 = "c001-02-201", H301 = "c002-01-301";
    private static BackendServer backend;

    @BeforeClass
    public static void up() {
        backend = TestHost.backend();
    }

    /** Stores the user as LoginPresenter does; the alias on this test's app (JPushManager's x.app() stays the first test's). */
    private static void login(String mobile) throws Exception {
        // Takes the first user matching the mobile filter; with no match the array index throws
        // and the test fails at login.
        User u = new Gson().fromJson(http("GET", "user?filter[mobile]=" + mobile, null), User[].class)[0];
        DataManager.getInstance().setCurrentUserMobile(mobile);
        DataManager.getInstance().setLocalUser(u);
        // The alias is the user id, so pushes the backend addresses to that id reach this app.
        JPushInterface.setAlias(TestHost.app(), u.get_id(), null);
    }

    @After
    public void restore() throws Exception {
        JPushInterface.setAlias(TestHost.app(), "", null);
        DataManager.getInstance().clearLocalCache();
        // Removes u1002 from both of u1001's houses (add=false), undoing membership that tests add
        // or approve.
        for (String h : new String[]{H101, H201}) member(h, "u1002", false);
        // House list test changes H101's password to 4321; this puts the seeded value back.
        http("PUT", "house/" + H101 + "/password", "housePass=1234");
        // Deletes every application, whichever test or screen created it.
        for (HouseApply a : applies()) http("DELETE", "houseApply/" + a.get_id(), null);
        // Reads both users' push queues so pushes this test queued are collected here.
        for (String c : new String[]{"u1001", "u1002"}) http("GET", "push/poll?alias=" + c, null);
    }

    // ---- house list

    @Test
    public void houseListShowsSetsDefaultChangesPasswordAndLeaves() throws Exception {
        // With membership in H101, u1002's list holds H101 as a member and H301 as master, in that
        // order.
        member(H101, "u1002", true);
        login("13800000002");
        HouseListActivity a = Robolectric.buildActivity(HouseListActivity.class).setup().get();
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_house)).getRefreshableView();
        assertTrue(waitFor(() -> ids(data(lv)).equals("[" + H101 + ", " + H301 + "]")));
        assertEquals(2, DataManager.getInstance().getHouseFromLocal().size());

        // Row 1 is H301; its default control makes it the stored default house and shows the
        // default marker.
        row(lv, 1).findViewById(R.id.tv_default).performClick();
        assertEquals(H301, DataManager.getInstance().getDefaultHouse().get_id());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_is_default).getVisibility());

        // Touch events rather than performClick, so a touch listener on the view also sees the
        // gesture.
        tap(row(lv, 0).findViewById(R.id.hsv_house));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText et = d.findViewById(R.id.et_dialog_change_house);
        // Two digits with spaces around them are refused with a toast, and the dialog stays for
        // the next entry.
        et.setText(" 12 ");
        d.findViewById(R.id.btn_dialog_change_house_enter).performClick();
        assertEquals("请输入完整密码", ShadowToast.getTextOfLatestToast());
        et.setText("4321");
        d.findViewById(R.id.btn_dialog_change_house_enter).performClick();
        assertTrue(waitFor(() -> "修改固定密码成功!".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(backend.record("house", H101).contains("\"housePass\":\"4321\""));

        PullToRefreshListView p = a.findViewById(R.id.lv_house);
        try {
            // Requests whose path matches fail until failPaths(null) in the finally block.
            backend.failPaths("/house"); // the user's houses cannot be read: the pull ends with a message
            pull(p);
            assertTrue(waitFor(() -> !p.isRefreshing() && "网络连接失败！".equals(ShadowToast.getTextOfLatestToast())));
            backend.failPaths("voiceCheck/group"); // the door-unit group lookup fails: the house stays, the failure shows
            // Row 0 is H101, which u1002 only belongs to; its removal needs the door-unit group
            // lookup, so with that failing the list keeps both houses.
            row(lv, 0).findViewById(R.id.tv_delete).performClick();
            confirm();
            assertTrue(waitFor(() -> dialogText().contains("服务暂不可用")));
            assertEquals(2, data(lv).getCount());
        } finally {
            backend.failPaths(null);
        }
        // With the backend restored the same removal succeeds: H101 leaves the list and u1002 the
        // house record.
        row(lv, 0).findViewById(R.id.tv_delete).performClick();
        confirm();
        assertTrue(waitFor(() -> ids(data(lv)).equals("[" + H301 + "]")));
        assertFalse(backend.record("house", H101).contains("u1002"));

        row(lv, 0).findViewById(R.id.tv_delete).performClick(); // u1002 masters 301
        confirm();
        assertTrue(waitFor(() -> dialogText().contains("户主不可删除房屋！")));
        assertTrue(backend.record("house", H301).contains("u1002"));
    }

    // ---- adding a house

    @Test
    public void addHouseAppliesOnceToTheMaster() throws Exception {
        login("13800000002");
        AddHouseActivity a = Robolectric.buildActivity(AddHouseActivity.class).setup().get();
        // Opening the house picker before a community is chosen only shows a toast.
        click(a.findViewById(R.id.rl_house));
        assertEquals("请先选择社区", ShadowToast.getTextOfLatestToast());
        View apply = a.findViewById(R.id.btn_apply_house);

        choose(a, 1, 0, 0); // 翠苑小区 A座 301: u1002's own house
        click(apply);
        assertTrue(waitFor(() -> dialogText().contains("您已经是该房下成员！")));

        choose(a, 0, 0, 0); // 阳光花园 1栋 101, master u1001
        click(apply);
        assertTrue(waitFor(() -> dialogText().contains("发送申请成功！")));
        // Exactly one push reached master u1001, naming the action, H101 and the applicant.
        List<String> pushes = backend.pendingPushes("u1001");
        assertEquals(1, pushes.size());
        assertTrue(pushes.get(0), pushes.get(0).contains("cmd_apply_house") && pushes.get(0).contains(H101) && pushes.get(0).contains("u1002"));
        HouseApply[] applies = applies();
        assertEquals(1, applies.length);
        assertEquals("u1002 " + H101 + " 阳光花园1栋101", applies[0].getUserId() + " " + applies[0].getHouseId() + " " + applies[0].getHousename());

        // Applying again for the same house is refused, and the count of stored applications stays
        // at one.
        click(apply);
        assertTrue(waitFor(() -> dialogText().contains("你已经申请过该房屋")));
        assertEquals(1, applies().length);

        backend.failPaths("houseApply"); // the application cannot be posted: the failure shows
        try {
            click(apply);
            assertTrue(waitFor(() -> dialogText().contains("服务暂不可用")));
        } finally {
            backend.failPaths(null);
        }
    }

    @Test
    public void communitySearchPagesToTheEnd() throws Exception {
        login("13800000002");
        List<String> ids = new ArrayList<>();
        // Eleven communities share a name prefix, so the search fills a first page of 10 and a
        // second page with the one left.
        for (int i = 0; i < 11; i++) ids.add(backend.insert("community", "{\"name\":\"测试社区" + i + "\"}"));
        try {
            ChooseCommunityActivity c = Robolectric.buildActivity(ChooseCommunityActivity.class).setup().get();
            PullToRefreshListView p = c.findViewById(R.id.lv_community);
            ListView lv = p.getRefreshableView();
            ((EditText) c.findViewById(R.id.et_search)).setText("测试");
            assertTrue(waitFor(() -> data(lv).getCount() == 10 && ((Community) data(lv).getItem(0)).getName().equals("测试社区0")));
            // The pull-up listener is read from the list and called directly, as a pull-up gesture
            // would.
            PullToRefreshBase.OnRefreshListener2<ListView> l = pullListener(p);
            l.onPullUpToRefresh(p);
            assertTrue(waitFor(() -> data(lv).getCount() == 11));
            // A third load finds nothing more and reports it with a toast instead of adding rows.
            l.onPullUpToRefresh(p);
            assertEquals("数据已全部加载", ShadowToast.getTextOfLatestToast());
            ((EditText) c.findViewById(R.id.et_search)).setText("翠苑");
            assertTrue(waitFor(() -> data(lv).getCount() == 1));
            backend.failPaths("community"); // the list cannot be loaded: the pull ends with a message
            pull(p);
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("加载社区失败！") && !p.isRefreshing()));
        } finally {
            backend.failPaths(null);
            // Removes the inserted communities even when an assertion failed, so other tests see
            // the seeded list.
            for (String id : ids) http("DELETE", "community/" + id, null);
        }
    }

    // ---- pending applications

    @Test
    public void pendingTaskApprovesOneAndRejectsAnother() throws Exception {
        apply("u1002", H101);
        apply("u1002", H201);
        apply("u1001", H301); // to u1002's house: not listed
        login("13800000001");
        Intent i = new Intent(TestHost.app(), PendingTaskActivity.class);
        // An empty list extra starts the screen with no rows; onRefresh then loads the
        // applications from the backend.
        i.putParcelableArrayListExtra("HouseApply", new ArrayList<HouseApply>());
        PendingTaskActivity a = Robolectric.buildActivity(PendingTaskActivity.class, i).setup().get();
        a.onRefresh();
        RecyclerView rv = a.findViewById(R.id.apply_house_rv);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2));
        // Approving the first row removes it; refusing the remaining one empties the list.
        click(item(rv, 0).findViewById(R.id.agree_btn));
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        click(item(rv, 0).findViewById(R.id.refuse_btn));
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 0));

        // Only u1001's application to H301 is left, since u1001's screen lists only applications
        // to u1001's houses.
        assertEquals(1, applies().length);
        assertTrue(backend.record("house", H101).contains("u1002"));
        assertFalse(backend.record("house", H201).contains("u1002"));
        // Backslashes are stripped so the escaped quotes of the nested data match the pattern; the
        // pattern asks for the true result before the false one.
        String pushes = backend.pendingPushes("u1002").toString().replace("\\", "");
        assertTrue(pushes, pushes.matches("\\[\\{\"action\":\"cmd_apply_house_result\".*\"result\":\"true\".*, .*\"result\":\"false\".*"));
    }

    @Test
    public void pendingTaskFailuresEndProgressAndRefresh() throws Exception {
        apply("u1002", H101);
        apply("u1002", H201);
        login("13800000001");
        Intent i = new Intent(TestHost.app(), PendingTaskActivity.class);
        i.putParcelableArrayListExtra("HouseApply", new ArrayList<HouseApply>());
        PendingTaskActivity a = Robolectric.buildActivity(PendingTaskActivity.class, i).setup().get();
        SwipeRefreshLayout srl = a.findViewById(R.id.layout_swipe_refresh);
        RecyclerView rv = a.findViewById(R.id.apply_house_rv);
        a.onRefresh();
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2));
        try {
            backend.failPaths("push/member"); // agreeing fails: the progress closes
            click(item(rv, 0).findViewById(R.id.agree_btn));
            assertTrue(waitFor(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast())));
            // The progress dialog opened by the agree click is closed again after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            backend.failPaths("user"); // a refusal, then a pull whose user lookup fails
            click(item(rv, 1).findViewById(R.id.refuse_btn));
            srl.setRefreshing(true);
            a.onRefresh();
            assertEquals(0, rows(rv)); // the emptied list shows no rows
            // The refusal succeeds (one application left) while the refresh fails on the user
            // lookup and still ends its spinner.
            assertTrue(waitFor(() -> applies().length == 1 && !srl.isRefreshing()));
            TestHost.waitFor(() -> false, 300); // the refusal's answer reaches the emptied list

            backend.failPaths("houseApply"); // a pull whose applications cannot be read
            srl.setRefreshing(true);
            a.onRefresh();
            assertTrue(waitFor(() -> "获取房屋申请失败".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(srl.isRefreshing());
        } finally {
            backend.failPaths(null);
        }
    }

    // ---- push

    @Test
    public void pushOpensApplyHouseForMasterAndResultForApplicant() throws Exception {
        apply("u1002", H101);
        // The push data is JSON text; it is URL-encoded into the form body sent to the master push
        // endpoint.
        String data = "{\"shortname\":\"阳光花园1栋101\",\"fromUserId\":\"u1002\",\"fromUserName\":\"李娜\",\"houseId\":\"" + H101 + "\"}";
        // A message push arriving before anyone is logged in must not open a screen.
        Intent msg = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(TestHost.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"action\":\"cmd_apply_house\",\"data\":\"{}\"}");
        TestHost.app().sendBroadcast(msg); // nobody logged in: nothing opens
        TestHost.idle();
        assertEquals(null, shadowOf(TestHost.app()).getNextStartedActivity());
        login("13800000001");
        http("POST", "house/push/master", "masterId=u1001&data=" + URLEncoder.encode(data, "UTF-8"));
        Activity ah = pushedScreen();
        // The dialog shows the applicant's name taken from fromUserName in the data.
        assertEquals("李娜", dialogView(R.id.tv_name));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Allowing deletes the application, adds u1002 to H101 and finishes the screen.
        assertTrue(waitFor(() -> applies().length == 0));
        assertTrue(backend.record("house", H101).contains("u1002"));
        assertTrue(ah.isFinishing());

        apply("u1002", H201);
        // Same data with the house id swapped to H201, for the refusal path.
        http("POST", "house/push/master", "masterId=u1001&data=" + URLEncoder.encode(data.replace(H101, H201), "UTF-8"));
        pushedScreen();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> applies().length == 0));
        assertFalse(backend.record("house", H201).contains("u1002"));

        login("13800000002"); // the applicant sees both results
        pushedScreen();
        String r = dialogView(R.id.tv_house_name);
        Activity last = pushedScreen();
        // The two results may arrive in either order; the replace folds the reversed pair into the
        // expected one, so either order gives the same string.
        assertEquals("允许拒绝", (r + dialogView(R.id.tv_house_name)).replace("拒绝允许", "允许拒绝"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确认
        assertTrue(last.isFinishing());
    }

    // ---- house members

    @Test
    public void masterRemovesMember() throws Exception {
        member(H101, "u1002", true);
        login("13800000002");
        PersonManagerActivity m = Robolectric.buildActivity(PersonManagerActivity.class).setup().get();
        ExpandableListView elv = m.findViewById(R.id.elv_house_member);
        assertTrue(waitFor(() -> elv.getExpandableListAdapter().getGroupCount() == 2));
        assertEquals(View.GONE, child(elv, 0, 1).findViewById(R.id.tv_delete).getVisibility()); // not the master

        login("13800000001");
        PersonManagerActivity a = Robolectric.buildActivity(PersonManagerActivity.class).setup().get();
        ExpandableListView lv = a.findViewById(R.id.elv_house_member);
        assertTrue(waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 2
                && lv.getExpandableListAdapter().getChildrenCount(0) == 2));
        // Child 0 is the master's own row, which has no delete control.
        assertEquals(View.GONE, child(lv, 0, 0).findViewById(R.id.tv_delete).getVisibility());
        View del = child(lv, 0, 1).findViewById(R.id.tv_delete);
        assertEquals(View.VISIBLE, del.getVisibility());
        backend.failPaths("voiceCheck/user"); // the voice user lookup fails: the member stays, the failure shows
        try {
            del.performClick();
            confirm();
            assertTrue(waitFor(() -> dialogText().contains("服务暂不可用")));
            assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(0));
        } finally {
            backend.failPaths(null);
        }
        del.performClick();
        confirm();
        assertTrue(waitFor(() -> dialogText().contains("移除人员成功！")));
        assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));
        // The successful removal drops u1002 from H101 both in the list and in the backend record.
        assertFalse(backend.record("house", H101).contains("u1002"));
    }

    // ---- helpers

    /** Community, building, house chosen on the two picker screens, their results handed back. */
    private static void choose(AddHouseActivity a, int community, int building, int house) throws Exception {
        click(a.findViewById(R.id.rl_community));
        // The picker is opened for a result; its intent and request code are taken so the screen
        // can be built and its answer handed back.
        ShadowActivity.IntentForResult ci = shadowOf(a).getNextStartedActivityForResult();
        Activity c = Robolectric.buildActivity(ChooseCommunityActivity.class, ci.intent).setup().get();
        ListView cl = ((PullToRefreshListView) c.findViewById(R.id.lv_community)).getRefreshableView();
        assertTrue(waitFor(() -> data(cl).getCount() > 1));
        // Position 0 of the community ListView holds the list's header, so data index community
        // sits at position community + 1.
        pick(cl, community + 1);
        // The two activities are built separately, so the picker's result code and intent are
        // delivered to the add screen by hand.
        shadowOf(a).callOnActivityResult(ci.requestCode, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());

        click(a.findViewById(R.id.rl_house));
        ShadowActivity.IntentForResult bi = shadowOf(a).getNextStartedActivityForResult();
        Activity b = Robolectric.buildActivity(ChooseBuildingActivity.class, bi.intent).setup().get();
        ListView bl = b.findViewById(R.id.lv_building);
        assertTrue(waitFor(() -> bl.getAdapter().getCount() > 0));
        // The same list shows buildings first and then that building's houses; picking a building
        // replaces the items.
        pick(bl, building);
        Object first = bl.getAdapter().getItem(0);
        // The first item changing identity shows the house list has replaced the building list.
        assertTrue(waitFor(() -> bl.getAdapter().getItem(0) != first)); // that building's houses
        pick(bl, house);
        // Picking a house finishes the picker, leaving its result ready to hand back.
        assertTrue(b.isFinishing());
        shadowOf(a).callOnActivityResult(bi.requestCode, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
    }

    /** Polls the push stand-in until JPushReceiver starts ApplyHouse; builds it. */
    private static Activity pushedScreen() throws Exception {
        // One-element array so the lambda can hand the started intent out.
        Intent[] got = new Intent[1];
        assertTrue(waitFor(() -> {
            // Makes the push client fetch now, so a pending push is handled without waiting for
            // its own schedule.
            JPushInterface.pollNow(TestHost.app());
            return (got[0] = shadowOf(TestHost.app()).getNextStartedActivity()) != null;
        }));
        assertEquals(ApplyHouse.class.getName(), got[0].getComponent().getClassName());
        return Robolectric.buildActivity(ApplyHouse.class, got[0]).setup().get();
    }

    /**
     * Inserts the application straight into the backend, as the add screen would store it.
     */
    private static void apply(String user, String house) {
        backend.insert("houseApply", "{\"userId\":\"" + user + "\",\"houseId\":\"" + house + "\",\"username\":\"李娜\",\"mobile\":\"13800000002\","
                + "\"housename\":\"阳光花园" + house + "\",\"applyType\":\"member\",\"create\":\"2026-01-01T08:00:00.000Z\"}");
    }

    /**
     * Reads every stored application, whichever user made it.
     */
    private static HouseApply[] applies() {
        return new Gson().fromJson(backend.records("houseApply"), HouseApply[].class);
    }

    /**
     * Adds (true) or removes (false) the user as a plain member of the house, the member JSON
     * URL-encoded into the form.
     */
    private static void member(String house, String user, boolean add) throws Exception {
        http("POST", "house/push/member", "_id=" + house + "&action=" + add + "&member="
                + URLEncoder.encode("{\"_id\":\"" + user + "\",\"role\":\"member\"}", "UTF-8"));
    }

    private static boolean waitFor(BooleanSupplier s) throws InterruptedException {
        return TestHost.waitFor(s, 10000);
    }

    private static ListAdapter data(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Unwraps the header wrapper, so counts, items and positions refer to the data only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Ids in adapter order as list text, e.g. "[c001-01-101, c002-01-301]", to compare with a
     * built string.
     */
    private static String ids(ListAdapter a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) l.add(((House) a.getItem(i)).get_id());
        return l.toString();
    }

    private static View row(ListView lv, int i) {
        // Builds a fresh row from the adapter (no convertView), so its click handlers run without
        // the list being laid out.
        return data(lv).getView(i, null, lv);
    }

    private static View child(ExpandableListView lv, int g, int c) {
        return ((ExpandableListViewAdapter) lv.getExpandableListAdapter()).getChildView(g, c, false, null, lv);
    }

    private static View item(RecyclerView rv, int i) {
        // View holders exist only after a layout pass, so the rows are bound first.
        rows(rv);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int rows(RecyclerView rv) {
        // 1 << 30 is MeasureSpec.EXACTLY: the list is measured at exactly 1080 by 1920.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, 1 << 30), View.MeasureSpec.makeMeasureSpec(1920, 1 << 30));
        rv.layout(0, 0, 1080, 1920); // binds the rows
        return rv.getChildCount();
    }

    private static void pick(ListView l, int position) throws InterruptedException {
        Thread.sleep(350);
        l.performItemClick(null, position, 0);
    }

    private static void tap(View v) {
        // A down at (5,5) and an up 10 ms later at the same point, read by the view as a short
        // tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Idles the main looper so the work the confirm button posts has run on return.
        TestHost.idle();
    }

    private static String dialogView(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        return dialogView(cn.pedant.SweetAlert.R.id.content_text);
    }

    /** A pull down as the user makes it: the list shows its spinner and calls its listener. */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshBase<ListView> p) throws Exception {
        // Puts the list into its refreshing state, so the test can later see the spinner end.
        p.setRefreshing(false);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        // The list holds either a one-way or a two-way refresh listener; whichever is set is
        // called, the two-way one as a pull down.
        if (f.get(p) != null) ((PullToRefreshBase.OnRefreshListener<ListView>) f.get(p)).onRefresh(p);
        else pullListener(p).onPullDownToRefresh(p);
    }

    @SuppressWarnings("unchecked")
    private static PullToRefreshBase.OnRefreshListener2<ListView> pullListener(PullToRefreshBase<ListView> p) throws Exception {
        // The two-way listener is kept in a private field of PullToRefreshBase, so it is read by
        // reflection.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p);
    }
}
