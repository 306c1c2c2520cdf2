// Stand-in for the VoIP media engine manager, written from this app's calls (MediaEngineInitializer,
// ConnectivityReceiver). There is no media or video library here: loading succeeds, isHasVideoLib() is false, init
// needs the engine loaded and a Context, configs are checked (nothing reads them), and events go to the IUGoCallbacks owner.
package com.gl.softphone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UGoManager {
    public static final int CFG_UGO = 0;
    public static final int CFG_MEDIA = 100;
    public static final int EVENT_INIT = 1;
    public static final int EVENT_NETWORK = 2;

    private static UGoManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean loaded, inited;
    private int networkType = -1;
    private IUGoCallbacks callbacks;

    public static synchronized UGoManager getInstance() {
        if (instance == null) instance = new UGoManager();
        return instance;
    }

    public synchronized int pub_UGoLoadMediaEngine() {
        loaded = true;
        return 0;
    }

    public synchronized void pub_setAndroidContext(Context ctx) {
        context = ctx;
    }

    /** 0 once the engine is loaded and a Context is set, else -1. */
    public synchronized int pub_UGoInit() {
        inited = loaded && context != null;
        return inited ? 0 : -1;
    }

    public synchronized void pub_UGoCallbacks(IUGoCallbacks cb) {
        callbacks = cb;
        if (inited) event(EVENT_INIT, 0, "init");
    }

    public boolean isHasVideoLib() {
        return false;
    }

    /** 0 when cfg fits the module (CFG_MEDIA takes MediaCfg, CFG_UGO takes UGoCfg); -1 before init or for a wrong type. */
    public synchronized int pub_UGoSetConfig(int module, Object cfg, int flag) {
        if (!inited) return -1;
        boolean ok = (module == CFG_MEDIA && cfg instanceof UGoAPIParam.MediaCfg) || (module == CFG_UGO && cfg instanceof UGoAPIParam.UGoCfg);
        return ok ? 0 : -1;
    }

    public synchronized int pub_UGoUGoUpdateNetworkType(int type) {
        if (type != networkType) {
            networkType = type;
            event(EVENT_NETWORK, type, "network");
        }
        return 0;
    }

    private void event(final int type, final int reason, final String message) {
        final IUGoCallbacks cb = callbacks;
        if (cb == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                cb.eventCallback(type, reason, message);
            }
        });
    }
}
