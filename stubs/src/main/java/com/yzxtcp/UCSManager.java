// Stand-in for the UCS VoIP SDK's connection manager, written from this app's calls. connect() asks the backend
// stand-in whether the token was issued (GET http://api.service.example/ucpass/check?token=..., through
// HttpURLConnection, so http.proxyHost/http.proxyPort apply) and answers on the main thread.
// Stand-in-only entry point: reportStatus(int) reports a status (e.g. 300102, signed in elsewhere) to the listener
// set through IMManager.setISdkStatusListener.
package com.yzxtcp;

import android.os.Handler;
import android.os.Looper;

import cn.jiguang.net.HttpUtils;

import com.yzxIM.IMManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;
import com.yzxtcp.listener.ISdkStatusListener;
import com.yzxtcp.tools.CustomLog;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class UCSManager {
    public static final int REASON_CONNECTED = 300107;
    public static final int REASON_KICKED_OUT = 300102;
    public static final int REASON_TOKEN_INVALID = 300103;
    public static final int REASON_CHECK_FAILED = 300104;
    static final String CHECK_URL = "http://api.service.example/ucpass/check?token=";

    private static volatile boolean connected;
    private static volatile String userId;
    private static final AtomicInteger generation = new AtomicInteger();
    private static volatile UCSTransStock transStock;
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void connect(final String token, final ILoginListener listener) {
        final int gen = generation.incrementAndGet();
        new Thread("ucs-connect") {
            @Override
            public void run() {
                int reason;
                String msg;
                String id = null;
                try {
                    JSONObject answer = new JSONObject(HttpUtils.get(CHECK_URL + URLEncoder.encode(token == null ? "" : token, "UTF-8"), 10000));
                    if (answer.optBoolean("valid")) {
                        reason = REASON_CONNECTED;
                        msg = "connected";
                        id = answer.has("userId") && !answer.isNull("userId") ? answer.optString("userId") : null;
                    } else {
                        reason = REASON_TOKEN_INVALID;
                        msg = "token rejected";
                    }
                } catch (Exception e) {
                    reason = REASON_CHECK_FAILED;
                    msg = "token check failed: " + e;
                }
                final UcsReason r = new UcsReason(reason, msg);
                final String uid = id;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation.get()) return; // a later connect/disconnect replaced this one
                        connected = r.getReason() == REASON_CONNECTED;
                        userId = connected ? uid : null;
                        CustomLog.i("connect: " + r);
                        if (listener != null) listener.onLogin(r);
                    }
                });
            }
        }.start();
    }

    public static void disconnect() {
        generation.incrementAndGet();
        connected = false;
        userId = null;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setTransStock(UCSTransStock stock) {
        transStock = stock;
    }

    public static UCSTransStock getTransStock() {
        return transStock;
    }

    /** Stand-in only: the network went away (NetworkStateHelper), so the connection drops. */
    public static void networkLost() {
        connected = false;
    }

    /** Stand-in only: reports a status reason to the IM status listener on the main thread. */
    public static void reportStatus(final int reason) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (reason == REASON_KICKED_OUT) {
                    connected = false;
                    userId = null;
                }
                ISdkStatusListener l = IMManager.getInstance(null).getISdkStatusListener();
                if (l != null) l.onSdkStatus(new UcsReason(reason, reason == REASON_KICKED_OUT ? "signed in elsewhere" : "status"));
            }
        });
    }
}
