// Stand-in-only entry point for the door station side of a UCS VoIP call (no such class in the real SDK): a run or
// test places an incoming call with a caller id, ends it with a call-state code, and reads what reached the door
// station (DTMF codes) and the app's call info (its installed UCSTransStock).
package com.lanlevio.api;

import com.yzxtcp.UCSManager;
import com.yzxtcp.tools.CustomLog;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

import java.util.ArrayList;
import java.util.List;

public class DoorStation {
    private static int nextId = 1;

    /** Calls the signed-in app; returns the call id, or null while a call is live or the app is not connected. */
    public static String call(final String callerNumber) {
        final String id;
        synchronized (UCSCall.class) {
            if (UCSCall.isLive() || !UCSManager.isConnected()) return null;
            id = String.valueOf(nextId++);
            UCSCall.callId = id;
            UCSCall.state = UCSCall.RINGING;
            UCSCall.dtmf.clear();
        }
        CustomLog.i("incoming call " + id + " from " + callerNumber);
        UCSCall.main.post(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener l : UCSCall.listeners) l.onIncomingCall(id, callerNumber);
            }
        });
        return id;
    }

    /** The door station ends the live call with a call-state code (e.g. 300225). */
    public static void end(int stateCode) {
        UCSCall.end(stateCode);
    }

    public static List<Integer> dtmf() {
        synchronized (UCSCall.class) {
            return new ArrayList<>(UCSCall.dtmf);
        }
    }

    /** "idle", "ringing", "answered" or "ended". */
    public static String state() {
        synchronized (UCSCall.class) {
            return UCSCall.state;
        }
    }

    public static String callInfo() {
        UCSTransStock stock = UCSManager.getTransStock();
        return stock == null ? null : stock.onPreviewImgData();
    }
}
