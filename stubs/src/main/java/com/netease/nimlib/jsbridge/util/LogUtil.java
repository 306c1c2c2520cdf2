// Stand-in for the NetEase JS-bridge log helper, written from this app's calls.
package com.netease.nimlib.jsbridge.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "jsbridge";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
