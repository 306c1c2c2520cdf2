/*
 * Runs the login behind LoginContract.View as a chain of network callbacks. verifyVerCode checks
 * the SMS code, login parses the User, getUserHouses attaches house ids, and loginYZX stores a
 * token, then posts to a Handler that opens the main screen while connect starts a UCSManager
 * session on a worker thread. A failure at any step hides the progress and shows an error, which
 * ends the chain. getVerCode starts a 30-second DownTimer, and isGettingVerCode, which the
 * activity reads, stays true until the timer finishes or the request fails.
 */
package com.ixsatia.community.ui.activity.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.ixsatia.community.R;
import com.ixsatia.community.data.Config;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.JPushManager;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.UserHouse;
import com.ixsatia.community.data.bean.YZXUserInfo;
import com.ixsatia.community.data.http.Error;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.data.http.OkGoHttpManager;
import com.ixsatia.community.util.ToastUtils;
import com.ixsatia.community.util.VerifyUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 用户登录接口预处理类
 */

public class LoginPresenter implements LoginContract.Presenter{
    /**
     * Public because LoginActivity's watchers read it to keep the code button disabled during a
     * countdown.
     */
    public boolean isGettingVerCode = false;
    private LoginContract.View mView;
    private Context mContext;
    private DownTimer mDownTimer;
    public LoginPresenter(LoginContract.View view){
        attachView(view);
        // Assumes the view is also a Context such as the activity. Any other implementation throws
        // ClassCastException here.
        mContext=(Context)view;
        // Must follow attachView, because initData uses mView.
        initData();
    }

    @Override
    public void initData() {
        // One-second ticks over 30 000 ms make the button label count down the seconds from about
        // 30 before onFinish restores it.
        mDownTimer=new DownTimer(30*1000,1000);
        String mobile=DataManager.getInstance().getCurrentUserMobile();
        // A null mobile leaves the field as it is. A saved number fills it before the activity
        // adds its watchers.
        if(mobile!=null)mView.showMobile(mobile);
    }

    @Override
    public void verifyVerCode(EditText etPhone, EditText etVerCode) {

        // Only the phone is checked locally. The code is sent as typed, even when empty, and the
        // server decides.
        if(VerifyUtil.isPhone(etPhone.getText().toString())) {
            mView.showProgress(mContext.getString(R.string.loading));
            Map<String, String> map = new HashMap<>();
            final String mobile = etPhone.getText().toString();
            String vercode = etVerCode.getText().toString();
            map.put("mobile", mobile);
            map.put("vercode", vercode);
            HttpManager.getInstance().verifyVercode(new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.e(s);
                    // Any body containing the substring true counts as success. The progress stays
                    // visible because login replaces it with its own message.
                    if (s.contains("true")) {
                        login(mobile);
                    } else {
                        mView.hideProgress();
                        mView.showErrorMessage("失败", "登录失败，验证码已过期！");
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    mView.hideProgress();
                    String result = throwable.getMessage();
                    // getErrorType turns the throwable's message into display text. When it yields
                    // null, the generic wrong-code text is used.
                    String errMsg = Error.getErrorType(result);
                    if (errMsg == null) {
                        errMsg = "登录失败，验证码错误！";
                    }
                    mView.showErrorMessage("失败", errMsg);
                    // Turns the code button back on so a fresh code can be requested after a
                    // failed check.
                    mView.setVerCodeEnable(true);
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            }, map);
        } else {
            mView.showMessage(mContext.getString(R.string.err_phone_format));
        }
    }


    @Override
    public void login(final String mobile) {
        // Saved before the request, so the number is pre-filled next time even if this login
        // fails.
        DataManager.getInstance().setCurrentUserMobile(mobile);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        LogUtil.e("mobile"+mobile);
        mView.showProgress("正在努力登录中");
        HttpManager.getInstance().login(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try{
                    LogUtil.e("login=========" + s);
                    // Gson returns null for an empty body, which takes the else branch. Malformed
                    // JSON throws into the catch, which shows the same message.
                    User user = DataManager.getInstance().getGson().fromJson(s, User.class);
                    LogUtil.e(""+user);
                    if (user != null) {
                        getUserHouses(user);
                    } else {
                        mView.hideProgress();
                        mView.showErrorMessage("错误", "获取用户信息失败！");
                    }
                }catch (Exception e){
                    mView.hideProgress();
                    mView.showErrorMessage("错误", "获取用户信息失败！");
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mView.hideProgress();
                String result=throwable.getMessage();
                String errMsg= Error.getErrorType(result);
                if(errMsg==null){
                    errMsg="获取用户信息失败！\n请检查网络链接";
                }
                mView.showErrorMessage("失败",errMsg);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        }, map);
    }

    /**
     * 登录成功后获取用户房屋列表
     *
     * @param user
     */
    private void getUserHouses(final User user) {
        // Fetched with OkGo instead of HttpManager. Its success callback carries the rest of the
        // login chain.
        OkGo.get("http://cloud.example/user/" + user.get_id() + "/house")
                .params("project[_id]", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            UserHouse userHouse = new Gson().fromJson(s, UserHouse.class);
                            List<UserHouse.ResultsBean> houseIds = userHouse.getResults();
                            List<String> houses = new ArrayList<>();
                            // A missing results list throws NullPointerException, which the catch
                            // reports as a failed house fetch. An empty list simply stores no
                            // houses.
                            for (UserHouse.ResultsBean houseId : houseIds) {
                                houses.add(houseId.get_id());
                            }
                            user.setHouses((ArrayList) houses);
                            // The user is stored locally only after the house ids are attached.
                            // The push alias is then set to the same user id before the messaging
                            // login.
                            DataManager.getInstance().setLocalUser(user);
                            LogUtil.e(user.toString());
                            JPushManager.getInstance().setAlias(user.get_id());
                            loginYZX(user.get_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                            mView.hideProgress();
                            mView.showErrorMessage("错误", "获取用户房屋失败！");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtil.e("获取用户房屋失败");
                        mView.hideProgress();
                        mView.showErrorMessage("失败", "获取用户房屋失败！\n请检查网络链接");
                    }
                });
    }

    private void loginYZX(String useId) {
        OkGoHttpManager.getInstance().getYzxUser(useId, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    YZXUserInfo yzxUserInfo = new Gson().fromJson(s, YZXUserInfo.class);
                    DataManager.getInstance().setYZXUser(yzxUserInfo);
                    // Only the first result's token is used. An empty result list throws and ends
                    // in the parse-error branch. Config.token is the static value that connect
                    // reads.
                    Config.token = yzxUserInfo.getResult().get(0).getLoginToken();
                    // Navigation is posted to the handler and connect starts right after, so the
                    // main screen opens without waiting for the connect result.
                    handler.sendEmptyMessage(0);
                    connect();
                } catch (Exception e) {
                    ToastUtils.getInstance().showToast("数据解析错误");
                    mView.hideProgress();
                    mView.showErrorMessage("登陆失败", "数据解析错误");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                mView.hideProgress();
                mView.showErrorMessage("登陆失败", e.getMessage());
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread creating the
     * presenter. That is the UI thread here, since LoginActivity creates it in initViewsAndEvents.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Cancelling stops later onTick and onFinish calls from updating this view after
                // navigation.
                mDownTimer.cancel();
                mView.toMainActivity();
                mView.hideProgress();
            }
        }
    };

    public void connect() {
        // A separate thread keeps the 500 ms sleep and the connect call off the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    // An empty token skips connecting, and nothing is reported to the view.
                    if (!Config.token.isEmpty()) {
                        UCSManager.connect(Config.token, new ILoginListener() {
                            @Override
                            public void onLogin(UcsReason ucsReason) {
                                // Reason 300107 is logged as success. Any other reason is only
                                // logged with its message.
                                if (ucsReason.getReason() == 300107) {
                                    Log.d("dev", "登录成功");
                                } else {
                                    Log.d("dev", "登陆失败" + ucsReason.getMsg());
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    mView.showErrorMessage("失败", e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void getVerCode(EditText etPhone) {
        if (VerifyUtil.isPhone(etPhone.getText().toString())) {  // 判断手机号是否正确
            // The flag, the disabled button and the running timer are all set before the request,
            // so a second tap cannot send another one. onError rolls all three back.
            isGettingVerCode = true;
            mView.setVerCodeEnable(false);
            mDownTimer.start();
            mView.showProgress(mContext.getString(R.string.getting_vercode));
            Map<String, String> map = new HashMap<>();
            map.put("mobile", etPhone.getText().toString());
            map.put("type", "login");
            HttpManager.getInstance().getVerCode(new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.e(s);
                    mView.hideProgress();
                    // On success the countdown keeps running, and the button returns only through
                    // DownTimer.onFinish.
                    mView.showMessage(mContext.getString(R.string.suc_get_vercode));
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    mView.setVerCodeEnable(true);
                    mView.setVerCodeText(mContext.getString(R.string.get_vercode));
                    mDownTimer.cancel();
                    mView.hideProgress();
                    // A null throwable passes null to getErrorType. A null result falls back to
                    // the err_get_vercode string.
                    String msg = Error.getErrorType(throwable == null ? null : throwable.toString());
                    if (msg == null) msg = mContext.getString(R.string.err_get_vercode);
                    mView.showErrorMessage(mContext.getString(R.string.failure), msg);
                    isGettingVerCode = false;
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {


                }
            }, map);
        } else {
            mView.showMessage(mContext.getString(R.string.err_phone_format));
        }

    }
    @Override
    public void attachView(LoginContract.View view) {
        this.mView=view;
    }

    @Override
    public void detachView() {

    }

    /**
     * 倒计时计时器
     */
    class DownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, so 29 400 ms shows 已发送(29).
            mView.setVerCodeText("已发送("+millisUntilFinished/1000+")");
        }

        @Override
        public void onFinish() {
            mView.setVerCodeText(mContext.getString(R.string.get_vercode));
            mView.setVerCodeEnable(true);
            // Clearing the flag lets the activity's phone watcher re-enable the button on later
            // edits as well.
            isGettingVerCode=false;
            LogUtil.e("DownTimer onFinish");
        }
    }


}
