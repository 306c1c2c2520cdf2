// Stand-in for the UCS VoIP SDK's status/result holder, written from this app's calls: a reason code and its message.
package com.yzxtcp.data;

public class UcsReason {
    private final int reason;
    private final String msg;

    public UcsReason(int reason, String msg) {
        this.reason = reason;
        this.msg = msg;
    }

    public int getReason() {
        return reason;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return reason + " " + msg;
    }
}
