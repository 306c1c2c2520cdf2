// Stand-in for the UCS IM manager, written from this app's calls: keeps the SDK status listener that
// UCSManager.reportStatus(int) (a stand-in-only entry point) reports to.
package com.yzxIM;

import android.content.Context;

import com.yzxtcp.listener.ISdkStatusListener;

public class IMManager {
    private static IMManager instance;
    private volatile ISdkStatusListener statusListener;

    public static synchronized IMManager getInstance(Context context) {
        if (instance == null) instance = new IMManager();
        return instance;
    }

    public void setISdkStatusListener(ISdkStatusListener listener) {
        statusListener = listener;
    }

    public ISdkStatusListener getISdkStatusListener() {
        return statusListener;
    }
}
