// Stand-in for the UCS VoIP SDK's sign-in listener, written from this app's calls.
package com.yzxtcp.listener;

import com.yzxtcp.data.UcsReason;

public interface ILoginListener {
    void onLogin(UcsReason reason);
}
