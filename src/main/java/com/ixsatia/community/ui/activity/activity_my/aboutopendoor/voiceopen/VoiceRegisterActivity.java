/*
 * Runs the voiceprint door-opening screen: a switch turns the feature on or off, and a
 * press-and-hold button records the numeric-password enrollment. Turning it on first queries the
 * voiceprint model through the shared IdentityVerifier. If the model exists, the feature is
 * enabled and the user is added to each stored group; if not, a numeric password is downloaded and
 * recorded PCM is streamed to the verifier until enrollment completes. Turning it off asks whether
 * to delete the model or only leave the groups. Each listener branches on shared fields (mSST,
 * mModelCmd, voiceCheck), and every pause saves voiceCheck locally and uploads it.
 */
package com.ixsatia.community.ui.activity.activity_my.aboutopendoor.voiceopen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.MyApplication;
import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.ui.base.AbsBaseActivity;
import com.ixsatia.community.ui.widget.DialogFactory;
import com.ixsatia.community.util.ErrorDesc;
import com.ixsatia.community.util.ToastUtils;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.record.PcmRecorder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_voice_open)
public class VoiceRegisterActivity extends AbsBaseActivity {
    private static final String TAG = "kang";
    @ViewInject(R.id.enabled_ll)
    LinearLayout enabledLl;
    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;
    @ViewInject(R.id.rl_top_back)
    private RelativeLayout rlTopBack;
    @ViewInject(R.id.read_count_tv)
    private TextView readCountTv;
    @ViewInject(R.id.password_tv)
    private TextView passwordTv;
    @ViewInject(R.id.switch_iv)
    private ImageView switchIv;
    @ViewInject(R.id.talk_hint_tv)
    private TextView talkHintTv;
    @ViewInject(R.id.result_tv)
    private TextView resultTv;
    @ViewInject(R.id.register_ll)
    private LinearLayout registerLl;
    @ViewInject(R.id.pressed_talk_btn)
    private Button pressedTalkBtn;
    /**
     * Voiceprint id read from the application at startup; an empty value makes the switch do
     * nothing.
     */
    private String authid;
    private User user;
    private static final int PWD_TYPE_NUM = 3;// 密码类型，1：文本密码，2：自由说，3：数字密码
    private static final int SST_ENROLL = 0;        //注册
    private static final int SST_VERIFY = 1;        //验证
    /**
     * Codes for the model command last sent; mModelListener reads mModelCmd to tell a query result
     * from a delete result.
     */
    private static final int MODEL_QUE = 0;
    private static final int MODEL_DEL = 1;
    /**
     * The download listener only parses a password for PWD_TYPE_NUM, so another value stops the
     * password from being parsed.
     */
    private int mPwdType = PWD_TYPE_NUM;
    /**
     * Chooses what onRecordBuffer sends with each audio chunk; initVoiceRegister sets it to
     * SST_ENROLL, and the touch listener refuses to start work in any other mode.
     */
    private int mSST = SST_ENROLL;
    /**
     * Must be assigned before executeModelCommand runs, because the shared mModelListener picks
     * its branch from this value when the result arrives.
     */
    private int mModelCmd;
    private String mNumPwd = "";                    //注册数字密码
    private String mVerifyNumPwd = "";              //验证数字密码
    private ProgressDialog mProDialog;
    private IdentityVerifier mIdVerifier;           //声纹识别对象
    /**
     * The downloaded password split on '-', one segment for each enrollment pass; null until a
     * download succeeds, which makes the next press download instead of record.
     */
    private String[] mNumPwdSegs;
    /**
     * True once an enrollment session has started, so each later press opens a new recorder; it is
     * cleared when enrollment succeeds or verification fails.
     */
    private boolean mCanStartRecord = false;
    private boolean isStartWork = false; //是否在工作，工作时不能改变开门状态
    private PcmRecorder mPcmRecorder;
    /**
     * Rate in Hz passed to each new PcmRecorder.
     */
    private final int SAMPLE_RATE = 16000;

    /**
     * Whether voiceprint opening is on; loaded from the local user, changed by the switch and the
     * listeners, and written back in onPause.
     */
    private boolean voiceCheck = false;
    /**
     * Spaces the group requests half a second apart on the main thread; what is still pending is
     * dropped in onDestroy, where the verifier goes.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void initViewsAndEvents() {
        initView();
        initData();
    }

    private void initView() {
        rlTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText("声纹开门");
        pressedTalkBtn = (Button) findViewById(R.id.pressed_talk_btn);
        pressedTalkBtn.setOnTouchListener(mPressTouchListener);
        mProDialog = new ProgressDialog(this);
        // Cancelling the dialog also cancels the verifier session it is waiting on, so a pending
        // download or model command stops with it.
        mProDialog.setCancelable(true);
        mProDialog.setTitle("请稍候");
        mProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (null != mIdVerifier) {
                    // 取消会话
                    mIdVerifier.cancel();
                }
            }
        });
    }

    private void initData() {
        authid = MyApplication.mAuth_id;
        LogUtil.e("authid:" + authid);
        // Replaces the title set in initView with the id, so the id is what the screen shows.
        tvTopTitle.setText("讯飞id:" + authid);
        // 初始化身份验证对象
        mIdVerifier = IdentityVerifier.createVerifier(VoiceRegisterActivity.this,
                new InitListener() {
                    public void onInit(int errorCode) {
                        if (errorCode == ErrorCode.SUCCESS) {
                            LogUtil.e("引擎初始化成功");

                        } else {
                            LogUtil.e("引擎初始化失败，错误码：" + errorCode);
                        }
                    }
                });
        user = DataManager.getInstance().getLocalUser();
        voiceCheck = user.isVoiceCheck();
        // When the feature is off, the enrollment area stays hidden until a query finds no model.
        if (voiceCheck) {
            switchIv.setImageResource(R.drawable.notice_open);
        } else {
            switchIv.setImageResource(R.drawable.notice_close);
            enabledLl.setVisibility(View.GONE);
        }
    }

    @Event({R.id.rl_top_back, R.id.switch_iv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_top_back:
                // Back does not finish here directly: onPause saves and uploads the state, and
                // both upload callbacks call finish.
                onPause();
                break;
            case R.id.switch_iv:
                //若为空返回
                if (TextUtils.isEmpty(authid)) {
                    LogUtil.e("未获取到id");
                    return;
                }
                // The switch acts on the current state: on leads to the delete prompt, off leads
                // to a model query whose result decides between enabling and enrolling.
                if (voiceCheck) {
                    isDeleteModel();
                } else {
                    mModelCmd = MODEL_QUE;
                    executeModelCommand("query");
                }
                break;
        }
    }

    private void isDeleteModel() {
        DialogFactory.showDialogYesOrNo(
                this,
                "是否删除声纹模型？",
                "删除后下次启用时需要重新注册",
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Confirming deletes the voiceprint model itself; mModelCmd is set first
                        // so the result is read as a delete.
                        sweetAlertDialog.dismiss();
                        mModelCmd = MODEL_DEL;
                        executeModelCommand("delete");
                    }
                },
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Declining keeps the model but removes this user from each stored group
                        // (scope=person); a null list does nothing.
                        List<String> groupIdList = DataManager.getInstance().getGroupIdList();
                        if (groupIdList != null) {
                            // Posts the group requests sent through the shared verifier half a
                            // second apart, so the UI thread is not held between them.
                            int delay = 0;
                            for (
                                    final String groupId : groupIdList) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteGroup(groupId, false);
                                    }
                                }, delay);
                                delay += 500;
                            }
                        }
                    }
                });
        // The switch is shown off and voiceCheck cleared as soon as the prompt opens, so whichever
        // option is chosen, onPause saves false.
        switchIv.setImageResource(R.drawable.notice_close);
        voiceCheck = false;
    }


    @Override
    public void finish() {
        // Every finish reports RESULT_OK to the caller, whatever was changed.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any recording in progress so the microphone is released while the screen is not in
        // front.
        if (mPcmRecorder != null) {
            mPcmRecorder.stopRecord(true);
        }
        // Local save happens before the upload, so the local copy holds the new value even when
        // the request fails.
        user.setVoiceCheck(voiceCheck);
        DataManager.getInstance().setLocalUser(user);
        putVoiceCheck(voiceCheck);
    }

    /**
     * 上传voiceCheck
     */
    private void putVoiceCheck(boolean voiceCheck) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("voiceCheck", voiceCheck);
        // A PUT carrying the user's _id and the flag as request params; the activity finishes on
        // either outcome.
        OkGo.put("http://api.example/user")
                .params("_id", user.get_id())
                .params("voiceCheck", voiceCheck)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtil.e("kang,上传开门状态成功");
                        finish();
                    }

                                                          @Override
                                                          public void onError(Call call, Response response, Exception e) {
                                                              super.onError(call, response, e);
                                                              LogUtil.e("kang,上传开门状态失败");
                                                              finish();
                                                          }
                                                      }
                );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued join and delete runnables are removed before the verifier is destroyed and
        // nulled, so none of them runs against a null verifier.
        mHandler.removeCallbacksAndMessages(null);

        // 销毁身份验证对象
        if (null != mIdVerifier) {
            mIdVerifier.destroy();
            mIdVerifier = null;
        }
    }

    /*****************************************************************
     * 注册、验证、声纹模型操作
     *******************************************************************/

    /**
     * 初始化声纹注册，没有密码时先下载密码
     */
    private void initVoiceRegister() {
        if (null == mIdVerifier) {
            showTip("创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
            return;
        }
        // A running session is cancelled before switching to enrollment; cancelOperation then also
        // stops the recorder and clears isStartWork.
        if (mIdVerifier.isWorking()) {
            mIdVerifier.cancel();
        }
        //取消操作
        cancelOperation();

        mSST = SST_ENROLL;
        // A password already downloaded is reused, so reopening enrollment only asks the user to
        // press the button.
        if (null == mNumPwdSegs) {
            downloadPwd();
        } else {
            registerLl.setVisibility(View.GONE);
            resultTv.setVisibility(View.VISIBLE);
            resultTv.setText("请长按“按住说话”按钮进行注册\n");
        }
    }

    /**
     * 下载数字密码
     */
    private void downloadPwd() {
        // mNumPwd is cleared and the button is made unclickable until one of the download
        // listener's callbacks runs again.
        mIdVerifier.cancel();
        mNumPwd = null;
        pressedTalkBtn.setClickable(false);
        mProDialog.setMessage("下载中...");
        mProDialog.show();
        // 清空参数
        mIdVerifier.setParameter("params", null);
        // 设置业务类型为声纹
        mIdVerifier.setParameter("scenes", "ivp");
        StringBuffer params = new StringBuffer();
        // With mPwdType 3 this sends "pwdt=3,".
        params.append("pwdt=" + mPwdType + ",");
        // 开始下载
        mIdVerifier.execute("ivp", "download", params.toString(), mDownloadPwdListener);
    }

    /**
     * 声纹注册
     */
    private void vocalEnroll() {
        resultTv.setVisibility(View.GONE);
        registerLl.setVisibility(View.VISIBLE);
        talkHintTv.setText("请长按“按住说话”按钮!读出下面的数字");
        // The first pass shows segment 0 and reads as pass 1 of 5 with 4 left, matching the rgn=5
        // written with each audio chunk.
        passwordTv.setText(mNumPwdSegs[0]);
        readCountTv.setText("第1遍，剩余4遍");
        // 清空参数
        mIdVerifier.setParameter("params", null);
        // 设置业务类型为声纹
        mIdVerifier.setParameter("scenes", "ivp");
        // 设置声纹注册操作为注册
        mIdVerifier.setParameter("sst", "enroll");
        // 设置auth_id
        mIdVerifier.setParameter("auth_id", authid);
        // 开始注册
        mIdVerifier.startWorking(mEnrollListener);

    }

    /**
     * 取消操作
     */
    private void cancelOperation() {
        isStartWork = false;
        mIdVerifier.cancel();
        if (mPcmRecorder != null) {
            mPcmRecorder.stopRecord(true);
        }
    }

    /**
     * 模型操作(查询、删除)
     */
    private void executeModelCommand(String cmd) {
        // Any other cmd keeps the dialog's previous message but is still sent.
        if ("query".equals(cmd)) {
            mProDialog.setMessage("查询中...");
        } else if ("delete".equals(cmd)) {
            mProDialog.setMessage("删除中...");
        }
        mProDialog.show();
        mIdVerifier.setParameter("params", null);
        // 设置业务类型
        mIdVerifier.setParameter("scenes", "ivp");
        // 要操作的auth_id
        mIdVerifier.setParameter("auth_id", authid);
        StringBuffer params = new StringBuffer();
        params.append("pwdt=" + mPwdType + ",");
        mIdVerifier.execute("ivp", cmd, params.toString(), mModelListener);
    }

    private IdentityListener mDownloadPwdListener = new IdentityListener() {
        // Any result, with or without a password, dismisses the dialog and makes the button
        // clickable again.
        public void onResult(IdentityResult result, boolean islast) {
            Log.d(TAG, result.getResultString());
            mProDialog.dismiss();
            pressedTalkBtn.setClickable(true);

            switch (mPwdType) {
                //数字密码
                case PWD_TYPE_NUM:
                    StringBuffer numberString = new StringBuffer();
                    try {
                        JSONObject object = new JSONObject(result.getResultString());
                        // This break leaves the switch, so mNumPwd stays null and mNumPwdSegs
                        // keeps its old value.
                        if (!object.has("num_pwd")) {
                            mNumPwd = null;
                            break;
                        }
                        JSONArray pwdArray = object.optJSONArray("num_pwd");
                        // Segments are joined with '-', so ["a","b","c"] becomes "a-b-c", which
                        // split("-") below turns back into three segments; an empty array throws
                        // here and is caught.
                        numberString.append(pwdArray.get(0));
                        for (int i = 1; i < pwdArray.length(); i++) {
                            numberString.append("-" + pwdArray.get(i));
                        }
                    } catch (JSONException e) {
                        // After a caught error the buffer may be empty, in which case mNumPwd
                        // becomes "" and splitting it gives a single empty segment.
                        e.printStackTrace();
                    }
                    mNumPwd = numberString.toString();
                    mNumPwdSegs = mNumPwd.split("-");
                    registerLl.setVisibility(View.GONE);
                    resultTv.setVisibility(View.VISIBLE);
                    resultTv.setText("您的注册密码：\n" + mNumPwd + "\n请长按“按住说话”按钮进行注册\n");
                    break;
                default:
                    break;
            }

        }

        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        // A failed download leaves mNumPwdSegs as it was, so the next press tries the download
        // again.
        public void onError(SpeechError error) {
            mProDialog.dismiss();
            pressedTalkBtn.setClickable(true);
            registerLl.setVisibility(View.GONE);
            resultTv.setVisibility(View.VISIBLE);
            resultTv.setText("密码下载失败！" + error.getPlainDescription(true));
        }
    };

    private IdentityListener mEnrollListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult result, boolean islast) {
            Log.d(TAG, result.getResultString());

            try {
                // ret is required; suc counts successful passes so far and rgn is the pass total
                // the request set.
                JSONObject jsonResult = new JSONObject(result.getResultString());
                int ret = jsonResult.getInt("ret");
                if (ret == 0) {
                    int suc = Integer.parseInt(jsonResult.optString("suc"));
                    int rgn = Integer.parseInt(jsonResult.optString("rgn"));
                    // When suc equals rgn every pass is done: recording stops, the button is
                    // hidden, the switch turns on and, if there are groups, the user joins them.
                    if (suc == rgn) {
                        registerLl.setVisibility(View.GONE);
                        resultTv.setVisibility(View.VISIBLE);
                        resultTv.setText("注册成功");
                        pressedTalkBtn.setVisibility(View.GONE);
                        mCanStartRecord = false;
                        isStartWork = false;
                        mPcmRecorder.stopRecord(true);
                        voiceCheck = true;
                        switchIv.setImageResource(R.drawable.notice_open);
                        List<String> groupIdList = DataManager.getInstance().getGroupIdList();
                        if (groupIdList != null && groupIdList.size() > 0) {
                            joinGroups(groupIdList);
                        }
                    } else {
                        // Otherwise the next pass is shown; e.g. suc 1 gives pass 2 with 3 left
                        // and shows segment index 1, so the password needs a segment for each
                        // pass.
                        int nowTimes = suc + 1;
                        int leftTimes = 5 - nowTimes;
                        resultTv.setVisibility(View.GONE);
                        registerLl.setVisibility(View.VISIBLE);
                        talkHintTv.setText("请长按“按住说话”按钮!读出下面的数字");
                        passwordTv.setText(mNumPwdSegs[nowTimes - 1]);
                        readCountTv.setText("第" + nowTimes + "遍，剩余" + leftTimes + "遍");
                    }
                } else {
                    // A nonzero ret is shown as the SDK's text for that code, and the current pass
                    // stays on screen.
                    showTip(new SpeechError(ret).getPlainDescription(true));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // Two event types produce toasts, one showing arg1 and one a fixed message; all other
            // events are ignored.
            if (10012 == eventType) {
                showTip("音量：" + arg1);
            } else if (10013 == eventType) {
                showTip("录音结束");
            }
        }

        @Override
        public void onError(SpeechError error) {
            // With isStartWork cleared, the next press calls vocalEnroll again and starts a fresh
            // session from pass 1.
            isStartWork = false;
            StringBuffer errorResult = new StringBuffer();
            errorResult.append("注册失败！\n");
            errorResult.append("错误信息：" + error.getPlainDescription(true) + "\n");
            errorResult.append("请长按“按住说话”重新注册!");
            registerLl.setVisibility(View.GONE);
            resultTv.setVisibility(View.VISIBLE);
            resultTv.setText(errorResult.toString());
        }
    };

    private IdentityListener mVerifyListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult result, boolean islast) {
            Log.d(TAG, "verify:" + result.getResultString());

            try {
                JSONObject jsonObject = new JSONObject(result.getResultString());

                String decison = jsonObject.getString("decision");
                // The decision is compared without regard to case; any other value, including a
                // missing one after a caught exception, leaves the previous text or shows failure.
                if ("accepted".equalsIgnoreCase(decison)) {
                    registerLl.setVisibility(View.GONE);
                    resultTv.setVisibility(View.VISIBLE);
                    resultTv.setText("验证通过");
                } else {
                    registerLl.setVisibility(View.GONE);
                    resultTv.setVisibility(View.VISIBLE);
                    resultTv.setText("验证失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared after any result, even one that failed to parse, so the next press can start
            // work again.
            isStartWork = false;
        }

        @Override
        public void onError(SpeechError error) {
            isStartWork = false;
            // Unlike enrollment errors, verification errors also stop later presses from recording
            // until work restarts.
            mCanStartRecord = false;
            StringBuffer errorResult = new StringBuffer();
            errorResult.append("验证失败！\n");
            errorResult.append("错误信息：" + error.getPlainDescription(true) + "\n");
            errorResult.append("请长按“按住说话”重新验证!");
            registerLl.setVisibility(View.GONE);
            resultTv.setVisibility(View.VISIBLE);
            resultTv.setText(errorResult.toString());
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            if (10012 == eventType) {
                showTip("音量：" + arg1);
            } else if (10013 == eventType) {
                showTip("录音结束");
            }
        }
    };


    /**
     * 声纹模型监听器
     */
    private IdentityListener mModelListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult result, boolean islast) {
            Log.d(TAG, "model operation:" + result.getResultString());
            mProDialog.dismiss();
            // ret starts at 0, so a result that cannot be parsed is handled as success.
            int ret = 0;
            try {
                JSONObject object = new JSONObject(result.getResultString());
                ret = object.getInt("ret");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (mModelCmd) {
                case MODEL_QUE:
                    // A model exists: the feature turns on and the user joins each stored group;
                    // an empty list posts nothing.
                    if (ret == 0) {
                        voiceCheck = true;
                        switchIv.setImageResource(R.drawable.notice_open);
                        List<String> groupIdList = DataManager.getInstance().getGroupIdList();
                        if (groupIdList != null) {
                            joinGroups(groupIdList);
                        }
                    } else {
                        // No model: enrollment begins and its controls, including the press button
                        // hidden after an earlier success, are shown again.
                        showTip("检测到您的声纹模型不存在,需注册后才能使用");
                        initVoiceRegister();
                        enabledLl.setVisibility(View.VISIBLE);
                        pressedTalkBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case MODEL_DEL:
                    if (ret == 0) {
                        showTip("模型已删除");
                    } else {
                        showTip("模型删除失败");
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(SpeechError error) {
            mProDialog.dismiss();
            switch (mModelCmd) {
                case MODEL_QUE:
                    // 10116：声纹模型不存在
                    if (error.getErrorCode() == 10116) {
                        showTip("检测到您的声纹模型不存在,需注册后才能使用");
                        // This path starts enrollment and shows the enrollment area but leaves the
                        // press button's visibility unchanged.
                        initVoiceRegister();
                        enabledLl.setVisibility(View.VISIBLE);
                    } else {
                        showTip(error.getPlainDescription(true));
                        // Other query errors show the description and leave the feature off; no
                        // model is known to exist, and onPause saves that value.
                        voiceCheck = false;
                    }
                    break;
                case MODEL_DEL:
                    // Delete errors are only logged; the switch was already turned off when the
                    // prompt opened.
                    LogUtil.e(error.getPlainDescription(true));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * mic录音监听器
     */
    private PcmRecorder.PcmRecordListener mPcmRecordListener = new PcmRecorder.PcmRecordListener() {

        @Override
        public void onRecordStarted(boolean recordSuccess) {
        }

        @Override
        public void onRecordReleased() {

        }

        @Override
        public void onRecordBuffer(byte[] buffer, int offset, int length) {
            StringBuffer params = new StringBuffer();

            // Each recorded chunk goes straight to the verifier with the parameters of the current
            // mode.
            switch (mSST) {
                case SST_ENROLL:
                    // Enrollment chunks carry the pass total (5), the whole hyphen-joined password
                    // and the password type, e.g. "rgn=5,ptxt=a-b-c,pwdt=3,".
                    params.append("rgn=5,");
                    params.append("ptxt=" + mNumPwd + ",");
                    params.append("pwdt=" + mPwdType + ",");
                    mIdVerifier.writeData("ivp", params.toString(), buffer, 0, length);
                    break;
                case SST_VERIFY:
                    // Verification chunks carry the separate verify password and no pass total.
                    params.append("ptxt=" + mVerifyNumPwd + ",");
                    params.append("pwdt=" + mPwdType + ",");
                    mIdVerifier.writeData("ivp", params.toString(), buffer, 0, length);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(SpeechError e) {
        }
    };

    /**
     * Touch监听器
     */
    private View.OnTouchListener mPressTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Without a verifier no touch is handled beyond this toast.
            if (null == mIdVerifier) {
                showTip("创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The first press of a session checks the mode, downloads a password if there
                    // is none (that press then records nothing), otherwise starts the enroll
                    // session and arms recording.
                    if (!isStartWork) {
                        if (mSST != SST_ENROLL) {
                            showTip("请先选择相应业务！");
                            break;
                        }
                        if (null == mNumPwdSegs) {
                            downloadPwd();
                            break;
                        }
                        vocalEnroll();
                        isStartWork = true;
                        mCanStartRecord = true;
                    }
                    // Every armed press, the first and each later one, builds a new recorder at
                    // SAMPLE_RATE whose buffers reach onRecordBuffer.
                    if (mCanStartRecord) {
                        try {
                            //启动录音
                            mPcmRecorder = new PcmRecorder(SAMPLE_RATE, 40);
                            mPcmRecorder.startRecording(mPcmRecordListener);
                        } catch (SpeechError speechError) {
                            speechError.printStackTrace();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    // 写入音频结束
                    mIdVerifier.stopWrite("ivp");
                    // 录音结束
                    if (null != mPcmRecorder) {
                        mPcmRecorder.stopRecord(true);
                    }
                // ACTION_UP falls through to default, which only breaks.
                default:
                    break;
            }
            // Returning false lets the button also run its own touch handling.
            return false;
        }
    };


    private IdentityListener mAddListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult result, boolean islast) {
            // Any result is logged as a successful join without reading ret; only onError shows a
            // toast.
            Log.d(TAG, result.getResultString());
            LogUtil.e("加入组成功");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }

        @Override
        public void onError(SpeechError error) {
            Log.d(TAG, error.getPlainDescription(true));
            showTip(ErrorDesc.getDesc(error) + ":" + error.getErrorCode());
        }
    };

    /**
     * Joins each group in turn, 500 ms apart, on the main thread; requests still pending are
     * dropped at destroy.
     */
    private void joinGroups(List<String> groupIdList) {
        int delay = 0;
        for (final String groupId : groupIdList) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    joinGroup(groupId);
                }
            }, delay);
            delay += 500;
        }
    }

    /**
     * Group calls use scene "ipt" and the host user's username as auth_id, not the voiceprint id,
     * e.g. "auth_id=U,scope=person,group_id=G".
     */
    private void joinGroup(String groupId) {
        LogUtil.e("joinGroup:" + groupId);
        mIdVerifier.setParameter("params", null);
        mIdVerifier.setParameter("scenes", "ipt");
        mIdVerifier.setParameter("auth_id", MyApplication.getHostUser().getUsername());

        StringBuffer params = new StringBuffer();
        params.append("auth_id=" + MyApplication.getHostUser().getUsername());
        params.append(",scope=person");
        params.append(",group_id=" + groupId);
        mIdVerifier.execute("ipt", "add", params.toString(), mAddListener);

    }

    private IdentityListener mDeleteListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult result, boolean islast) {
            Log.d(TAG, result.getResultString());
            try {
                JSONObject resObj = new JSONObject(result.getResultString());
                int ret = resObj.getInt("ret");
                // A nonzero ret is passed to onError, so it shows the same toast as a failed
                // request.
                if (ret != 0) {
                    onError(new SpeechError(ret));
                    return;
                }
                // The raw result is searched for "user": a member removal reports the user field,
                // a group removal a plain message.
                if (result.getResultString().contains("user")) {
                    String user = resObj.getString("user");
                    LogUtil.e("删除组成员" + user + "成功");
                } else {
                    LogUtil.e("删除组成功");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }

        @Override
        public void onError(SpeechError error) {
            Log.d(TAG, error.getPlainDescription(true));
            showTip(ErrorDesc.getDesc(error) + ":" + error.getErrorCode());
        }
    };

    private void deleteGroup(String groupId, boolean deleteGroup) {
        // Empty or null ids are skipped, so a blank entry in the group list sends no request.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        LogUtil.e("deleteGroup:" + groupId);
        mIdVerifier.setParameter("params", null);
        mIdVerifier.setParameter("scenes", "ipt");
        mIdVerifier.setParameter("auth_id", MyApplication.getHostUser().getUsername());

        StringBuffer params = new StringBuffer();
        // True removes the whole group ("scope=group,group_id=G"); false removes only the host
        // user from it ("scope=person,auth_id=U,group_id=G"), which is what isDeleteModel passes.
        if (deleteGroup) {
            params.append("scope=group");
        } else {
            params.append("scope=person");
            params.append(",auth_id=" + MyApplication.getHostUser().getUsername());
        }
        params.append(",group_id=" + groupId);
        mIdVerifier.execute("ipt", "delete", params.toString(), mDeleteListener);

    }


    private void showTip(final String message) {
        // Every tip in this screen is shown as a short toast through the shared ToastUtils
        // instance.
        ToastUtils.getInstance().showToastS(message);
    }
}
