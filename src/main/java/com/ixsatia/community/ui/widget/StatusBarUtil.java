/*
 * Makes the status bar translucent and tints it with a color resource through
 * SystemBarTintManager.
 */
package com.ixsatia.community.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * A tools class for statusBar<br>
 * 状态栏工具类
 */
public class StatusBarUtil {

    /**
     * Sets or clears only the translucent-status bit, keeping every other window flag, then writes
     * the attributes back to the window.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatus(final Window win,final boolean on) {
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Translucency is turned on first so the tint view that SystemBarTintManager draws shows
     * through the status bar; resId is a color resource.
     */
    public static void setStatusBarColor(Activity activity,int resId){

        setTranslucentStatus(activity.getWindow(),true);
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(resId);
    }

}
