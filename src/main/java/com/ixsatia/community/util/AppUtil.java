/*
 * Returns the installed app's versionName from PackageManager, or an empty string when the lookup
 * throws.
 */
package com.ixsatia.community.util;

import android.content.Context;

/**
 * 应用信息
 */
public class AppUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
