/*
 * Handles connectivity-change broadcasts. It reads the current network type and reports it to
 * NetworkStateHelper only while a non-empty user id is set. It then passes a remapped type to the
 * UGo engine.
 */
package com.lanlevio.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.gl.softphone.UGoManager;
import com.lanlevio.tools.NetworkStateHelper;
import com.yzxtcp.tools.CustomLog;
import com.yzxtcp.tools.NetWorkTools;

/**
 * <pre>
 * 监听网络状态改变的广播接收器
 * </pre>
 */
final class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored entirely.
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {

            int networkType = NetWorkTools.getCurrentNetWorkType(VoipCore.appContext);
            
            CustomLog.v("voipCore network change ... networkType = "+networkType);
            
            // 已登录时通知网络变化
            if (VoipCore.getUserId() != null && VoipCore.getUserId().length() > 0) {
                NetworkStateHelper.notifyNetworkChanged(networkType, false);
            }
            
            // 将网络类型转换为UGo使用的取值
            networkType = networkType == 4 ? 8 : (networkType == 8 ? 1 : networkType);
            UGoManager.getInstance().pub_UGoUGoUpdateNetworkType(networkType);

        }
    }
}
