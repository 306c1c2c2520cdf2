// Stand-in for the UCS VoIP SDK's preference store, written from this app's calls: the SDK's SharedPreferences
// file "yunzhixun_preference" (the same file the app's CallInfoProvider reads).
package com.lanlevio.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    public static final String FILE = "yunzhixun_preference";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
