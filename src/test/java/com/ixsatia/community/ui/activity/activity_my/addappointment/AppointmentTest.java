package com.ixsatia.community.ui.activity.activity_my.addappointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsatia.community.R;
import com.ixsatia.community.TestHost;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.House;
import com.ixsatia.community.ui.activity.activity_my.addappointment.appointment_success.AppointmentSuccessActivity;
import com.ixsatia.community.ui.activity.activity_opendoor.key.KeyActivity;
import com.ixsatia.community.ui.activity.activity_opendoor.key.KeyPresenter;
import com.ixsatia.community.util.DateTimeUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.ixsatia.community.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Visitor appointment, appointment detail and sharing, one-key appointment. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
    /**
     * Both houses of u1001. Both belong to community c001, the id the detail screen receives.
     */
    private static final String[] HOUSES = {"c001-01-101", "c001-02-201"};
    private static BackendServer backend;
    /**
     * JUnit makes a new instance per test, so this is null unless the test built a KeyActivity.
     */
    private KeyActivity key;

    @BeforeClass
    public static void start() {
        backend = TestHost.backend();
    }

    /** The house table and the KeyActivity's lock callback (on the process-wide lock stand-in) outlive the test: clear them. */
    @After
    public void reset() throws Exception {
        DataManager.getInstance().clearLocalCache();
        if (key == null) return;
        // The presenter is reached through its private field by name. Renaming mPresenter breaks
        // this cleanup.
        Field f = KeyActivity.class.getDeclaredField("mPresenter");
        f.setAccessible(true);
        ((KeyPresenter) f.get(key)).removeBleCallBack();
    }

    /**
     * u1001 (two houses) stored as LoginPresenter stores it; with a default house, the houses saved and one made default as the
     * house list does. First clears what a logout clears: the house table outlives a test (xUtils keeps its DbManager per JVM).
     */
    private static void login(String defaultHouse) {
        DataManager dm = DataManager.getInstance();
        // Without this, houses saved by an earlier test would already be in the local table.
        dm.clearLocalCache();
        TestHost.login("u1001", HOUSES);
        // With null, no houses are stored locally, so the form must fetch them itself.
        if (defaultHouse == null) return;
        List<House> houses = new ArrayList<>();
        for (String id : HOUSES) houses.add(dm.getGson().fromJson(backend.record("house", id), House.class));
        dm.saveHouseToLocal(houses);
        dm.setDefaultHouse(dm.getGson().fromJson(backend.record("house", defaultHouse), House.class));
    }

    private static void click(Activity a, int id) throws InterruptedException {
        TestHost.click(a.findViewById(id));
        // Lets the click's posted work run before the caller looks at the screen.
        TestHost.idle();
    }

    /** Waits for the detail screen to be started for a result (other starts, e.g. a permission request, are passed over). */
    private static Intent detailStarted(Activity a) throws InterruptedException {
        Intent[] found = {null};
        // Started intents are consumed while searching, so the ones skipped cannot be read
        // afterwards.
        assertTrue("detail screen started", TestHost.waitFor(() -> {
            ShadowActivity.IntentForResult r;
            while (found[0] == null && (r = shadowOf(a).getNextStartedActivityForResult()) != null)
                if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(AppointmentSuccessActivity.class.getName()))
                    found[0] = r.intent;
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    private static JsonObject appointment(String id) {
        return JsonParser.parseString(backend.record("appointment", id)).getAsJsonObject();
    }

    /** Opens the wheel dialog, sets it to the day c and presses 确定; returns the dialog. */
    private static AlertDialog pickDate(Activity a, Calendar c) throws InterruptedException {
        click(a, R.id.rl_choose_date);
        // The latest alert dialog is the date wheel just opened.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) d.findViewById(R.id.np_year)).setValue(c.get(Calendar.YEAR));
        ((NumberPicker) d.findViewById(R.id.np_month)).setValue(c.get(Calendar.MONTH) + 1);
        ((NumberPicker) d.findViewById(R.id.np_day)).setValue(c.get(Calendar.DAY_OF_MONTH));
        // The dialog closes only when the chosen date is accepted. The return value lets callers
        // check that.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        return d;
    }

    /** House from the sheet, a day before today refused (dialog stays), a later day taken, repeat on → appointment → detail screen. */
    @Test
    public void appointmentForChosenHouseAndDate() throws Exception {
        login(null);
        AppointmentActivity a = Robolectric.buildActivity(AppointmentActivity.class, new Intent(TestHost.app(), AppointmentActivity.class)).setup().get();
        // The form starts on today's date, with no house and the button disabled.
        assertEquals(DateTimeUtil.getSystemDate(), text(a, R.id.tv_date));
        assertEquals(a.getString(R.string.please_choose_house), text(a, R.id.tv_house));
        assertFalse(a.findViewById(R.id.btn_appointment).isEnabled());
        // The houses reach the local table only after the form's own request returns.
        assertTrue("houses loaded", TestHost.waitFor(() -> {
            List<House> l = DataManager.getInstance().getHouseFromLocal();
            return l != null && l.size() == 2;
        }, 10000));

        click(a, R.id.rl_choose_house);
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, sheet.getListView().getCount());
        // Sheet items are the houses' display names in list order; item 1 is c001-02-201.
        assertEquals("阳光花园2栋201", sheet.getListView().getItemAtPosition(1).toString());
        shadowOf(sheet).clickOnItem(1);
        assertEquals("阳光花园2栋201", text(a, R.id.tv_house));
        assertTrue(a.findViewById(R.id.btn_appointment).isEnabled());

        Calendar day = Calendar.getInstance();
        // Yesterday: it must be refused with a toast, the wheel staying open and the shown date
        // unchanged.
        day.add(Calendar.DAY_OF_MONTH, -1);
        AlertDialog wheel = pickDate(a, day);
        assertEquals(a.getString(R.string.choose_date_cannt_before_today), ShadowToast.getTextOfLatestToast());
        assertTrue(wheel.isShowing());
        assertEquals(DateTimeUtil.getSystemDate(), text(a, R.id.tv_date));
        day.add(Calendar.YEAR, 1);
        day.set(Calendar.DAY_OF_MONTH, 1); // the day wheel keeps this month's length: the 1st is always there
        assertFalse(pickDate(a, day).isShowing());
        // %tF formats the day as year-month-day with zero padding. Locale.US keeps the digits
        // ASCII for comparing with the stored time.
        String date = String.format(Locale.US, "%tF", day);
        assertEquals(date, text(a, R.id.tv_date));

        a.findViewById(R.id.cb_repeat).performClick();
        click(a, R.id.btn_appointment);
        Intent i = detailStarted(a);
        // The detail screen is opened for result with the appointment id and the house's community
        // id.
        assertEquals("c001", i.getStringExtra("communityId"));
        JsonObject ap = appointment(i.getStringExtra("_id"));
        assertEquals("c001-02-201", ap.get("houseId").getAsString());
        assertEquals(date, ap.get("time").getAsString());
        // The backend stores repeat as the string "true", not a boolean.
        assertEquals("true", ap.get("repeat").getAsString());
        assertEquals("u1001", ap.get("userId").getAsString());

        // Sends the success screen's OK back to the form.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        assertTrue("the success screen's OK closes the form", a.isFinishing());
    }

    /** The backend's code and the community name are shown; QQ, WeChat and SMS get the code; back reports OK. */
    @Test
    public void detailShowsCodeAndSharesIt() throws Exception {
        // Inserted directly, so this test does not depend on the form test. The code is what the
        // screen must show and share.
        String id = backend.insert("appointment", "{\"userId\":\"u1001\",\"houseId\":\"c001-01-101\",\"shortname\":\"阳光花园1栋101\","
                + "\"time\":\"2030-01-02\",\"repeat\":\"false\",\"code\":\"482915\"}");
        AppointmentSuccessActivity s = Robolectric.buildActivity(AppointmentSuccessActivity.class, new Intent(TestHost.app(),
                AppointmentSuccessActivity.class).putExtra("_id", id).putExtra("communityId", "c001")).setup().get();
        assertTrue(TestHost.waitFor(() -> text(s, R.id.tv_password).length() > 0 && text(s, R.id.community_tv).length() > 0, 10000));
        assertEquals("482915", text(s, R.id.tv_password));
        assertTrue(text(s, R.id.community_tv).endsWith("阳光花园"));

        click(s, R.id.rl_qq);
        click(s, R.id.rl_weixin);
        click(s, R.id.rl_msg);
        Intent sms = shadowOf(TestHost.app()).getNextStartedActivity(); // latest first
        Intent wx = shadowOf(TestHost.app()).getNextStartedActivity();
        Intent qq = shadowOf(TestHost.app()).getNextStartedActivity();
        // QQ and WeChat are targeted by package; SMS goes through SENDTO with the text in
        // sms_body.
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("com.tencent.mm", wx.getPackage());
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        for (String t : new String[]{qq.getStringExtra(Intent.EXTRA_TEXT), wx.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra("sms_body")})
            assertTrue(t, t.contains("482915") && t.contains("阳光花园"));

        click(s, R.id.rl_top_back);
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }

    /** The backend says the user has no house now: the stale local houses are no longer offered. */
    @Test
    public void housesGoneOnServerAreNotOffered() throws Exception {
        login("c001-01-101"); // u1001's two houses stored locally, one default
        // Logs in as a new user with no houses on the server, while u1001's houses and default
        // stay in the local table.
        TestHost.login(backend.insert("user", "{\"mobile\":\"13900000031\",\"name\":\"无房\"}"), HOUSES); // in none on the server
        AppointmentActivity a = Robolectric.buildActivity(AppointmentActivity.class, new Intent(TestHost.app(), AppointmentActivity.class)).setup().get();
        // The empty server reply replaces the stale local houses, so the sheet has nothing to
        // offer.
        assertTrue(TestHost.waitFor(() -> "暂无房屋信息".equals(ShadowToast.getTextOfLatestToast()), 10000));
        click(a, R.id.rl_choose_house);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SweetAlertDialog && d.isShowing());
        assertEquals("当前未加入任何房屋", ((TextView) d.findViewById(R.id.content_text)).getText().toString());
    }

    /** A community id that matches no community: the code is still shown. */
    @Test
    public void unknownCommunityStillShowsCode() throws Exception {
        String id = backend.insert("appointment", "{\"userId\":\"u1001\",\"houseId\":\"c001-01-101\",\"time\":\"2030-01-02\",\"code\":\"551234\"}");
        AppointmentSuccessActivity s = Robolectric.buildActivity(AppointmentSuccessActivity.class, new Intent(TestHost.app(),
                AppointmentSuccessActivity.class).putExtra("_id", id).putExtra("communityId", "c999")).setup().get();
        assertTrue(TestHost.waitFor(() -> "551234".equals(text(s, R.id.tv_password)), 10000));
        // The lambda is never true, so this only waits one second; the result is ignored.
        TestHost.waitFor(() -> false, 1000); // the community reply (asked first) is in too
        // An unknown community leaves the name empty while the code is still shown.
        assertEquals("", text(s, R.id.community_tv));
    }

    /** An appointment the backend does not know → error dialog; its 确定 closes the screen. */
    @Test
    public void failedLoadShowsErrorDialogThatClosesScreen() throws Exception {
        AppointmentSuccessActivity s = Robolectric.buildActivity(AppointmentSuccessActivity.class,
                new Intent(TestHost.app(), AppointmentSuccessActivity.class).putExtra("_id", "nope").putExtra("communityId", "c001")).setup().get();
        // Waits until the error dialog replaces any earlier dialog as the latest one.
        assertTrue(TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog, 10000));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("获取预约信息失败", ((TextView) d.findViewById(R.id.content_text)).getText().toString());
        // No code is shown when the load fails.
        assertEquals("", text(s, R.id.tv_password));
        d.findViewById(R.id.confirm_button).performClick();
        TestHost.idle();
        assertTrue(s.isFinishing());
    }

    /** One-key appointment for today at the default house; it opens the detail screen (what that shows: the detail test). */
    @Test
    public void oneKeyAppointmentForDefaultHouse() throws Exception {
        login("c001-02-201");
        // Kept in the field so reset removes its lock callback.
        key = Robolectric.buildActivity(KeyActivity.class, new Intent(TestHost.app(), KeyActivity.class)).setup().get();
        click(key, R.id.iv_appointment);
        Intent i = detailStarted(key);
        JsonObject ap = appointment(i.getStringExtra("_id"));
        assertEquals("c001-02-201", ap.get("houseId").getAsString());
        // One-key books today at the default house, without repeat.
        assertEquals(DateTimeUtil.getSystemDate(), ap.get("time").getAsString());
        assertEquals("false", ap.get("repeat").getAsString());
        shadowOf(key).receiveResult(i, Activity.RESULT_OK, null);
        assertTrue(key.isFinishing());
    }

    /** No house: the form's button stays disabled and its guard says 请选择房屋 (today's date is still accepted); one-key refuses without a default house. */
    @Test
    public void noHouseNoAppointment() throws Exception {
        login(null);
        // A snapshot of all appointments, compared at the end to prove neither path created one.
        String before = backend.records("appointment");
        AppointmentActivity a = Robolectric.buildActivity(AppointmentActivity.class, new Intent(TestHost.app(), AppointmentActivity.class)).setup().get();
        // Today is not before today, so it is accepted and the wheel closes.
        assertFalse(pickDate(a, Calendar.getInstance()).isShowing());
        assertFalse(a.findViewById(R.id.btn_appointment).isEnabled());
        // The dialog appears although the button is disabled, so the form's own house check is
        // exercised as well as the disabled state.
        click(a, R.id.btn_appointment);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SweetAlertDialog && d.isShowing());
        assertEquals("请选择房屋", ((TextView) d.findViewById(R.id.content_text)).getText().toString());

        key = Robolectric.buildActivity(KeyActivity.class, new Intent(TestHost.app(), KeyActivity.class)).setup().get();
        click(key, R.id.iv_appointment);
        TestHost.idle();
        assertEquals("没有设置默认房屋，无法一键预约！", ShadowToast.getTextOfLatestToast());
        // Neither the form nor one-key added an appointment.
        assertEquals(before, backend.records("appointment"));
    }
}
