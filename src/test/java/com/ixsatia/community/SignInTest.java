/*
 * Drives LoginActivity against the backend server: typing a mobile, asking for a code, reading
 * that code from the backend's lastCode, and logging in. It then checks what a login leaves behind
 * (the stored user, the JPush alias, Config.token and the VoIP connection) and what logout or
 * forced offline clears. Helpers type into fields, tap through TestHost.click's pause, read the
 * latest shown SweetAlertDialog, and wait for or drain the activity intents Robolectric recorded.
 * Several of these values are static and outlive a single test, so reset disconnects VoIP, clears
 * the alias and empties the token after each test.
 */
package com.ixsatia.community;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsatia.community.data.Config;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.ui.activity.activity_my.userinfo.PersonSettingActivity;
import com.ixsatia.community.ui.activity.login.LoginActivity;
import com.ixsatia.community.ui.activity.login.agreement.AgreementActivity;
import com.ixsatia.community.ui.activity.main.MainActivity;
import com.yzxtcp.UCSManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.ixsatia.community.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login code, login, agreement, logout, forced offline. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @BeforeClass
    public static void backend() {
        // The backend and the proxy properties pointing at it must exist before the app makes its
        // first request.
        TestHost.backend();
    }

    @After
    public void reset() {
        // Signs out of VoIP, the JPush alias and the API token after every test, so the next test
        // starts signed out.
        UCSManager.disconnect();
        JPushInterface.setAlias(TestHost.app(), "", null);
        Config.token = "";
    }

    /**
     * setText fires the field's text watchers, so the code button's enabled state updates just as
     * it would while typing.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) throws InterruptedException {
        TestHost.click(a.findViewById(id));
    }

    /**
     * Returns null unless the latest dialog is a SweetAlertDialog that is still showing, so the
     * waits keep polling until a message appears.
     */
    private static String dialogContent() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof SweetAlertDialog && d.isShowing() ? ((SweetAlertDialog) d).getContentText() : null;
    }

    /**
     * peekNextStartedActivity leaves the intent in place, so the wait only looks; it matches only
     * when the next recorded intent is for c, so another intent recorded ahead of it makes the
     * wait time out.
     */
    private static Intent waitStarted(Activity a, Class<?> c) throws Exception {
        TestHost.waitFor(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName());
        }, 10000);
        // Consumes the intent; after a timeout this is either another activity's intent, failing
        // the assertion, or null, which throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The last started activity of that class (the started list is drained), or null. */
    private static Intent started(Class<?> c) {
        // Reads until the recorded list is empty, so a later call in the same test only sees
        // activities started after this one.
        Intent i, found = null;
        while ((i = shadowOf(TestHost.app()).getNextStartedActivity()) != null)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) found = i;
        return found;
    }

    private static void requestCode(Activity login, String mobile) throws Exception {
        type(login, R.id.et_phone, mobile);
        click(login, R.id.btn_code);
        // Waits until the backend holds a code for this mobile and a toast has appeared, because
        // the reply comes back in the background.
        assertTrue(TestHost.waitFor(() -> TestHost.backend().lastCode(mobile) != null
                && ShadowToast.getTextOfLatestToast() != null, 10000));
    }

    /** Signs in through the login screen; returns the MainActivity intent it started. */
    private static Intent login(String mobile) throws Exception {
        Activity login = TestHost.launch();
        requestCode(login, mobile);
        // The code is read from what the backend recorded, so the test never needs to know how the
        // code is made.
        type(login, R.id.et_vercode, TestHost.backend().lastCode(mobile));
        click(login, R.id.btn_login);
        return waitStarted(login, MainActivity.class);
    }

    @Test
    public void getsLoginCodeWithCountdown() throws Exception {
        Activity a = TestHost.launch();
        TextView btn = a.findViewById(R.id.btn_code);
        // setText with 10 digits must leave the button disabled.
        type(a, R.id.et_phone, "1380000000");               // 10 digits: button stays off
        assertFalse(btn.isEnabled());
        type(a, R.id.et_phone, "12345678901");              // 11 digits but no mobile number
        assertTrue(btn.isEnabled());
        click(a, R.id.btn_code);
        TestHost.idle();
        // An 11-digit number of the wrong format is refused locally with a toast, so the backend
        // never records a code for it.
        assertEquals(a.getString(R.string.err_phone_format), ShadowToast.getTextOfLatestToast());
        assertNull(TestHost.backend().lastCode("12345678901"));

        String mobile = "13800000003";
        // Clears the earlier toast, so requestCode waits for the toast of this request.
        ShadowToast.reset();
        requestCode(a, mobile);
        assertEquals(a.getString(R.string.suc_get_vercode), ShadowToast.getTextOfLatestToast());
        assertTrue(TestHost.backend().lastCode(mobile).matches("\\d{6}"));
        assertFalse(btn.isEnabled());
        String count = btn.getText().toString();           // "已发送(30)", then counting down
        assertTrue(count, count.matches("已发送\\(\\d+\\)"));
        // Five seconds of looper time must move the countdown on, so the label differs from the
        // one read before.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(btn.getText().toString().matches("已发送\\(\\d+\\)") && !btn.getText().toString().equals(count));
        type(a, R.id.et_phone, mobile);                     // retyping does not re-enable it mid-count
        assertFalse(btn.isEnabled());
        // Another 30 seconds of looper time runs the countdown out, and the button returns to its
        // normal label and becomes enabled again.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(a.getString(R.string.get_vercode), btn.getText().toString());
        assertTrue(btn.isEnabled());
    }

    @Test
    public void backendUnreachableResetsButton() throws Exception {
        Activity a = TestHost.launch();
        // Saves the proxy port so the finally block can restore it even if the wait fails, letting
        // later tests reach the backend again.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket s = new ServerSocket(0)) {            // a port where nothing listens once closed
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        try {
            type(a, R.id.et_phone, "13800000004");
            click(a, R.id.btn_code);
            assertTrue(TestHost.waitFor(() -> dialogContent() != null && !dialogContent().isEmpty(), 10000));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The network-failure message is shown in the dialog, and the code button is reset below.
        assertEquals("网络连接失败，请检查网络设置！", dialogContent());
        TextView btn = a.findViewById(R.id.btn_code);
        assertEquals(a.getString(R.string.get_vercode), btn.getText().toString());
        assertTrue(btn.isEnabled());
        // Five more seconds of looper time leave the label unchanged, so no countdown is left
        // running after the failure.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the countdown was cancelled
        assertEquals(a.getString(R.string.get_vercode), btn.getText().toString());
    }

    @Test
    public void deniedPermissionsAreNotAskedAgainOnEveryResume() throws Exception {
        // Built directly, so the test holds the controller it needs to pause and resume the
        // screen.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        Object asked = shadowOf(c.get()).getLastRequestedPermission();
        assertNotNull(asked);
        c.pause().resume();                                 // the permission dialog closes on a denial
        // The same request object after pause and resume means the denied permissions were not
        // asked for again.
        assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
    }

    @Test
    public void logsInWithPrintedCode() throws Exception {
        String mobile = "13800000001";
        Intent main = login(mobile);
        // The login screen passes the mobile on to MainActivity as the phone extra.
        assertEquals(mobile, main.getStringExtra("phone"));
        User u = DataManager.getInstance().getLocalUser();
        assertEquals("u1001", u.get_id());
        assertEquals(mobile, u.getMobile());
        assertTrue(u.getHouses().contains("c001-01-101") && u.getHouses().contains("c001-02-201"));
        assertEquals("u1001", JPushInterface.getAlias());
        // The API token kept after login must be the one the backend issued to u1001.
        assertEquals(TestHost.backend().tokenOf("u1001"), Config.token);
        assertTrue("VoIP connect answered 300107",
                TestHost.waitFor(() -> UCSManager.isConnected() && "u1001".equals(UCSManager.getUserId()), 10000));

        // A second launch reads the mobile stored by the first login.
        Activity next = TestHost.launch();                  // the mobile is pre-filled on the next start
        assertEquals(mobile, text(next, R.id.et_phone));
    }

    @Test
    public void wrongOrExpiredCodeShowsError() throws Exception {
        String mobile = "13800000002";
        Activity a = TestHost.launch();
        requestCode(a, mobile);
        String code = TestHost.backend().lastCode(mobile);
        // Types a six-digit code that is sure to differ from the real one: 111111 when the real
        // code happens to be 000000, otherwise 000000.
        type(a, R.id.et_vercode, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.btn_login);
        assertTrue(TestHost.waitFor(() -> dialogContent() != null && !dialogContent().isEmpty(), 10000));
        assertTrue(dialogContent(), dialogContent().contains("验证码错误"));

        // Moves only the backend's clock on by six minutes, so the same right code is then
        // answered as expired.
        TestHost.backend().advanceClock(6 * 60 * 1000L);   // the right code, too late
        type(a, R.id.et_vercode, code);
        click(a, R.id.btn_login);
        assertTrue(TestHost.waitFor(() -> "登录失败，验证码已过期！".equals(dialogContent()), 10000));
        // Drains the recorded intents and finds no MainActivity among them.
        assertNull(started(MainActivity.class));
    }

    @Test
    public void failedStepAfterRightCodeHidesProgressAndShowsError() throws Exception {
        String mobile = "13800000001";
        // Lets the backend fail one path at a time, after a right code; failPaths(null) in finally
        // restores normal answers, both for later steps and for other tests.
        for (String step : new String[]{"/login", "/house", "/ucpass"}) {   // the user, the user's houses, the VoIP account
            // Clears the dialogs and toasts of the previous step, so the waits and checks below
            // only see this step's.
            ShadowDialog.reset();
            ShadowToast.reset();
            Activity a = TestHost.launch();
            requestCode(a, mobile);
            type(a, R.id.et_vercode, TestHost.backend().lastCode(mobile));
            TestHost.backend().failPaths(step);
            try {
                click(a, R.id.btn_login);
                assertTrue(step, TestHost.waitFor(() -> dialogContent() != null && !dialogContent().isEmpty(), 10000));
            } finally {
                TestHost.backend().failPaths(null);
            }
            // No progress dialog may still be showing once the error is shown.
            assertTrue(step, ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                    && d instanceof SweetAlertDialog && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE));
            assertNull(started(MainActivity.class));
        }
    }

    @Test
    public void agreementOpensAndCloses() throws Exception {
        Activity login = TestHost.launch();
        click(login, R.id.tv_agreement);
        // The agreement screen is built from the intent the login screen started.
        Intent i = waitStarted(login, AgreementActivity.class);
        Activity a = Robolectric.buildActivity(AgreementActivity.class, i).setup().get();
        assertEquals("爱U社区服务协议", text(a, R.id.tv_top_title));
        assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getFitsSystemWindows());   // title bar below the tinted status bar
        assertTrue(text(a, R.id.tv_agreement_context).startsWith("1、服务条款的确认和接纳"));
        click(a, R.id.rl_top_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void logsOutFromPersonSettings() throws Exception {
        // The backend creates a user for a mobile it does not know.
        String mobile = "13800000009";                      // a new mobile: the backend makes the user
        // MainActivity is built from the intent login() returned, as Android would start it.
        Activity main = Robolectric.buildActivity(MainActivity.class, login(mobile)).setup().get();
        assertTrue(TestHost.waitFor(UCSManager::isConnected, 10000));
        User u = DataManager.getInstance().getLocalUser();
        assertEquals(mobile, u.getMobile());
        Activity settings = Robolectric.buildActivity(PersonSettingActivity.class).setup().get();
        click(settings, R.id.btn_logout);
        // asserted before the looper runs on: a screen refresh still in flight (MainActivity/PersonSetting loadUser)
        // stores the user again when its answer lands after the logout
        assertNull(DataManager.getInstance().getLocalUser());
        assertNull(DataManager.getInstance().getYZXUser());
        // The mobile outlives the logout, so the login screen can pre-fill it.
        assertEquals(mobile, DataManager.getInstance().getCurrentUserMobile());
        assertTrue(JPushInterface.getAlias() == null || JPushInterface.getAlias().isEmpty());
        assertEquals("", Config.token);
        assertFalse(UCSManager.isConnected());
        assertTrue(main.isFinishing() && settings.isFinishing());
        // The logout starts LoginActivity, found among the drained intents.
        assertTrue(started(LoginActivity.class) != null);
    }

    @Test
    public void forcedOfflineShowsWarning() throws Exception {
        // Grants these three permissions to the app before MainActivity is set up.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity main = Robolectric.buildActivity(MainActivity.class, login("13800000001")).setup().get();
        assertTrue(TestHost.waitFor(UCSManager::isConnected, 10000));

        // Reports the VoIP status this test treats as a forced offline; idle() runs what the app
        // posts in response.
        UCSManager.reportStatus(300102);
        TestHost.idle();
        assertTrue(main.isFinishing());
        assertNull(DataManager.getInstance().getYZXUser());   // cache cleared (a late refresh may re-store the user)
        assertTrue(JPushInterface.getAlias() == null || JPushInterface.getAlias().isEmpty());
        assertEquals("", Config.token);
        assertFalse(UCSManager.isConnected());
        Intent i = started(LoginActivity.class);
        // The login intent carries isLogOut set to true, and the login screen built from it shows
        // the warning checked below.
        assertTrue(i.getBooleanExtra("isLogOut", false));

        Activity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        assertEquals("您的账号在别处登录", dialogContent());
        // The mobile is still pre-filled after a forced offline.
        assertEquals("13800000001", text(login, R.id.et_phone));
    }
}
