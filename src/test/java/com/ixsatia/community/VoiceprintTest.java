package com.ixsatia.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.SpeechError;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.ui.activity.activity_my.aboutopendoor.OpendoorActivity;
import com.ixsatia.community.ui.activity.activity_my.aboutopendoor.voiceopen.VoiceRegisterActivity;
import com.ixsatia.community.ui.activity.activity_my.addhouse.houselist.HouseListActivity;
import com.ixsatia.community.ui.activity.main.MainActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static com.ixsatia.community.TestHost.click;
import static com.ixsatia.community.TestHost.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voiceprint enrolment (VoiceRegisterActivity) and joining the voice groups (MainActivity, HouseListPresenter). */
@RunWith(RobolectricTestRunner.class)
public class VoiceprintTest {
    /**
     * Shared by every test in this class and set once, because the backend is started for the
     * whole class.
     */
    private static BackendServer backend;
    /** The voice the microphone hears: the user's (pitch 120 Hz), or 0 for someone else's whisper. */
    private static volatile double pitch = 120;

    @BeforeClass
    public static void backend() {
        backend = TestHost.backend();
    }

    /**
     * Runs after each test, so the voiceCheck flag, the audio source and the static id left by one
     * test never reach the next.
     */
    @After
    public void reset() throws Exception {
        backendVoiceCheck(false); // as seeded, for the other tests
        // Drops the synthetic microphone so later tests do not read this class's audio.
        ShadowAudioRecord.clearSource();
        // Cleared so the next test's wait for the id sees it set again and not left over from
        // here.
        MyApplication.mAuth_id = null;
    }

    @Test
    public void enrolsFromOpendoorRowThenTurnsOffWithModelDeleted() throws Exception {
        backendVoiceCheck(false);
        login("u1001", "c001-01-101", "c001-02-201");
        ipt("ivp", "delete", "pwdt=3,auth_id=xfu1001"); // no model left by another test
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity sets the id asynchronously; the wait gives up after 10 s and the assertion
        // fails.
        assertTrue(TestHost.waitFor(() -> "xfu1001".equals(MyApplication.mAuth_id), 10000));

        Activity door = Robolectric.buildActivity(OpendoorActivity.class).setup().get();
        View row = door.findViewById(R.id.rl_voice_open);
        assertTrue(row.isShown());
        click(row);
        Intent next = shadowOf(door).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(VoiceRegisterActivity.class, next).setup().get();
        TextView result = a.findViewById(R.id.result_tv), count = a.findViewById(R.id.read_count_tv);

        click(a.findViewById(R.id.switch_iv)); // query: no model -> password download
        assertTrue(TestHost.waitFor(() -> result.getText().toString().startsWith("您的注册密码"), 10000));
        // Synthetic microphone producing 16-bit PCM at 16000 samples a second. It reads pitch on
        // every sample, so say() can switch voices during a recording.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long n;
            final java.util.Random whisper = new java.util.Random(7);

            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                // Writes two bytes per sample and leaves an odd trailing byte unwritten. n keeps
                // counting across reads, so the waveform carries on from one buffer to the next.
                for (int i = 0; i + 1 < len; i += 2, n++) {
                    // With pitch 0 the sample is Gaussian noise with standard deviation 2000 and
                    // no harmonics.
                    double t = n / 16000.0, s = pitch == 0 ? whisper.nextGaussian() * 2000 : 0;
                    // Sums the harmonics below 4000 Hz, with amplitude highest near 500 Hz. For
                    // pitch 120 that is k = 1..33: 480 Hz gets 3000 / 1.1 ≈ 2727, while 120 Hz
                    // gets 3000 / 2.9 ≈ 1034.
                    for (int k = 1; pitch > 0 && k * pitch < 4000; k++) s += Math.sin(2 * Math.PI * k * pitch * t) * 3000 / (1 + Math.abs(k * pitch - 500) / 200);
                    short v = (short) s;
                    // Little-endian: low byte first, then high byte.
                    b[off + i] = (byte) v;
                    b[off + i + 1] = (byte) (v >> 8);
                }
                // Always reports the whole buffer as filled.
                return len;
            }
        });
        // The first accepted repetition moves the counter to the second of five.
        say(a, 120);
        assertEquals("第2遍，剩余3遍", count.getText().toString());
        say(a, 0); // someone else speaks: the repetition is refused, the count stays
        // The refusal is recognised only by error code 10142 in the toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("10142"));
        assertEquals("第2遍，剩余3遍", count.getText().toString());
        // One earlier repetition plus these four make the five that complete enrolment.
        for (int i = 0; i < 4; i++) say(a, 120);
        assertEquals("注册成功", result.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the joins go half a second apart
        assertEquals(Arrays.asList("xfu1001"), members("vg_c001_01"));

        click(a.findViewById(R.id.rl_top_back)); // saves voiceCheck and closes
        assertTrue(TestHost.waitFor(a::isFinishing, 10000));
        assertTrue(backend.record("user", "u1001").contains("\"voiceCheck\":true"));
        assertTrue(DataManager.getInstance().getLocalUser().isVoiceCheck());

        // switched on: off keeping the model leaves both groups, on again finds the model and joins them; neither
        // holds the screen between the group requests
        a = Robolectric.buildActivity(VoiceRegisterActivity.class).setup().get();
        click(a.findViewById(R.id.switch_iv));
        // Under 800 ms, counting the cancel tap and all work it makes due at once.
        assertTrue(heldMs(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button)::performClick) < 800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(), members("vg_c001_01"));
        assertEquals(Arrays.asList(), members("vg_c001_02"));
        click(a.findViewById(R.id.switch_iv));
        assertTrue(heldMs(TestHost::idle) < 800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("xfu1001"), members("vg_c001_02"));

        // turning off offers to delete the model
        click(a.findViewById(R.id.switch_iv));
        // Confirming the dialog is what asks for the model to be deleted.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        assertTrue(TestHost.waitFor(() -> "模型已删除".equals(ShadowToast.getTextOfLatestToast()), 10000));
        click(a.findViewById(R.id.rl_top_back));
        assertTrue(TestHost.waitFor(() -> backend.record("user", "u1001").contains("\"voiceCheck\":false"), 10000));
        assertFalse(DataManager.getInstance().getLocalUser().isVoiceCheck());
    }

    @Test
    public void groupsJoinedOnlyWithVoiceCheckAndVoiceOpening() throws Exception {
        // Memberships left by another test are removed so the empty-group assertions start from
        // nothing.
        ipt("ipt", "delete", "scope=person,auth_id=xfu1001,group_id=vg_c001_01");
        ipt("ipt", "delete", "scope=person,auth_id=xfu1001,group_id=vg_c001_02");
        User u = login("u1001", "c001-01-101", "c001-02-201");
        Robolectric.buildActivity(MainActivity.class).setup(); // voiceCheck off: the id is known, no group joined
        assertTrue(TestHost.waitFor(() -> "xfu1001".equals(MyApplication.mAuth_id), 10000));
        assertEquals(Arrays.asList("vg_c001_01", "vg_c001_02"), DataManager.getInstance().getGroupIdList());
        TestHost.idle(); // a join would be sent by now
        assertEquals(Arrays.asList(), members("vg_c001_02"));

        // MainActivity reads voiceCheck from the locally stored user, so the change is saved there
        // before the next launch.
        u.setVoiceCheck(true);
        DataManager.getInstance().setLocalUser(u);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the main looper 100 ms at a time, so posted joins run while the wall-clock wait
        // is still counting.
        assertTrue(TestHost.waitFor(() -> { // the joins go half a second apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return MyApplication.getHostUser().getGroup_Hashlist().containsKey("vg_c001_02");
        }, 10000));
        assertEquals(Arrays.asList("xfu1001"), members("vg_c001_02"));

        ipt("ipt", "delete", "scope=person,auth_id=xfu1001,group_id=vg_c001_02");
        backendVoiceCheck(true); // HouseListPresenter reads it from the backend user
        // Cleared so the wait below can see HouseListPresenter fill the list again.
        DataManager.getInstance().saveGroupIdList(null);
        Robolectric.buildActivity(HouseListActivity.class).setup();
        long[] longest = {0}; // the main thread is never held while the groups are joined
        assertTrue(TestHost.waitFor(() -> {
            long t = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            longest[0] = Math.max(longest[0], System.nanoTime() - t);
            return DataManager.getInstance().getGroupIdList() != null && members("vg_c001_02").contains("xfu1001");
        }, 10000));
        // Each poll idles the looper for 100 ms; a single poll taking over 400 ms means the main
        // thread was blocked.
        assertTrue(longest[0] / 1000000 + " ms", longest[0] < 400_000_000L);

        // a community without voice opening ("ERROR"): no id, no group, no voice row
        MyApplication.mAuth_id = null;
        login("u1002", "c002-01-301");
        DataManager.getInstance().saveGroupIdList(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Plain 1.5 s pause with no condition, so that any reply can arrive before its absence is
        // asserted.
        TestHost.waitFor(() -> false, 1500);
        assertNull(MyApplication.mAuth_id);
        assertNull(DataManager.getInstance().getGroupIdList());
        assertFalse(Robolectric.buildActivity(OpendoorActivity.class).setup().get().findViewById(R.id.rl_voice_open).isShown());
    }

    /** A model query that fails otherwise than "no model" (here the network's 20001) leaves voice opening off. */
    @Test
    public void failedModelQueryLeavesVoiceOff() throws Exception {
        login("u1001", "c001-01-101");
        MyApplication.mAuth_id = "xfu1001";
        Activity a = Robolectric.buildActivity(VoiceRegisterActivity.class).setup().get();
        Field f = VoiceRegisterActivity.class.getDeclaredField("mModelListener"); // the stand-in's queries do not fail
        f.setAccessible(true);
        ((IdentityListener) f.get(a)).onError(new SpeechError(20001));
        click(a.findViewById(R.id.rl_top_back));
        assertTrue(TestHost.waitFor(a::isFinishing, 10000));
        assertTrue(backend.record("user", "u1001").contains("\"voiceCheck\":false"));
        assertFalse(DataManager.getInstance().getLocalUser().isVoiceCheck());
    }

    /** Wall time (ms) the main thread spends on a tap or a reply and the work it makes due at once. */
    private static long heldMs(Runnable tap) {
        long t = System.nanoTime();
        tap.run();
        TestHost.idle();
        return (System.nanoTime() - t) / 1000000;
    }

    private static void backendVoiceCheck(boolean on) throws Exception {
        // The callback ignores the reply; the polling below is what confirms the write.
        OkGo.put("http://api.example/user").params("_id", "u1001").params("voiceCheck", on).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, okhttp3.Call c, okhttp3.Response r) {
            }
        });
        assertTrue(TestHost.waitFor(() -> backend.record("user", "u1001").contains("\"voiceCheck\":" + on), 10000));
    }

    /** Presses "按住说话" for 0.8 s of voice and waits for the verifier's answer. */
    private static void say(Activity a, double voice) throws Exception {
        View b = a.findViewById(R.id.pressed_talk_btn);
        // Snapshot of the counter text plus the toast count; a change in either means the verifier
        // answered.
        String before = ((TextView) a.findViewById(R.id.read_count_tv)).getText() + "" + ShadowToast.shownToastCount();
        long t = SystemClock.uptimeMillis();
        // Set before the press, so the first buffers recorded already carry this voice.
        pitch = voice;
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Real sleep: the recorder reads on its own thread in wall time, so 800 ms is about 12800
        // samples.
        Thread.sleep(800);
        pitch = 120; // the app stops the recorder after the repetition: a last buffer may go to the next one
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 1, 1, 0));
        TextView r = a.findViewById(R.id.result_tv);
        // The outcome of this wait is not asserted; callers check the counter, toast or result
        // themselves.
        TestHost.waitFor(() -> !before.equals(((TextView) a.findViewById(R.id.read_count_tv)).getText() + "" + ShadowToast.shownToastCount())
                || "注册成功".equals(r.getText().toString()), 10000);
        // Short wall-time pause after the answer, before the next press.
        Thread.sleep(150);
    }

    /** Runs one verifier command (test set-up and reading group members); returns the answer text. */
    private static String ipt(String scene, String cmd, String params) throws Exception {
        // One-element array so the anonymous listener can write the answer.
        String[] out = {null};
        IdentityVerifier.createVerifier(TestHost.app(), null).execute(scene, cmd, params, new IdentityListener() {
            public void onResult(IdentityResult r, boolean last) { out[0] = r.getResultString(); }
            public void onError(SpeechError e) { out[0] = "error " + e.getErrorCode(); }
            public void onEvent(int t, int a, int b, Bundle o) { }
        });
        // Gives up after 10 s; out[0] is then still null.
        TestHost.waitFor(() -> out[0] != null, 10000);
        return out[0];
    }

    private static List<String> members(String group) {
        List<String> l = new ArrayList<>();
        try {
            String r = ipt("ipt", "query", "scope=group,group_id=" + group);
            JSONArray a = r.startsWith("{") ? new JSONObject(r).optJSONArray("person") : null; // else no such group yet
            for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i).getString("user"));
        } catch (Exception e) {
            // Wrapped unchecked so members() can be called inside lambdas.
            throw new IllegalStateException(e);
        }
        return l;
    }
}
