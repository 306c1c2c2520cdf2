/*
 * Starts the open-door service each time the screen turns on, unless the user has switched the
 * feature off. One shared instance is registered at runtime for ACTION_SCREEN_ON. onReceive checks
 * the stored setting and the logged-in user before starting the service.
 */
package com.ixsatia.community.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.service.OpendoorService;
import com.ixsatia.community.util.SharedPrefControl;

import org.xutils.common.util.LogUtil;

/**
 * 亮屏开门：屏幕点亮时启动 OpendoorService 尝试开门一次。
 * "screenOnOpendoor" 为 "false" 时关闭（OpendoorActivity 中设置），未设置视为开启。
 */
public class ScreenActionReceiver extends BroadcastReceiver {
    private static ScreenActionReceiver instance;
    private Context mRegisteredContext;

    public ScreenActionReceiver() {
    }

    public static synchronized ScreenActionReceiver getInstance() {
        if (instance == null) {
            instance = new ScreenActionReceiver();
        }
        return instance;
    }

    /**
     * 注册屏幕点亮广播（只能动态注册），同一个 Context 重复调用只注册一次
     */
    public void registerScreenActionReceiver(Context context) {
        // Contexts are compared by identity: a repeat call with the same Context does nothing,
        // while a different Context registers again and becomes the one remembered.
        if (mRegisteredContext != context) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
            mRegisteredContext = context;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            return;
        }
        // Only the exact string "false" turns the feature off. The check below puts the literal
        // first, so a null value counts as on and does not throw.
        String screenOnOpendoor = new SharedPrefControl(context).getSPValue("screenOnOpendoor", "screenOnOpendoor");
        LogUtil.e("屏幕点亮, screenOnOpendoor=" + screenOnOpendoor);
        // OpendoorService 需要已登录的用户
        if (!"false".equals(screenOnOpendoor) && DataManager.getInstance().getLocalUser() != null) {
            context.startService(new Intent(context, OpendoorService.class));
        }
    }
}
