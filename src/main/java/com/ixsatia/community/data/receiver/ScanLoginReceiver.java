/*
 * Counts incoming broadcasts in static fields shared by all instances, cycling time from 0 up to 4
 * and then resetting it.
 */
package com.ixsatia.community.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.xutils.common.util.LogUtil;

public class ScanLoginReceiver extends BroadcastReceiver {
    private final String STATUS_LOGINED = "LOGINED";
    private final String STATUS_UNLOGIN = "UNLOGIN";
    private Handler handler = new Handler();
    public static boolean isRun = true;
    public static int time = 10;

    public ScanLoginReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("qin接收到广播" + intent.getAction());
        // From the initial 10, the first broadcast resets time to 0 and the next four raise it to
        // 4. The sixth broadcast resets it again, so the reset branch runs on every fifth
        // broadcast after the first.
        if (time < 4) {
            time++;
        } else {
            time = 0;
            if (isRun) {
            }
        }
    }
}
