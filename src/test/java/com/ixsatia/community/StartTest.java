/*
 * Checks that the app starts under MyApplication and reaches the login screen. It runs the
 * services the app asked for and looks for ConnectionService among them as a sign that the
 * application's onCreate got that far. It then launches the manifest's launcher activity and
 * expects LoginActivity with its title, fields and both buttons shown.
 */
package com.ixsatia.community;

import android.app.Activity;
import android.app.Service;
import android.view.View;
import android.widget.TextView;

import com.ixsatia.community.ui.activity.login.LoginActivity;
import com.ixsatia.community.yzx.service.ConnectionService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app starts, with MyApplication, to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void backend() {
        // Starts the backend before the app is created, so its first requests go to it.
        TestHost.backend();
    }

    @Test
    public void startsToLoginScreen() throws Exception {
        assertTrue(TestHost.app() instanceof MyApplication);
        assertSame(TestHost.app(), MyApplication.getInstance());
        List<Service> services = TestHost.runStartedServices();
        assertTrue("onCreate ran to its end", services.stream().anyMatch(s -> s instanceof ConnectionService));

        Activity a = TestHost.launch();
        assertTrue(a instanceof LoginActivity);
        assertEquals(a.getString(R.string.login), ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
        for (int id : new int[]{R.id.tv_top_title, R.id.et_phone, R.id.et_vercode, R.id.btn_code, R.id.btn_login}) {
            View v = a.findViewById(id);
            // The resource entry name in the message says which view was missing or hidden.
            assertTrue(a.getResources().getResourceEntryName(id) + " shown", v != null && v.isShown());
        }
        String shown = String.join("\n", TestHost.texts(a));
        // TestHost.texts lists each shown view with its id name, so the joined text must name the
        // two buttons and the phone field.
        assertTrue(shown, shown.contains("btn_code") && shown.contains("btn_login") && shown.contains("et_phone"));
    }
}
