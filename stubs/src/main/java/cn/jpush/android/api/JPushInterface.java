// Stand-in for the JPush client SDK's entry point, written from this app's calls (MyApplication, JPushReceiver,
// JPushManager). While an alias is set, a background thread polls the backend stand-in's push queue
// (GET http://push.example/push/poll?alias=<alias> -> JSON array of message strings, through HttpURLConnection, so
// http.proxyHost/http.proxyPort apply) about once a second and sends each message to the app as an
// ACTION_MESSAGE_RECEIVED broadcast with EXTRA_MESSAGE, on the main thread. Stand-in-only: pollNow(Context) polls once.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jiguang.net.HttpUtils;

import org.json.JSONArray;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

    static final String POLL_URL = "http://push.example/push/poll?alias=";
    private static final String TAG = "JPush";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final AtomicInteger generation = new AtomicInteger();
    private static volatile Context appContext;
    private static volatile boolean debug;
    private static volatile String alias;

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        log("init " + appContext.getPackageName());
    }

    /** Sets the alias the backend pushes to; null or "" clears it and stops polling. */
    public static void setAlias(Context context, String newAlias, final TagAliasCallback callback) {
        if (context != null) appContext = context.getApplicationContext();
        final String set = newAlias == null ? "" : newAlias;
        alias = set.isEmpty() ? null : set;
        final int gen = generation.incrementAndGet();
        log("alias = '" + set + "'");
        if (alias != null) {
            Thread poller = new Thread("jpush-poll") {
                @Override
                public void run() {
                    while (gen == generation.get()) {
                        try {
                            poll();
                        } catch (Exception e) {
                            log("poll failed: " + e);
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            poller.setDaemon(true);
            poller.start();
        }
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // This stub always reports 0 (done), whatever the alias. The JPush SDK can
                    // pass a nonzero code to gotResult when the alias could not be set.
                    callback.gotResult(0, set, null);
                }
            });
        }
    }

    public static String getAlias() {
        return alias;
    }

    /** Stand-in only: polls once on the calling thread; returns the number of messages sent (-1 when the poll failed). */
    public static int pollNow(Context context) {
        if (context != null) appContext = context.getApplicationContext();
        try {
            return poll();
        } catch (Exception e) {
            log("poll failed: " + e);
            return -1;
        }
    }

    private static int poll() throws Exception {
        String a = alias;
        final Context ctx = appContext;
        if (a == null || ctx == null) return 0;
        JSONArray messages = new JSONArray(HttpUtils.get(POLL_URL + URLEncoder.encode(a, "UTF-8"), 5000));
        for (int i = 0; i < messages.length(); i++) {
            final Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
            intent.setPackage(ctx.getPackageName());
            intent.putExtra(EXTRA_MESSAGE, messages.getString(i));
            log("message for " + a + ": " + messages.getString(i));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ctx.sendBroadcast(intent);
            } else {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        ctx.sendBroadcast(intent);
                    }
                });
            }
        }
        return messages.length();
    }

    private static void log(String msg) {
        if (debug) Log.d(TAG, msg);
    }
}
