// Stand-in for the UCS VoIP SDK's network-change hook, written from this app's calls: remembers the network type;
// losing the network drops the VoIP connection (the app's periodic check then reconnects).
package com.lanlevio.tools;

import com.yzxtcp.UCSManager;
import com.yzxtcp.tools.CustomLog;
import com.yzxtcp.tools.NetWorkTools;

public class NetworkStateHelper {
    private static volatile int networkType = -1;

    public static void notifyNetworkChanged(int type, boolean force) {
        CustomLog.v("network type " + networkType + " -> " + type);
        networkType = type;
        if (type == NetWorkTools.NETWORK_NONE) UCSManager.networkLost();
    }
}
