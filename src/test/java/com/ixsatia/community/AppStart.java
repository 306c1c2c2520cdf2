package com.ixsatia.community;

import android.app.Activity;
import android.app.Service;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner (README's start command; not matched by `mvn test`): runs the app as Android would, against the
 * backend stand-in, then saves target/start.png and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void backend() {
        // Starts the backend before the first test, so the app created for the test finds the
        // proxy properties already set.
        System.out.println("Backend stand-in on 127.0.0.1:" + TestHost.backend().port());
    }

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + TestHost.app().getClass().getName());
        // Services the application's onCreate asked for. The second loop below shows those the
        // launched screen started.
        for (Service s : TestHost.runStartedServices()) System.out.println("Service: " + s.getClass().getName());
        Activity a = TestHost.launch();
        for (Service s : TestHost.runStartedServices()) System.out.println("Service: " + s.getClass().getName());
        // A fixed 1500 ms of main-looper idling, since the condition never holds. The screenshot
        // then shows the answers applied.
        TestHost.waitFor(() -> false, 1500);   // let the first requests come back
        System.out.println("Screen: " + a.getClass().getName());
        for (String t : TestHost.texts(a)) System.out.println("  " + t);
        // The file goes to target/start.png, and target must already exist.
        System.out.println("Screenshot: " + TestHost.screenshot(a, "start"));
    }
}
