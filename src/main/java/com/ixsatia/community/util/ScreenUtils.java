/*
 * Turns the screen on and lets a window appear over the lock screen. A short bright wake lock with
 * ACQUIRE_CAUSES_WAKEUP powers the display. Only when the context is an Activity is that activity
 * also set to show over the keyguard and dismiss it. It uses Activity APIs on Android 8.1 and
 * later and window flags on older versions.
 */
package com.ixsatia.community.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

/**
 * 屏幕工具
 */
public class ScreenUtils {

    /**
     * 点亮屏幕并解除锁屏（来电、被挤下线时）
     */
    @SuppressWarnings("deprecation")
    public static void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "community:wakeup");
            // The 10 * 1000 ms timeout makes the wake lock release itself after 10 seconds, since
            // no handle to it is kept.
            wakeLock.acquire(10 * 1000L);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // setShowWhenLocked, setTurnScreenOn and requestDismissKeyguard need API 27; older
            // versions use the deprecated window flags, which is what the SuppressWarnings covers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.setShowWhenLocked(true);
                activity.setTurnScreenOn(true);
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null) {
                    // The empty callback ignores the dismissal result; on a secure keyguard the
                    // system still asks the user to unlock.
                    km.requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback() {
                    });
                }
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }
    }
}
