/*
 * Action strings and a code-to-label table shared by whatever sends and receives call broadcasts;
 * dialState is filled once, when the class is first loaded.
 */
package com.ixsatia.community.yzx.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 通话相关的广播 action（由 ConnectionService 发出，通话界面接收）
 */
public class UIDfineAction {
    /** 通话状态变化，int extra "state" 为 VoIP 状态码 */
    public static final String ACTION_DIAL_STATE = "com.ixsatia.community.yzx.ACTION_DIAL_STATE";
    /** 通话已接通 */
    public static final String ACTION_ANSWER = "com.ixsatia.community.yzx.ACTION_ANSWER";
    /** 通话时长 */
    public static final String ACTION_CALL_TIME = "com.ixsatia.community.yzx.ACTION_CALL_TIME";
    /** 视频网络信号，int extra "state"，String extra "videomsg" */
    public static final String ACTION_NETWORK_STATE = "com.ixsatia.community.yzx.ACTION_NETWORK_STATE";
    /** 网络断开 */
    public static final String ACTION_NET_ERROR_KICKOUT = "com.ixsatia.community.yzx.ACTION_NET_ERROR_KICKOUT";

    /**
     * 通话状态码：300210~300259 为呼叫/通话的结束和失败码（300222、300247 除外，不结束通话），
     * 300261 为已在其他设备接听，300318 为来电结束（停止响铃）
     */
    public static final Map<Integer, String> dialState = new HashMap<>();

    static {
        // Adds 50 entries, 300210 to 300259 inclusive; the puts below then overwrite two of them
        // and add two more, leaving 52 entries.
        for (int code = 300210; code <= 300259; code++) {
            dialState.put(code, "通话结束");
        }
        // These puts must run after the loop, or the loop would reset 300222 and 300247 to the end
        // label.
        dialState.put(300222, "通话状态");
        dialState.put(300247, "通话状态");
        dialState.put(300261, "已在其他设备接听");
        dialState.put(300318, "通话结束");
    }
}
