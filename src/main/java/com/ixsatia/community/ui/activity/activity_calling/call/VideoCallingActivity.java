/*
 * Answers an incoming video call as soon as the screen opens and lets the user send an open-door
 * tone or hang up. onCreate registers the broadcast receiver, answers, binds the local and remote
 * containers to UCSCall, turns the speaker on, mutes the mic and shrinks the remote view to 1x1.
 * When an answer broadcast arrives and the camera preview is not running, mHandler refreshes the
 * remote camera, and RESUME_VIDEO restores the remote size and the mic after 3 s. Dial-state codes
 * queue a close that finishes the activity a second later, network broadcasts change the signal
 * icon, and onDestroy unregisters the receiver.
 */
package com.ixsatia.community.ui.activity.activity_calling.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixsatia.community.R;
import com.ixsatia.community.util.ToastUtils;
import com.ixsatia.community.yzx.tools.UIDfineAction;
import com.netease.nimlib.jsbridge.util.LogUtil;
import com.lanlevio.api.RotateType;
import com.lanlevio.api.UCSCall;
import com.lanlevio.api.UCSCameraType;
import com.lanlevio.api.UCSFrameType;
import com.yzxtcp.tools.CustomLog;

public class VideoCallingActivity extends Activity implements View.OnClickListener {

    private ImageView openDoorBtn;
    private ImageView rejectBtn;
    private boolean incallAnswer = false;
    private boolean closeVideo = false;
    /**
     * Set just before finish by VIDEO_CONVERSE_CLOSE; once true, message 1 no longer closes the
     * background camera.
     */
    private boolean bConverseClose = false;
    private boolean receiverRegistered = false;
    /**
     * These message codes share one space with the literal codes 0 and 1 handled in mHandler;
     * RESUME_VIDEO is 100, so it cannot collide with any of them.
     */
    private static final int VIDEO_CONVERSE_CLOSE = 2;
    private static final int VIDEO_NETWORK_STATE = 3;
    private static final int RESUME_VIDEO = 100;
    /**
     * 本地与远程视频容器
     **/
    private LinearLayout locallayout,remotelayout;

    /**
     * converse signal
     **/
    private ImageView converse_network;

    private String deviceId;
    /**
     * Original remote container size, read from its layout params before the 1x1 shrink so that
     * RESUME_VIDEO can put it back; these may hold MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather
     * than pixels, and they are restored exactly as read.
     */
    private int remotelayoutHeight=0;
    private int remotelayoutWidth=0;
    /**
     * The receiver is registered before UCSCall.answer, so br is already listening for the answer
     * and dial-state broadcasts that follow; initCameraConfig runs after answer and receives the
     * two containers found above.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_calling);
        locallayout = findViewById(R.id.localVideo);
        remotelayout = findViewById(R.id.remotelayout);
        openDoorBtn = findViewById(R.id.img_video_opendoor);
        rejectBtn = findViewById(R.id.img_video_hungup);
        converse_network = findViewById(R.id.converse_network);
        openDoorBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        initListener();
        // Selects camera 0 with default rotation before the call is answered and the camera views
        // are configured.
        UCSCall.switchCameraDevice(0,RotateType.DEFAULT);
        UCSCall.answer("");

        UCSCall.initCameraConfig(this,remotelayout,locallayout);
        // deviceId is only logged here; without the extra it is null and the log shows
        // deviceId=null.
        deviceId = getIntent().getStringExtra("phoneNumber");
        LogUtil.e("deviceId="+deviceId);
        LogUtil.e("isSpeakerphoneOn="+UCSCall.isSpeakerphoneOn(this));
        // The speaker is forced on for the call; RESUME_VIDEO later switches it off and then back
        // on.
        UCSCall.setSpeakerphone(this,true);

        // 先把远程画面缩到 1x1，接听后再恢复原尺寸
        RelativeLayout.LayoutParams remoteLayoutParams =  (RelativeLayout.LayoutParams)remotelayout.getLayoutParams() ;
        remotelayoutHeight=remoteLayoutParams.height;
        remotelayoutWidth=remoteLayoutParams.width;
        remoteLayoutParams.height=1;
        remoteLayoutParams.width=1;
        remotelayout.setLayoutParams(remoteLayoutParams);
        Log.d("devlog","remotelayoutHeight"+remotelayoutHeight);
        Log.d("devlog","remotelayoutWidth"+remotelayoutWidth);

        // The mic stays muted until the delayed runnable in RESUME_VIDEO unmutes it.
        UCSCall.setMicMute(true);

    }

    private void initListener() {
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
        // The receiver is registered once here and unregistered in onDestroy, so answer and
        // hang-up broadcasts are still seen while the screen is paused.
        registerReceiver(br, ift);
        receiverRegistered = true;

    }


    /**
     * The Handler is bound to the main looper because the activity builds its fields on the main
     * thread, so every case may touch views. dispatchMessage itself is overridden, so only the
     * what codes are acted on and a Runnable posted to mHandler would not run; the delayed restore
     * uses its own Handler instead.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // The speaker is turned off right away and turned
                // back on after 3000 ms, together with unmuting the mic and restoring the remote
                // size.
                case RESUME_VIDEO:{
                    UCSCall.setSpeakerphone(VideoCallingActivity.this,false);
                    Log.d("devlog","RESUME_VIDEO");

                    // This Handler is created on the main thread, so the runnable runs on the UI
                    // thread and may touch the layout; it does nothing if the activity is
                    // finishing by then (hung up within the 3 s).
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                              // Puts back the width and height saved in onCreate, turning the 1x1
                              // remote view back into its laid-out size.
                              RelativeLayout.LayoutParams remoteLayoutParams =  (RelativeLayout.LayoutParams)remotelayout.getLayoutParams() ;
                            remoteLayoutParams.height=remotelayoutHeight;
                            remoteLayoutParams.width=remotelayoutWidth;
                                 remotelayout.setLayoutParams(remoteLayoutParams);
                            UCSCall.setMicMute(false);
                            UCSCall.setSpeakerphone(VideoCallingActivity.this,true);
                        }
                    },3000);

                }break;

                // Sent on answer ahead of RESUME_VIDEO; both are queued with no delay, so the
                // remote frame refresh runs first.
                case 0:
                    CustomLog.i("Video status refresh begin....");
                    UCSCall.refreshCamera(UCSCameraType.REMOTECAMERA, UCSFrameType.FRAME);
                    CustomLog.i("Video status refresh end....");

                    break;
                case 1:
                    if (!bConverseClose) {
                        UCSCall.closeCamera(UCSCameraType.BACKGROUNDCAMERA);
                        CustomLog.v("Video status close ....");
                    }
                    break;
                // Runs one second after a closing dial state; the flag is set before finish, so
                // any later message 1 skips closeCamera.
                case VIDEO_CONVERSE_CLOSE:
                    bConverseClose = true;
                    finish();
                    break;
                case VIDEO_NETWORK_STATE:

                    // arg1 is the network state from br: 0, 1 and 10 show full bars
                    // (video_signal3), 2 and 3 step down, and 4 shows video_signal0 plus a toast.
                    // For example, state 3 selects video_signal1, while an unlisted value such as
                    // 5 leaves the icon as it was.
                    switch (msg.arg1) {
                        case 0:
                        case 1:
                            converse_network.setBackgroundResource(R.drawable.video_signal3);
                            break;
                        case 2:
                            converse_network.setBackgroundResource(R.drawable.video_signal2);
                            break;
                        case 3:
                            converse_network.setBackgroundResource(R.drawable.video_signal1);
                            break;

                        case 4:
                            converse_network.setBackgroundResource(R.drawable.video_signal0);
                            ToastUtils.getInstance().showToastS("网络信号不稳定");
                            break;

                        case 10:
                            converse_network.setBackgroundResource(R.drawable.video_signal3);
                            break;

                        default:
                            break;
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // The filter admits only the six actions tested in this chain, so getAction is not
            // null here; call-time, headset and kick-out intents are received but change nothing.
            if (intent.getAction().equals(UIDfineAction.ACTION_DIAL_STATE)) {

                // A missing state extra reads as 0, which matches none of the codes below, so no
                // close is queued.
                int state = intent.getIntExtra("state", 0);
                CustomLog.i("VIDEO_CALL_STATE:" + state);
                if (UIDfineAction.dialState.keySet().contains(state)) {

                    if (state == 300226) {
                    }

                }

                // These codes end the call: VIDEO_CONVERSE_CLOSE is queued with a 1000 ms delay,
                // so the screen closes a second later.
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
                if (state == 300247) {
                    UCSCall.refreshCamera(UCSCameraType.LOCALCAMERA, UCSFrameType.FRAME);
                }
                // 300318 lies outside the range above, so it is handled here: ringing stops and
                // the same delayed close is queued.
                if (state == 300318) {
                    UCSCall.stopRinging(VideoCallingActivity.this);
                    mHandler.sendEmptyMessageDelayed(VIDEO_CONVERSE_CLOSE, 1000);
                }

            } else if (intent.getAction().equals(UIDfineAction.ACTION_ANSWER)) {
                // After answering, the volume keys on this screen adjust the voice-call stream.
                VideoCallingActivity.this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                incallAnswer = true;

                // 接听时停止来电铃声
                UCSCall.stopCallRinging(VideoCallingActivity.this);
                UCSCall.stopRinging(VideoCallingActivity.this);


                // The refresh and resume are queued only when the camera preview is not already
                // running; otherwise the remote view stays 1x1 and the mic stays muted.
                if (!UCSCall.isCameraPreviewStatu(VideoCallingActivity.this)) {
                    // 设备摄像头预加载
                    mHandler.sendEmptyMessage(0);
                    mHandler.sendEmptyMessage(RESUME_VIDEO);
                }
            } else if (intent.getAction().equals(UIDfineAction.ACTION_CALL_TIME)) {
                // 通话时长

            } else if (intent.getAction().equals(UIDfineAction.ACTION_NETWORK_STATE)) {
                int state = intent.getIntExtra("state", 0);
                String videoMsg = intent.getStringExtra("videomsg");

                // The state travels in arg1 to the VIDEO_NETWORK_STATE case, which picks the
                // signal icon and may show a toast.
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
    protected void onDestroy() {
        super.onDestroy();

        // The flag stops a second unregisterReceiver from throwing.
        if (receiverRegistered) {
            unregisterReceiver(br);
            receiverRegistered = false;
        }
    }

    //发送开门 DTMF 信号
    public void neteasyOpen() {
        // Called by the open-door button; it only sends DTMF code 17 over the active call and
        // leaves both the call and the screen as they are.
        UCSCall.sendDTMF(17, null);
        LogUtil.d("devlog按下了开门按钮");
    }

    @Override
    public void onClick(View view) {
        // Hang-up first ends the call through UCSCall and then finishes; the receiver stays
        // registered until onDestroy.
        switch (view.getId()) {
            case R.id.img_video_hungup:
                UCSCall.hangUp("");
                finish();

                break;
            case R.id.img_video_opendoor:
                neteasyOpen();
                break;
            default:
                break;
        }
    }

    /**
     * Leaving by the back key hangs up as the hang-up button does.
     */
    @Override
    public void onBackPressed() {
        onClick(rejectBtn);
    }

    private void monitorRotation() {
        // 固定本地画面旋转 90 度
        UCSCall.videoUpdateLocalRotation(0, 90);
    }

}
