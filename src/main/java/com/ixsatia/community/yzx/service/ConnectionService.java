/*
 * Keeps the VoIP stack alive in a sticky service. onCreate initialises VoipCore and registers this
 * service as the UCSCall state listener, and onDestroy removes it, so events arrive only while the
 * service exists. Call events are turned into an activity start or into in-app broadcasts.
 */
package com.ixsatia.community.yzx.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixsatia.community.ui.activity.activity_calling.call.VideoActivity;
import com.ixsatia.community.ui.activity.activity_calling.call.VideoPresenter;
import com.ixsatia.community.yzx.tools.UIDfineAction;
import com.lanlevio.api.CallStateListener;
import com.lanlevio.api.UCSCall;
import com.lanlevio.voip.VoipCore;

import org.xutils.common.util.LogUtil;

/**
 * VoIP 通话服务：启动 VoipCore，监听来电和通话状态。
 * 来电打开 VideoActivity（extra "phoneNumber"），状态变化以 UIDfineAction 广播发出。
 */
public class ConnectionService extends Service implements CallStateListener {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("ConnectionService开启了");
        VoipCore.init(getApplicationContext());
        UCSCall.addCallStateListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-registers the listener.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops callbacks from reaching a service that is
        // being torn down.
        UCSCall.removeCallStateListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 门口机来电
     */
    @Override
    public void onIncomingCall(String callId, String callerNumber) {
        LogUtil.e("来电:" + callerNumber);
        // The static field is set before the activity starts, so it already holds this call's id
        // when the activity opens.
        VideoPresenter.IncomingCallId = callId;
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("phoneNumber", callerNumber);
        // NEW_TASK is required to start an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onAnswer(String callId) {
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(new Intent(UIDfineAction.ACTION_ANSWER).setPackage(getPackageName()));
    }

    /**
     * 通话结束，reason 为状态码（本端挂断时为 0）
     */
    @Override
    public void onHangUp(String callId, int reason) {
        LogUtil.e("通话结束:" + reason);
        Intent intent = new Intent(UIDfineAction.ACTION_DIAL_STATE);
        // The hang-up reason travels unchanged as the int extra "state".
        intent.putExtra("state", reason);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
