/*
 * Process-wide VoIP core. init builds one instance per application context. Building it sets up
 * the media engine with the instance as its UGo callback, registers a connectivity receiver, and
 * installs a CallInfoProvider through UCSManager. eventCallback only logs UGo events, and
 * getContext and getUserId give static access to the stored context and the current account.
 */
package com.lanlevio.voip;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.gl.softphone.IUGoCallbacks;
import com.gl.softphone.UGoManager;
import com.yzxtcp.UCSManager;
import com.yzxtcp.tools.CustomLog;

/**
 * <pre>
 * VoIP 核心：初始化媒体组件，接收 UGo 回调，监听网络变化，提供通话信息
 * </pre>
 */
public class VoipCore implements IUGoCallbacks {

    /**
     * Package-visible and set in the constructor; null until init has run once.
     */
    static Context appContext;
    private static VoipCore instance;

    /**
     * 每个应用只创建一次（由 ConnectionService 调用）
     */
    public static synchronized VoipCore init(Context context) {
        // A new instance is built only on the first call or when a different application context
        // arrives; otherwise the existing one is returned, so setup and receiver registration do
        // not repeat.
        if (instance == null || appContext != context.getApplicationContext()) {
            instance = new VoipCore(context);
        }
        return instance;
    }

    private VoipCore(Context context) {
        appContext = context.getApplicationContext();

        /*** 初始化媒体组件，并注册本对象为 UGo 回调 */
        new MediaEngineInitializer(this).run();

        /*** 监听网络变化 */
        appContext.registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        /*** 提供当前通话信息 */
        UCSManager.setTransStock(new CallInfoProvider(this));
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * 当前登录的 VoIP 账号，未登录时为 null
     */
    public static String getUserId() {
        return UCSManager.getUserId();
    }

    @Override
    public void eventCallback(int type, int reason, String message) {
        switch (type) {
            case UGoManager.EVENT_INIT:
                // Reason 0 is logged as a successful init and any other value as a failure, with
                // the code appended.
                CustomLog.v((reason == 0 ? "UGo初始化完成:" : "UGo初始化失败:") + reason);
                break;
            case UGoManager.EVENT_NETWORK:
                CustomLog.v("UGo网络类型:" + reason);
                break;
            default:
                CustomLog.v("UGo事件:" + type + "," + reason + "," + message);
                break;
        }
    }
}
