// Stand-in for the UCS VoIP SDK's service facade, written from this app's calls: reports the connection state.
package com.lanlevio.api;

import com.yzxtcp.UCSManager;

public class UCSService {
    public static boolean isConnected() {
        return UCSManager.isConnected();
    }
}
