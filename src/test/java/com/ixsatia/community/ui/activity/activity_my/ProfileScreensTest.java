/*
 * Robolectric tests that drive the profile screens (settings, nickname and sex editors, about,
 * feedback and the update check) against a shared test backend and assert on views, dialogs,
 * toasts, started intents and backend records. Each test first stores a user in the DataManager
 * singleton, usually through localUser, before building the activity under test. The helpers read
 * the text of the latest dialog and follow the intent an activity started into the next screen.
 * Backend replies arrive asynchronously, so assertions poll with TestHost.waitFor for up to ten
 * seconds.
 */
package com.ixsatia.community.ui.activity.activity_my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.R;
import com.ixsatia.community.TestHost;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.ui.activity.activity_my.about.AboutActivity;
import com.ixsatia.community.ui.activity.activity_my.feedback.FeedbackActivity;
import com.ixsatia.community.ui.activity.activity_my.userinfo.PersonSettingActivity;
import com.ixsatia.community.ui.activity.activity_my.userinfo.nickname.EditNickNameActivity;
import com.ixsatia.community.ui.activity.activity_my.userinfo.sex.EditSexActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.ixsatia.community.TestHost.click;
import static com.ixsatia.community.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, nickname, sex, feedback, about and the update check. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    /**
     * Shared by every test in the class; each test inserts its own user with a distinct mobile
     * number so their records stay apart.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void start() {
        backend = TestHost.backend();
    }

    /** A backend user of this test's own (sex woman), stored locally with a stale nickname; returns its id. */
    private static String localUser(String mobile) {
        // The backend copy has nickname 后台昵称 and sex false, while the local copy has 旧昵称 and sex
        // true, so a test can tell which source a screen is showing.
        String id = backend.insert("user", "{\"mobile\":\"" + mobile + "\",\"name\":\"测试\",\"nickname\":\"后台昵称\",\"sex\":false}");
        // The local user gets the backend's _id, so saves keyed by that id reach this record.
        DataManager.getInstance().setLocalUser(DataManager.getInstance().getGson().fromJson(
                "{\"_id\":\"" + id + "\",\"mobile\":\"" + mobile + "\",\"nickname\":\"旧昵称\",\"sex\":true}", User.class));
        return id;
    }

    private static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog, or one not showing, the result starts with "(none shown)", so a failing
        // assertion that uses it as its message says why; a dismissed dialog's text is still
        // collected.
        StringBuilder sb = new StringBuilder(d != null && d.isShowing() ? "" : "(none shown)");
        if (d != null) collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Only visible TextViews count, and each is followed by '|'. A title "发现新版本 2.0" followed
        // by content "修复问题" therefore reads "发现新版本 2.0|修复问题|".
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        // Depth-first in child order, so the texts come out in layout order.
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), sb);
    }

    private static <T extends Activity> T next(Activity from, Class<T> c) {
        // This consumes the started intent; if nothing was started it is null and the next line
        // throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Built from the same intent so its extras reach the target; setup() runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void personSettingShowsBackendUserAndEditsNickname() throws Exception {
        String id = localUser("13900000011");
        ActivityController<PersonSettingActivity> c = Robolectric.buildActivity(PersonSettingActivity.class).setup();
        PersonSettingActivity a = c.get();
        // Waiting for the backend nickname to replace the stale local one shows that the screen
        // loads from the backend.
        assertTrue(TestHost.waitFor(() -> text(a, R.id.tv_nickname).equals("后台昵称"), 10000));
        assertEquals("女", text(a, R.id.tv_sex));
        // Sex false from the backend shows as 女 and overwrites the local true.
        assertFalse(DataManager.getInstance().getLocalUser().isSex());

        click(a.findViewById(R.id.rl_nickname));
        EditNickNameActivity e = next(a, EditNickNameActivity.class);
        EditText et = e.findViewById(R.id.et_nickname);
        assertEquals("后台昵称", et.getText().toString());
        // Clearing the field makes the save hit the empty-nickname check, which must show a dialog
        // and keep the editor open.
        click(e.findViewById(R.id.iv_clear));
        click(e.findViewById(R.id.tv_top_save));
        TestHost.idle();
        assertTrue(dialogTexts(), dialogTexts().contains("昵称不能为空"));
        assertFalse(e.isFinishing());

        et.setText("新昵称");
        click(e.findViewById(R.id.tv_top_save));
        assertTrue(TestHost.waitFor(e::isFinishing, 10000));
        // A successful save must update both the backend record and the local user.
        assertTrue(backend.record("user", id).contains("\"nickname\":\"新昵称\""));
        assertEquals("新昵称", DataManager.getInstance().getLocalUser().getNickname());
        // Pausing and resuming stands for returning from the editor; the settings label must then
        // show the new nickname.
        c.pause().resume();
        assertEquals("新昵称", text(a, R.id.tv_nickname));
    }

    @Test
    public void editSexSavesOnBothOrStaysOnFailure() throws Exception {
        String id = localUser("13900000012");
        PersonSettingActivity a = Robolectric.buildActivity(PersonSettingActivity.class).setup().get();
        // Waiting for 女 means the backend value has loaded, so the editor opens with woman
        // checked.
        assertTrue(TestHost.waitFor(() -> text(a, R.id.tv_sex).equals("女"), 10000));
        click(a.findViewById(R.id.rl_sex));
        EditSexActivity e = next(a, EditSexActivity.class);
        RadioButton man = e.findViewById(R.id.rb_man), woman = e.findViewById(R.id.rb_woman);
        assertTrue(woman.isChecked() && !man.isChecked());
        click(man);
        assertTrue(man.isChecked() && !woman.isChecked());
        click(e.findViewById(R.id.tv_top_save));
        assertTrue(TestHost.waitFor(e::isFinishing, 10000));
        // Choosing man stores sex true, the opposite of the inserted false.
        assertTrue(backend.record("user", id).contains("\"sex\":true"));
        assertTrue(DataManager.getInstance().getLocalUser().isSex());

        // a user the backend does not know: the error is shown and the screen stays
        User gone = DataManager.getInstance().getGson().fromJson("{\"_id\":\"nobody\",\"sex\":true}", User.class);
        // The id "nobody" matches no backend user, so the save has to fail.
        DataManager.getInstance().setLocalUser(gone);
        EditSexActivity e2 = Robolectric.buildActivity(EditSexActivity.class).setup().get();
        click(e2.findViewById(R.id.rb_woman));
        click(e2.findViewById(R.id.tv_top_save));
        assertTrue(TestHost.waitFor(() -> dialogTexts().contains("保存性别失败！"), 10000));
        assertFalse(e2.isFinishing());
        // After the failed save the local sex is still true, although woman was chosen.
        assertTrue(DataManager.getInstance().getLocalUser().isSex());
    }

    /** No stored user (nickname, sex): saving shows the failure and the screen stays. */
    @Test
    public void editorsWithoutStoredUserShowFailure() throws Exception {
        DataManager.getInstance().setLocalUser(null);
        EditNickNameActivity n = Robolectric.buildActivity(EditNickNameActivity.class).setup().get();
        ((EditText) n.findViewById(R.id.et_nickname)).setText("新昵称");
        click(n.findViewById(R.id.tv_top_save));
        // This is checked right after the click, without waiting for any reply.
        assertTrue(dialogTexts(), dialogTexts().contains("保存昵称失败！"));
        EditSexActivity s = Robolectric.buildActivity(EditSexActivity.class).setup().get();
        click(s.findViewById(R.id.tv_top_save));
        assertTrue(dialogTexts(), dialogTexts().contains("保存性别失败！"));
        assertFalse(n.isFinishing() || s.isFinishing());
    }

    @Test
    public void aboutChecksUpdates() throws Exception {
        localUser("13900000013");
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about screen shows the app's version name.
        assertEquals("1.0.0", text(a, R.id.tv_version));

        click(a.findViewById(R.id.rl_update));
        assertTrue(dialogTexts(), dialogTexts().contains("正在检查新版本..."));
        // Once the backend reports no newer version, a toast says so and the checking dialog is
        // dismissed.
        assertTrue(TestHost.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Makes the next check find an update. The finally block restores the first version so
        // later checks see none.
        backend.setNewestVersion(2, "2.0", "修复问题");
        try {
            click(a.findViewById(R.id.rl_update));
            assertTrue(TestHost.waitFor(() -> dialogTexts().contains("发现新版本 2.0|修复问题"), 10000));
            ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            // A one-element array lets the polling lambda hand the intent back.
            Intent[] install = new Intent[1];
            assertTrue(TestHost.waitFor(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null, 10000));
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertTrue("download progress shown", ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SweetAlertDialog
                    && ((SweetAlertDialog) d).getTitleText().startsWith("正在下载新版本 ")));
            // Some dialog must show a percent from 1 to 99 with a matching bar: for the title
            // "正在下载新版本 42%", stripping non-digits gives 42, and a progress of 0.42 rounds to 42.
            assertTrue("the bar follows the percent", ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SweetAlertDialog
                    && ((SweetAlertDialog) d).getTitleText().matches("正在下载新版本 [1-9]\\d?%") && Math.round(100 * ((SweetAlertDialog) d)
                    .getProgressHelper().getProgress()) == Integer.parseInt(((SweetAlertDialog) d).getTitleText().replaceAll("\\D", ""))));
            // The ACTION_VIEW intent points at the downloaded file, which must be non-empty.
            assertTrue(new java.io.File(install[0].getData().getPath()).length() > 0);
        } finally {
            backend.setNewestVersion(1, "1.0", "首个版本");
        }
    }

    @Test
    public void feedbackFromTenCharactersIsStored() throws Exception {
        String id = localUser("13900000014");
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(a.findViewById(R.id.rl_feedback));
        FeedbackActivity f = next(a, FeedbackActivity.class);
        EditText et = f.findViewById(R.id.et_feedback);
        Button submit = f.findViewById(R.id.btn_submit);
        // Nine characters leave submit disabled; the tenth character (查) enables it.
        et.setText("门禁有时开不了门请");
        assertFalse(submit.isEnabled());
        et.setText("门禁有时开不了门请查");
        assertTrue(submit.isEnabled());
        click(submit);
        assertTrue(TestHost.waitFor(() -> dialogTexts().contains("提交反馈成功！"), 10000));
        // After success the field is cleared and submit is disabled again.
        assertEquals("", et.getText().toString());
        assertFalse(submit.isEnabled());
        String stored = backend.records("feedback");
        // The stored feedback must contain both the text and the submitting user's id.
        assertTrue(stored, stored.contains("门禁有时开不了门请查") && stored.contains(id));
    }
}
