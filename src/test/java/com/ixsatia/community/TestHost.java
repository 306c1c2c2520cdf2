package com.ixsatia.community;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared pieces of the Robolectric tests: backend stand-in + proxy and requests to it, a stored user, started services, launcher, taps, screen texts, screenshots. */
public final class TestHost {
    private static BackendServer backend;

    /** Starts the backend stand-in (once) and points the app's HTTP at it. Call from @BeforeClass: the app is created after it. */
    public static synchronized BackendServer backend() {
        // Started once per JVM and shared by every test class. synchronized keeps two callers from
        // starting two servers.
        if (backend == null) {
            // Port 0 lets the system pick a free port.
            backend = BackendServer.start(0);
            // HttpURLConnection and OkHttp's default proxy selector read these properties.
            // Requests for the app's host then reach the backend through the proxy.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
        return backend;
    }

    /** Stores the backend's user, a member of those houses, as LoginPresenter does after login. */
    public static User login(String id, String... houses) {
        // The user record comes from the backend, so ids and mobile match what login would return.
        User u = DataManager.getInstance().getGson().fromJson(backend().record("user", id), User.class);
        u.setHouses(new ArrayList<>(Arrays.asList(houses)));
        DataManager.getInstance().setCurrentUserMobile(u.getMobile());
        DataManager.getInstance().setLocalUser(u);
        return u;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the services the app asked for (Robolectric only records startService); returns them. */
    public static List<Service> runStartedServices() throws Exception {
        List<Service> started = new ArrayList<>();
        Intent i;
        // The queue is read again after each service starts, so services started by other
        // services' onCreate or onStartCommand also run.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            // startCommand with flags 0 and start id 1, as for a first start.
            started.add(Robolectric.buildService(c, i).create().startCommand(0, 1).get());
        }
        // Runs work the services posted to the main looper before returning.
        idle();
        return started;
    }

    /** Starts the manifest's MAIN/LAUNCHER activity the way the launcher would. */
    public static Activity launch() throws Exception {
        Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the screen is visible and laid out.
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background replies post to it); false on timeout. */
    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Wall-clock time: background HTTP replies arrive on real threads, not on the paused
        // looper clock.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idles before checking, so a condition already met after one pass returns at once.
            idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            // Gives background threads time to post their replies.
            Thread.sleep(20);
        }
    }

    /** A tap: xUtils' @Event drops a click that comes within 300 ms (wall clock) of the last one, as a finger would not tap that fast. */
    public static void click(View v) throws InterruptedException {
        // Sleeps 350 ms, more than the 300 ms window, so back-to-back taps all count.
        Thread.sleep(350);
        v.performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A request to the backend stand-in through the proxy, with a form body or none; returns the answer's body (any status). */
    public static String http(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.community.example/" + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Error statuses (400 and up) have their body on the error stream.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The texts the screen shows: every shown TextView's (buttons and fields included) id, text and hint. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        walk(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void walk(View v, List<String> out) {
        // A hidden view hides all its children too, so the whole subtree is skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Ids with no package byte, such as generated ones, have no resource entry. Looking
            // them up would throw, so they print without a name.
            String id = v.getId() == View.NO_ID || (v.getId() >>> 24) == 0 ? "" : v.getResources().getResourceEntryName(v.getId());
            String s = v.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + ": \"" + t.getText() + "\"";
            if (t.getHint() != null) s += " (hint \"" + t.getHint() + "\")";
            // Views with neither text nor hint are left out.
            if (t.getText().length() > 0 || t.getHint() != null) out.add(s);
        }
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) walk(((ViewGroup) v).getChildAt(k), out);
    }

    /** Draws the activity's window into target/<name>.png (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity a, String name) throws Exception {
        View d = a.getWindow().getDecorView();
        // createBitmap needs a non-zero size, so the window must already be laid out.
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        // The target directory must already exist, or opening the file fails.
        File f = new File("target", name + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f.getAbsoluteFile();
    }
}
