/*
 * Reads and writes single string values in named SharedPreferences files, holding only the
 * application context so an instance does not keep an activity alive.
 */
package com.ixsatia.community.util;

import android.content.Context;

/**
 * SharedPreferences 读写，file 为文件名
 */
public class SharedPrefControl {
    private Context mContext;

    public SharedPrefControl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @return 保存的值，不存在时为 ""
     */
    public String getSPValue(String file, String key) {
        return mContext.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public void setSPValue(String file, String key, String value) {
        // apply writes to disk in the background, but a getSPValue right after already sees the
        // new value through the in-memory preferences.
        mContext.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
