// Stand-in for the UCS VoIP SDK's connection-status listener, written from this app's calls.
package com.yzxtcp.listener;

import com.yzxtcp.data.UcsReason;

public interface ISdkStatusListener {
    void onSdkStatus(UcsReason reason);
}
