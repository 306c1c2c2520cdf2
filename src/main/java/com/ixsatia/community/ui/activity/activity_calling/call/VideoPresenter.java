/*
 * Runs an incoming video call for a view that must also be an Activity. The constructor attaches
 * the view, reads deviceId and fetches the device name, starts ringing on the speaker, registers a
 * broadcast receiver for call events and an accelerometer listener that turns the local video,
 * then shows the video. Answering and rejecting come from the view through answer, reject and
 * hangup, while dial-state broadcasts queue a delayed close through mHandler that finishes the
 * view only once. Door opening goes through either an HTTP request or a DTMF tone, and
 * unRegisterReceiver must be called to release the receiver and the sensor listener.
 */
package com.ixsatia.community.ui.activity.activity_calling.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.ixsatia.community.data.bean.GetCallingUserIdBean;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.data.http.OkGoHttpManager;
import com.ixsatia.community.util.ToastUtils;
import com.ixsatia.community.yzx.tools.UIDfineAction;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.lanlevio.api.RotateType;
import com.lanlevio.api.UCSCall;
import com.lanlevio.api.UCSCameraType;
import com.lanlevio.api.UCSFrameType;
import com.yzxtcp.tools.CustomLog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.common.util.LogUtil;

public class VideoPresenter implements VideoContract.Presenter {
    private Context mContext;
    private Activity mActivity;
    private VideoContract.View mView;
    /**
     * Set by the first VIDEO_CONVERSE_CLOSE and never reset, so later close messages do not finish
     * the view again and message 1 stops closing the background camera.
     */
    private boolean bConverseClose = false;
    /**
     * Set on the answer broadcast; while it is false, message 0 refreshes only the local camera.
     */
    private boolean incallAnswer = false;
    private boolean closeVideo = false;

    private SensorManager mSensorManager;
    private Sensor sensor;
    private SensorEventListener lsn;

    /**
     * Passed as the first argument of every videoUpdateLocalRotation call in the rotation
     * listener.
     */
    private static int landscape = 0;
    private String deviceId;
    private IntentFilter intentFilter;
    private Ringtone ringtone;
    private Vibrator vibrator;
    private AudioManager audioManager;

    private static final int VIDEO_CONVERSE_CLOSE = 2;
    private static final int VIDEO_NETWORK_STATE = 3;
    public static String IncomingCallId;

    /**
     * attachView runs first because the name lookup and showVideo report through mView, and
     * monitorRotation must run before registerListener because it creates mSensorManager, sensor
     * and lsn. The casts below throw ClassCastException unless the view is an Activity.
     */
    public VideoPresenter(VideoContract.View view) {
        this.attachView(view);
        this.mContext = (Context) view;
        this.mActivity = (Activity) view;
        initData();
        playRing();
        initCallListener();
        IntentFilter ift = new IntentFilter();
        //通话状态监听
        ift.addAction(UIDfineAction.ACTION_DIAL_STATE);
        // 接听视屏监听
        ift.addAction(UIDfineAction.ACTION_ANSWER);
        //通话实时时间长度
        ift.addAction(UIDfineAction.ACTION_CALL_TIME);
        //视屏网络信号情况
        ift.addAction(UIDfineAction.ACTION_NETWORK_STATE);
        //检测当前网络是否连接
        ift.addAction(UIDfineAction.ACTION_NET_ERROR_KICKOUT);
        // 检查耳机状态
        ift.addAction("android.intent.action.HEADSET_PLUG");
        // Registered on mContext and unregistered through mActivity in unRegisterReceiver; both
        // fields hold the same view object.
        mContext.registerReceiver(br, ift);
        // The rotation listener is registered here and unregistered in unRegisterReceiver.
        monitorRotation();
        mSensorManager.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        mView.showVideo();
        // Camera 0 with default rotation is selected after the video is shown and before any
        // answer.
        UCSCall.switchCameraDevice(0,RotateType.DEFAULT);
    }

    @Override
    public void attachView(VideoContract.View view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        this.mView = null;
    }

    @Override
    public void initData() {
        addCallStateChangeListener();
        deviceId = mActivity.getIntent().getStringExtra("phoneNumber");
        LogUtil.e("deviceId="+deviceId);
        // An empty phoneNumber extra skips the name request, so no place is shown.
        if (!deviceId.isEmpty()) {
            loadDeviceName();
        }
    }
    @Override
    public void hangup() {
        // The view is closed before the call is hung up; unlike reject, ringing is not stopped
        // here.
        mView.finishCallView();
        UCSCall.hangUp("");
    }

    /**
     * Bound to the looper of the thread that builds the presenter; because VIDEO_CONVERSE_CLOSE
     * calls finishCallView, the presenter has to be created on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    CustomLog.i("Video status refresh begin....");

                    // The branch depends on call state: before an answer it refreshes the local
                    // camera, with closeVideo it switches to remote-only, and otherwise msg.obj
                    // chooses between all cameras and the background camera. The answer broadcast
                    // sends 0 with a null obj after setting incallAnswer, so that path takes
                    // refreshCamera(ALL).
                    if (!incallAnswer) {
                        // 拨打端
                        UCSCall.refreshCamera(UCSCameraType.LOCALCAMERA, UCSFrameType.FRAME);

                    } else if (closeVideo) {
                        // 关闭视屏条件下，只接收对方视频数据
                        UCSCall.switchVideoMode(UCSCameraType.REMOTECAMERA);

                    } else if (TextUtils.isEmpty((CharSequence) msg.obj)) {
                        // 软切换方式
                       UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.FRAME);
                    } else {
                        // 切换摄像头条件下
                       UCSCall.refreshCamera(UCSCameraType.BACKGROUNDCAMERA, UCSFrameType.FRAME);
                    }

                    CustomLog.i("Video status refresh end....");

                    break;
                case 1:
                    if (!bConverseClose) {
                        UCSCall.closeCamera(UCSCameraType.BACKGROUNDCAMERA);
                        CustomLog.v("Video status close ....");
                    }
                    break;
                case VIDEO_CONVERSE_CLOSE:
                    if (!bConverseClose) {
                        bConverseClose = true;
                        mView.finishCallView();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction().equals(UIDfineAction.ACTION_DIAL_STATE)) {

                // A missing extra reads as 0, which none of the tests below match.
                int state = intent.getIntExtra("state", 0);
                CustomLog.i("VIDEO_CALL_STATE:" + state);
                if (UIDfineAction.dialState.keySet().contains(state)) {

                    if (state == 300226) {
                    }

                }

                // 300261 shows a toast and also matches the list below, so two close messages are
                // queued; bConverseClose lets only the first one finish the call view.
                if (state == 300261) {
					ToastUtils.getInstance().showToast("已在其他设备接听...");

                    mHandler.sendEmptyMessageDelayed(VIDEO_CONVERSE_CLOSE, 1000);
                }

                // Each listed code queues VIDEO_CONVERSE_CLOSE after 1000 ms; the view closes only
                // when that message is handled.
                if (state == 300213
                        || state == 300225
                        || state == 300226
                        || state == 300248
                        || state == 300227
                        || state == 300228
                        || state == 300261) {
                    mHandler.sendEmptyMessageDelayed(VIDEO_CONVERSE_CLOSE, 1000);

                } else if ((state >= 300210 && state <= 300259
                        && state != 300221 && state != 300222 && state != 300247)
                        || state == 300221) {
                    mHandler.sendEmptyMessageDelayed(VIDEO_CONVERSE_CLOSE, 1000);

                }

                // 300318 sits outside that range, so it stops ringing and queues its own delayed
                // close.
                if (state == 300318) {
                    UCSCall.stopRinging(mContext);
                    mHandler.sendEmptyMessageDelayed(VIDEO_CONVERSE_CLOSE, 1000);
                }


            } else if (intent.getAction().equals(UIDfineAction.ACTION_ANSWER)) {
                incallAnswer = true;

                // answer() turns the speaker off right after UCSCall.answer, and this line turns
                // it on whenever ACTION_ANSWER is received, so the final state depends on which
                // runs last.
                UCSCall.setSpeakerphone(mContext, true);
                // 接听时停止来电铃声
                UCSCall.stopCallRinging(mContext);
				UCSCall.stopRinging(mContext);

                // The refresh is queued only when the camera preview is not already running;
                // incallAnswer is set above, so message 0 takes an answered branch.
                if (!UCSCall.isCameraPreviewStatu(mContext)) {
                    // 设备摄像头预加载
                    mHandler.sendEmptyMessage(0);
                }

            } else if (intent.getAction().equals(UIDfineAction.ACTION_CALL_TIME)) {
                // 通话时长

            } else if (intent.getAction().equals(UIDfineAction.ACTION_NETWORK_STATE)) {
                int state = intent.getIntExtra("state", 0);
                String videoMsg = intent.getStringExtra("videomsg");

                // obtainMessage takes a pooled Message already targeted at mHandler; it is posted
                // with zero delay, so it is handled on the handler's thread.
                Message msg = mHandler.obtainMessage();
                msg.what = VIDEO_NETWORK_STATE;
                msg.arg1 = state;
                msg.obj = videoMsg;
                mHandler.sendMessageDelayed(msg, 0);
            } else if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // 设备插拔


            } else if (intent.getAction().equals(UIDfineAction.ACTION_NET_ERROR_KICKOUT)) {
            }
        }
    };

    @Override
    public void answer() {
        // Ringing stops and the controls are swapped before UCSCall.answer; the speaker goes off
        // afterwards and may be turned back on by the ACTION_ANSWER handler.
        stopRing();
        mView.hiddenAnswer();
        mView.hiddenReject();
        mView.showOpen();
        mView.showHangup();
        mView.hiddenBackground();
        UCSCall.answer("");
        UCSCall.setSpeakerphone(mContext, false);
    }

    @Override
    public void open() {
        //开门
        Map<String, String> map = new HashMap<>();
        // Only deviceId is sent; success or error just shows a message through the view, and
        // cancel and finish do nothing.
        map.put("deviceId", deviceId);
        HttpManager.getInstance().openDoor(new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mView.showMessage("开门成功！");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mView.showMessage("开门失败！");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        }, map);
    }

    //发送开门 DTMF 信号
    public void neteasyOpen() {
        // Sends DTMF code 17 over the active call; unlike open, it makes no HTTP request and
        // reports nothing to the view.
        UCSCall.sendDTMF(17, null);
        LogUtil.d("devlog按下了开门按钮");
    }

    @Override
    public void reject() {
        // The same steps as hangup, with the ringtone stopped first.
        stopRing();
        mView.finishCallView();
        UCSCall.hangUp("");
    }

    @Override
    public void addCallStateChangeListener() {

    }

    @Override
    public void playRing() {
        // Ringing plays through the speaker; answer() later switches the speaker off.
        UCSCall.setSpeakerphone(mContext,true);
        UCSCall.startRinging(mContext, true);

    }

    @Override
    public void stopRing() {
        UCSCall.stopRinging(mContext);
    }

    @Override
    public void loadDeviceName() {
        Log.d("devlog","loadDeviceName======"+deviceId);
        // The reply is parsed with Gson and the first result's name is shown; any exception, such
        // as bad JSON or an empty result list, is caught and ignored, so no place is shown.
        OkGoHttpManager.getInstance().getCallingName(deviceId, new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                try {
                    GetCallingUserIdBean bean = new Gson().fromJson(result, GetCallingUserIdBean.class);
                    mView.showFromPlace(bean.getResult().get(0).getName());
                } catch (Exception e) {
                }

            }
        });
    }

    @Override
    public void initCallListener() {

    }

    @Override
    public void initRegisterReceiver() {


    }

    @Override
    public void unRegisterReceiver() {
        // Releases both registrations made in the constructor; a second call makes
        // unregisterReceiver throw IllegalArgumentException.
        mActivity.unregisterReceiver(br);
        mSensorManager.unregisterListener(lsn);
    }

    private void monitorRotation() {
        // 监听屏幕旋转
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        lsn = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent e) {
                // Maps gravity along the device axes to a local video rotation: |x| < 4 with y ≥
                // -1 gives 0, x ≥ 6 gives 90, x ≤ -6 gives 270, and |x| < 4 with y < -2 gives 180.
                // Readings in between, such as x = 5, or x = 0 with y = -1.5, leave the rotation
                // as last set.
                float x = e.values[SensorManager.DATA_X];
                float y = e.values[SensorManager.DATA_Y];
                float z = e.values[SensorManager.DATA_Z];
                // The rotation is sent again on every matching sensor event at SENSOR_DELAY_NORMAL
                // rate, even when it has not changed.
                if (x > -4 && x < 4 && y >= -1) {
                    UCSCall.videoUpdateLocalRotation(landscape, 0);
                    LogUtil.d("devlog我改变了0");
                } else if (x >= 6) {
                    UCSCall.videoUpdateLocalRotation(landscape, 90);
                    LogUtil.d("devlog我改变了90");
                } else if (x <= -6) {
                    UCSCall.videoUpdateLocalRotation(landscape, 270);
                    LogUtil.d("devlog我改变了270");
                } else if (x > -4 && x < 4 && y < -2) {
                    UCSCall.videoUpdateLocalRotation(landscape, 180);
                    LogUtil.d("devlog我改变了180");
                }
                LogUtil.d("devlog我改变了");
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }


}
