/*
 * Checks the keep-alive chain through the minute-tick broadcast. Each tick is sent and the main
 * looper idled, then the next started service is read. GuarderService is started only when the
 * shadow ActivityManager does not list it. While it runs, ScanLoginReceiver.time advances, and it
 * is not advanced once the service is stopped. ScanLoginReceiver.time is static and outlives the
 * test, so it is set to a fixed value in the finally block. A second test checks that
 * RefreshThread's shared instance was already started, and that clearing the run flag ends a
 * separate instance's loop.
 */
package com.ixsatia.community.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixsatia.community.TestHost;
import com.ixsatia.community.data.receiver.ScanLoginReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GuarderReceiver keeps GuarderService alive, which hands the minute ticks to ScanLoginReceiver; RefreshThread runs once. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    @BeforeClass
    public static void backend() {
        TestHost.backend();
    }

    /**
     * Sends ACTION_TIME_TICK, idles so the receivers run, and returns (and consumes) the next
     * started-service intent, or null when the tick started none.
     */
    private static Intent tick(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestHost.idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void guarderStartsServiceOnlyWhenNotRunningAndTicksAreCounted() {
        Application app = TestHost.app();
        while (shadowOf(app).getNextStartedService() != null) ; // what onCreate started (ConnectionService)
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            Intent start = tick(app);
            assertEquals(GuarderService.class.getName(), start.getComponent().getClassName());
            ServiceController<GuarderService> s = Robolectric.buildService(GuarderService.class, start).create().startCommand(0, 1);
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, GuarderService.class);
            // Lists GuarderService as running on the shadow ActivityManager; without this the next
            // tick would start it a second time.
            shadowOf(am).setServices(Collections.singletonList(running));

            // Seeded at 2 so the count can be traced: one tick gives 3, and two more bring it back
            // to 0.
            ScanLoginReceiver.time = 2;
            assertNull("running: not started again", tick(app));
            assertEquals(3, ScanLoginReceiver.time);
            tick(app);
            tick(app);
            assertEquals("counts to 4, then starts over", 0, ScanLoginReceiver.time);

            s.destroy();
            // Destroying the service and emptying the running list makes it look stopped, so the
            // guard must start it again and no tick is counted.
            shadowOf(am).setServices(Collections.emptyList());
            start = tick(app);
            assertEquals("stopped: started again", GuarderService.class.getName(), start.getComponent().getClassName());
            assertEquals("no counting without the service", 0, ScanLoginReceiver.time);
        } finally {
            // The field is static and survives into later tests in the process, so it is reset
            // whatever the outcome.
            ScanLoginReceiver.time = 10;
        }
    }

    @Test
    public void refreshThreadStartsOncePerProcess() throws Exception {
        RefreshThread t = RefreshThread.getInstance();
        // an earlier test's call screen may have ended it (statics live on between tests): started once is what counts
        assertTrue("started by MyApplication", t.getState() != Thread.State.NEW && t.isRun());
        t.reFreshDate();
        assertSame(t, RefreshThread.getInstance());

        // clearing the flag, as the video screen does, ends the loop within one pass (9 s); on a thread of its own, so the shared one runs on
        RefreshThread own = new RefreshThread();
        own.setRun(true);
        own.start();
        own.setRun(false);
        // The flag is cleared right after start; the 10 s join covers one full pass of the loop.
        own.join(10000);
        assertFalse(own.isAlive());
    }
}
