/*
 * Drives incoming door-station calls through the signed-in app under Robolectric, with DoorStation
 * acting as the calling side and UCSCall exposing ringing, speaker and mic state. Before each
 * test, signIn stores user u1001, runs the services the app asked for, fetches that user's VoIP
 * login token from the backend through OkGoHttpManager and connects UCSManager with it. A call
 * starts with DoorStation.call, and ringing() then checks that ConnectionService started
 * VideoActivity for that number and builds the screen from that same intent. The tests tap through
 * answer, reject, accept and back, and check DoorStation's state and DTMF list and the screen that
 * comes next. After each test, signOut ends any call left up, destroys the services signIn ran and
 * disconnects VoIP, so the next test starts fresh.
 */
package com.ixsatia.community;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsatia.community.data.bean.YZXUserInfo;
import com.ixsatia.community.data.http.OkGoHttpManager;
import com.ixsatia.community.ui.activity.activity_calling.call.VideoActivity;
import com.ixsatia.community.ui.activity.activity_calling.call.VideoCallingActivity;
import com.ixsatia.community.ui.activity.main.MainActivity;
import com.ixsatia.community.yzx.tools.UIDfineAction;
import com.lanlevio.api.DoorStation;
import com.lanlevio.api.UCSCall;
import com.lzy.okgo.callback.StringCallback;
import com.yzxtcp.UCSManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import static com.ixsatia.community.TestHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Intercom calls from a door station (ConnectionService, VideoActivity, VideoCallingActivity, VoipCore). */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {
    /**
     * The caller number most tests ring from; the first test expects the backend to name a place
     * for it, while an unknown number gets none.
     */
    private static final String DOOR = "60000001001";
    /**
     * Filled by signIn and read by signOut, which calls onDestroy on each of these services.
     */
    private List<Service> services;

    @BeforeClass
    public static void backend() {
        TestHost.backend();
    }

    /** Signed in as after login: the stored user, the services MyApplication started, VoIP connected with the backend token. */
    @Before
    public void signIn() throws Exception {
        // Stores u1001 as a member of the two houses, the way a finished login leaves it, without
        // going through the login screen.
        TestHost.login("u1001", "c001-01-101", "c001-02-201");
        services = TestHost.runStartedServices();
        // A one-element array, because the anonymous callback can only write into an effectively
        // final local; null means no reply has arrived yet.
        String[] token = {null};
        OkGoHttpManager.getInstance().getYzxUser("u1001", new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Takes the login token of the first entry in the reply's result list.
                token[0] = new Gson().fromJson(s, YZXUserInfo.class).getResult().get(0).getLoginToken();
            }
        });
        // waitFor idles the main looper on each pass, so the OkGo reply posted there gets to run;
        // the test fails here if no token arrives within 10 seconds.
        assertTrue(TestHost.waitFor(() -> token[0] != null, 10000));
        // VoIP must be connected before any call can reach ConnectionService.
        UCSManager.connect(token[0], null);
        assertTrue(TestHost.waitFor(UCSManager::isConnected, 10000));
    }

    @After
    public void signOut() {
        // Ends with the end code the tests use, so a call that a failed test left up does not
        // carry over into the next test.
        DoorStation.end(300225);
        TestHost.idle();
        // Each service was created by hand in runStartedServices, so each one is also destroyed by
        // hand here.
        for (Service s : services) s.onDestroy();
        UCSManager.disconnect();
    }

    /** The door station calls: ConnectionService opens VideoActivity (asserted), which is built as Android would. */
    private static ActivityController<VideoActivity> ringing(String from) {
        // The call reaches the app in the background; idle() then runs what it posted to the main
        // looper, including ConnectionService starting VideoActivity.
        DoorStation.call(from);
        TestHost.idle();
        // Robolectric only records startActivity, so the intent is taken from the application's
        // shadow and checked before the activity is built from it.
        Intent i = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(from, i.getStringExtra("phoneNumber"));
        // setup() takes the activity through create, start, resume and visible, the way Android
        // would when the intent is launched.
        return Robolectric.buildActivity(VideoActivity.class, i).setup();
    }

    private static Activity ring(String from) {
        return ringing(from).get();
    }

    /**
     * The screen must be finishing and its next started activity must be MainActivity, so closing
     * a call always leads back to the main screen.
     */
    private static void assertBackToMain(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incomingCallRingsShowsPlaceAndRejectReturnsToMain() throws Exception {
        // Registers an accelerometer with the shadow SensorManager before the screen opens, so the
        // activity has a sensor to attach its rotation listener to.
        SensorManager sensors = (SensorManager) TestHost.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<VideoActivity> screen = ringing(DOOR);
        Activity a = screen.get();
        // While it rings, the call sound plays through the speakerphone.
        assertTrue(UCSCall.isRinging() && UCSCall.isSpeakerphoneOn(a));
        // the rotation listener follows the accelerometer during the call
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertTrue(shadowOf(sensors).hasListener(shadowOf(sensors).getListeners().get(0), accelerometer));
        // the permissions are asked once; the denied dialog closes (pause, resume) without asking again
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertNotNull(asked);
        // A permission dialog closing looks like pause and resume to the activity; the same
        // request object afterwards shows that no new request was made.
        screen.pause().resume();
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        TextView place = a.findViewById(R.id.tv_from_place);
        // The place comes from a backend request for the caller's number, so the check polls for
        // up to 10 seconds.
        assertTrue(TestHost.waitFor(() -> "阳光花园1栋单元门口机".equals(place.getText().toString()), 10000));
        // The hang-up image on the ringing screen rejects the call, and DoorStation then reports
        // it as ended.
        click(a.findViewById(R.id.img_video_hungup));
        assertEquals("ended", DoorStation.state());
        assertBackToMain(a);

        // an unknown caller rings without a place; the door station gives up (300318): ringing stops, the screen closes
        a = ring("60000009999");
        TextView unknown = a.findViewById(R.id.tv_from_place);
        String shown = unknown.getText().toString();
        // Waits 1.5 seconds of wall clock while idling, so any place lookup for the unknown number
        // has time to answer; the text must be unchanged afterwards.
        TestHost.waitFor(() -> false, 1500);
        assertEquals(shown, unknown.getText().toString());
        DoorStation.end(300318);
        TestHost.idle();
        assertFalse(UCSCall.isRinging());
        // The screen closes only after a delay, so one second of main-looper time is run before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertBackToMain(a);
    }

    @Test
    public void answerInVideoActivityOpensDoorAndHangsUp() throws Exception {
        Activity a = ring(DOOR);
        // Answers from VideoActivity itself, so the call stays on this screen instead of moving to
        // VideoCallingActivity.
        click(a.findViewById(R.id.tv_answer));
        TestHost.idle();
        assertEquals("answered", DoorStation.state());
        assertTrue(UCSCall.isSpeakerphoneOn(a) && !UCSCall.isRinging());
        // Once the call is answered, the remote video is shown as a SurfaceView placed first in
        // remotelayout.
        assertTrue(((ViewGroup) a.findViewById(R.id.remotelayout)).getChildAt(0) instanceof SurfaceView);
        assertTrue(a.findViewById(R.id.tv_open).isShown());
        click(a.findViewById(R.id.tv_open));
        // One tap on the open button sends exactly one DTMF value, 17, to the door station.
        assertEquals(Arrays.asList(17), DoorStation.dtmf());
        click(a.findViewById(R.id.tv_hangup));
        assertEquals("ended", DoorStation.state());
        assertBackToMain(a);
    }

    @Test
    public void acceptImageAnswersInVideoCallingActivityUntilAnEndCode() throws Exception {
        Activity ringing = ring(DOOR);
        // The accept image does not answer on this screen: VideoActivity finishes and hands the
        // number on to VideoCallingActivity in the intent it starts.
        click(ringing.findViewById(R.id.img_video_accept));
        assertTrue(ringing.isFinishing());
        Intent i = shadowOf(ringing).getNextStartedActivity();
        assertEquals(DOOR, i.getStringExtra("phoneNumber"));
        ActivityController<VideoCallingActivity> screen = Robolectric.buildActivity(VideoCallingActivity.class, i).setup();
        Activity a = screen.get();
        TestHost.idle();
        // Building VideoCallingActivity answers the call; idle() lets the answer reach
        // DoorStation.
        assertEquals("answered", DoorStation.state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the remote view comes back, speaker and mic on
        assertTrue(UCSCall.isSpeakerphoneOn(a) && !UCSCall.isMicMute());
        assertTrue(((ViewGroup) a.findViewById(R.id.localVideo)).getChildAt(0) instanceof SurfaceView);
        a.findViewById(R.id.img_video_opendoor).performClick();
        assertEquals(Arrays.asList(17), DoorStation.dtmf());

        // The broadcast is limited to the app's own package, so it reaches the screen's dial-state
        // receiver; it carries state 300222.
        a.sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE).putExtra("state", 300222).setPackage(a.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // 300222 is a state, not an end
        assertFalse(a.isFinishing());
        screen.pause().resume(); // e.g. the screen went off: the end code still closes the screen
        // A real end code, sent after the pause and resume, still closes the screen once the
        // looper runs one more second.
        DoorStation.end(300225);
        TestHost.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void backInVideoCallingActivityHangsUp() throws Exception {
        Activity ringing = ring(DOOR);
        click(ringing.findViewById(R.id.img_video_accept));
        Activity a = Robolectric.buildActivity(VideoCallingActivity.class, shadowOf(ringing).getNextStartedActivity()).setup().get();
        TestHost.idle();
        assertEquals("answered", DoorStation.state());
        // Back ends the call right away, before the looper runs, and also finishes the screen.
        a.onBackPressed();
        assertEquals("ended", DoorStation.state());
        assertTrue(a.isFinishing());
    }

    @Test
    public void voipCoreFollowsNetworkAndAnswersCallInfo() throws Exception {
        Context app = TestHost.app();
        // The app's start stored a voice engine setting whose JSON turns autoadapter on.
        assertTrue(app.getSharedPreferences("yunzhixun_preference", 0).getString("voice_engine_setting", "").contains("\"autoadapter\":1"));
        // commit() writes the preference synchronously, so DoorStation.callInfo sees the new URL
        // immediately.
        app.getSharedPreferences("yunzhixun_preference", 0).edit().putString("PREVIEW_IMG_URL", "http://img.example/p.jpg").commit();
        // With no call up, the call info is just the separator followed by the preview URL; once a
        // call is up, its id is put in front of the separator.
        assertEquals("@@@http://img.example/p.jpg", DoorStation.callInfo());
        String id = DoorStation.call(DOOR);
        assertEquals(id + "@@@http://img.example/p.jpg", DoorStation.callInfo());

        // A connectivity broadcast while a network is still active must leave VoIP connected.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // still on a network
        TestHost.idle();
        assertTrue(UCSManager.isConnected());
        // With no active network, the next connectivity broadcast disconnects VoIP.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.idle();
        assertFalse(UCSManager.isConnected());
    }
}
