// Stand-in for the push SDK's internal logger, written from this app's calls (cn/jpush/android/b/a.java).
package cn.jpush.android.d;

import android.util.Log;

/** Log calls; each name gets the level its call sites suggest. */
public class e {

    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void a(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void j(String tag, String msg) {
        Log.e(tag, msg);
    }
}
