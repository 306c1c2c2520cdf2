// Stand-in for the UCS VoIP SDK's call control, written from this app's calls. It keeps the state of the one call
// (ringing, answered, ended), the speaker (through AudioManager), mic mute, ringing, the video views and cameras,
// and passes DTMF to the door-station side (DoorStation, the stand-in-only entry point that places and ends calls).
package com.lanlevio.api;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.yzxtcp.tools.CustomLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCSCall {
    static final String IDLE = "idle", RINGING = "ringing", ANSWERED = "answered", ENDED = "ended";

    static final List<CallStateListener> listeners = new CopyOnWriteArrayList<>();
    static final Handler main = new Handler(Looper.getMainLooper());

    // the current (or last) call
    static String callId;
    static String state = IDLE;
    static final List<Integer> dtmf = new ArrayList<>();

    private static boolean micMute;
    private static boolean ringing;
    private static ViewGroup localView;
    private static boolean localPreview;

    public static void addCallStateListener(CallStateListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public static void removeCallStateListener(CallStateListener l) {
        listeners.remove(l);
    }

    static synchronized boolean isLive() {
        return RINGING.equals(state) || ANSWERED.equals(state);
    }

    /** Answers the ringing call (the app passes "" for "the current call"). */
    public static void answer(String id) {
        final String answered;
        synchronized (UCSCall.class) {
            if (!RINGING.equals(state) || !matches(id)) return;
            state = ANSWERED;
            ringing = false;
            answered = callId;
        }
        CustomLog.i("call " + answered + " answered");
        main.post(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener l : listeners) l.onAnswer(answered);
            }
        });
    }

    /** Hangs up the live call from this side. */
    public static void hangUp(String id) {
        synchronized (UCSCall.class) {
            if (!isLive() || !matches(id)) return;
        }
        end(0);
    }

    static void end(final int reason) {
        final String ended;
        synchronized (UCSCall.class) {
            if (!isLive()) return;
            state = ENDED;
            ringing = false;
            localPreview = false;
            ended = callId;
        }
        CustomLog.i("call " + ended + " ended, reason " + reason);
        main.post(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener l : listeners) l.onHangUp(ended, reason);
            }
        });
    }

    private static boolean matches(String id) {
        return id == null || id.isEmpty() || id.equals(callId);
    }

    /** The live call's id, "" when there is none. */
    public static synchronized String getCurrentCallId() {
        return isLive() ? callId : "";
    }

    /** DTMF reaches the door station only while the call is answered. */
    public static synchronized void sendDTMF(int code, Object display) {
        if (ANSWERED.equals(state)) dtmf.add(code);
        CustomLog.i("DTMF " + code + (ANSWERED.equals(state) ? " sent" : " dropped: no answered call"));
    }

    public static void setSpeakerphone(Context context, boolean on) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
    }

    public static boolean isSpeakerphoneOn(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
    }

    public static synchronized void setMicMute(boolean mute) {
        micMute = mute;
    }

    public static synchronized boolean isMicMute() {
        return micMute;
    }

    /** Rings for an incoming call that still rings. */
    public static synchronized void startRinging(Context context, boolean incoming) {
        ringing = RINGING.equals(state);
    }

    public static synchronized void stopRinging(Context context) {
        ringing = false;
    }

    public static synchronized void stopCallRinging(Context context) {
        ringing = false;
    }

    public static synchronized boolean isRinging() {
        return ringing;
    }

    /** Puts a video surface into each of the two containers. */
    public static void initCameraConfig(Context context, ViewGroup remote, ViewGroup local) {
        synchronized (UCSCall.class) {
            localView = local;
        }
        for (ViewGroup g : new ViewGroup[]{remote, local}) {
            if (g == null) continue;
            boolean has = false;
            for (int i = 0; i < g.getChildCount(); i++) has |= g.getChildAt(i) instanceof SurfaceView;
            if (!has) g.addView(new SurfaceView(context), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** True while the local camera preview runs in the configured local view. */
    public static synchronized boolean isCameraPreviewStatu(Context context) {
        return localPreview && localView != null;
    }

    public static synchronized void refreshCamera(UCSCameraType type, UCSFrameType frame) {
        if (localView == null || !isLive()) return;
        if (type == UCSCameraType.LOCALCAMERA || type == UCSCameraType.BACKGROUNDCAMERA || type == UCSCameraType.ALL) localPreview = true;
    }

    public static synchronized void closeCamera(UCSCameraType type) {
        if (type != UCSCameraType.REMOTECAMERA) localPreview = false;
    }

    /** REMOTECAMERA: receive the far side's video only. */
    public static synchronized void switchVideoMode(UCSCameraType type) {
        localPreview = type != UCSCameraType.REMOTECAMERA && localView != null;
    }

    public static synchronized void switchCameraDevice(int index, RotateType rotate) {
    }

    public static synchronized void videoUpdateLocalRotation(int landscape, int degrees) {
    }
}
