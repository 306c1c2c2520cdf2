/*
 * Hosts the app's four bottom tabs and runs the background work that follows each login.
 * initViewsAndEvents builds the presenter and fragment manager, checks for updates, offers a
 * one-time launcher shortcut, registers for IM SDK status and fetches the voiceprint profile. From
 * there the voiceprint groups are joined one by one. Each onResume re-fetches the user, then the
 * user's houses, then pending member applications, to show or hide the news icon. A forced-offline
 * status from the IM SDK is sent through the shared handler, which wipes session state and returns
 * to login.
 */
package com.ixsatia.community.ui.activity.main;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.MyApplication;
import com.ixsatia.community.R;
import com.ixsatia.community.data.Config;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.JPushManager;
import com.ixsatia.community.data.UpdateManager;
import com.ixsatia.community.data.bean.GroupList;
import com.ixsatia.community.data.bean.HouseApply;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.UserHouse;
import com.ixsatia.community.data.bean.XFUser;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.data.receiver.ScanLoginReceiver;
import com.ixsatia.community.ui.activity.activity_opendoor.shortcut.ShortCutActivity;
import com.ixsatia.community.ui.activity.login.LoginActivity;
import com.ixsatia.community.ui.base.AbsBaseActivity;
import com.ixsatia.community.ui.fragment.appointment_list.AppointmentListFragment;
import com.ixsatia.community.ui.fragment.community.CommunityFragment;
import com.ixsatia.community.ui.fragment.index.IndexFragment;
import com.ixsatia.community.ui.fragment.my.MyFragment;
import com.ixsatia.community.ui.widget.BaseAppManager;
import com.ixsatia.community.ui.widget.KeyPopupWindow;
import com.ixsatia.community.util.ErrorDesc;
import com.ixsatia.community.util.FuncUtil;
import com.ixsatia.community.util.SharedPrefControl;
import com.ixsatia.community.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.yzxIM.IMManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ISdkStatusListener;
import com.yzxtcp.tools.CustomLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Main activity：
 * 包含四个模块，首页,社区，预约，我的
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends AbsBaseActivity implements MainContract.View, ISdkStatusListener {
    /**
     * onActivityResult handles both request codes the same way: when the result is RESULT_OK, the
     * appointment list reloads its data.
     */
    public static final int REQUEST_CODE_APPOINTMENT = 1;
    public static final int REQUEST_CODE_APPOINTMENT_KEY = 2;
    @ViewInject(R.id.rb_index)
    private RadioButton rbIndex;
    @ViewInject(R.id.rb_community)
    private RadioButton rbCommunity;

    /**
     * Counts taps on a tab since it was last selected. onCheckedChanged resets the counter to 0
     * when the tab becomes selected, so only a repeat tap on the tab that is already selected
     * finds it above zero and calls the fragment's toIndex.
     */
    private int mIndexFlag;
    private int mCommunityFlag;
    @ViewInject(R.id.news_iv)
    private ImageView newsIv;
    // Fragment
    private IndexFragment mIndexFragment;
    /**
     * Each fragment is created on first use and then reused, so switching back to a tab shows the
     * same instance and its fields.
     */
    private CommunityFragment mCommunityFragment;
    private AppointmentListFragment mAppointmentListFragment;
    private MyFragment mMyFragment;


    // 点击Back, 退出app需要点两次Back的时间差
    private static final long TIME_DIFF = 2000;
    /**
     * Time of the last Back press that showed the exit hint. Because it starts at 0, the first
     * press always falls outside TIME_DIFF and only shows the hint.
     */
    private long mExitTime;
    private int requestCount = 0;

    KeyPopupWindow keyPopupWindow;
    ImageView ivOpen;

    private MainPresenter mPresenter;


    /**
     * Obtained in initViewsAndEvents; toFragment depends on it, so no tab switch can happen before
     * that method runs.
     */
    private FragmentManager mFragmnetManager;
    /**
     * A new transaction is started for every fragment switch, because a committed transaction
     * cannot be reused.
     */
    private FragmentTransaction mTransaction;
    private UpdateManager updateManager;
    private SharedPrefControl share;
    /**
     * Keeps the most recently built yes/no dialog; each call to showDialogYesOrNo replaces it.
     */
    private SweetAlertDialog shutCutDialog;

    /**
     * 收到服务器强制下线通知后处理
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Acts on every message it receives without checking msg.what. onSdkStatus sends 0,
            // while the Runnables posted by initVoiceOpen run their own run() and never reach this
            // method. Because the handler was created on the main thread, this logout runs there
            // whichever thread reported the status.
            super.handleMessage(msg);

            CustomLog.i("收到服务器强制下线通知");
            Log.e("qin", "我要强制下线！");
            // Session state is cleared before LoginActivity starts: the scan receiver flag, the
            // local cache, the activity stack, the push alias and the token.
            // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application
            // context rather than an activity.
            ScanLoginReceiver.isRun = false;
            DataManager.getInstance().clearLocalCache();
            BaseAppManager.getInstance().clear();
            JPushManager.getInstance().setAlias("");
            Config.token = "";
            Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isLogOut", true);
            MyApplication.getInstance().getApplicationContext().startActivity(intent);
        }
    };

    /**
     * Created only in initVoiceOpen. joinGroup reads it, and joinGroup runs only from Runnables
     * posted after the verifier reports a successful init.
     */
    private IdentityVerifier mIdVerifier;

    //声纹加入组的回调
    private IdentityListener mAddListener = new IdentityListener() {
        @Override
        public void onResult(IdentityResult result, boolean islast) {
            // Reads group_id and group_name from the join result and stores them as "name(id)":
            // group_id "g1" with group_name "home" becomes "home(g1)". The entry goes into both
            // the host user's group map and the history list, and each is saved to storage. A JSON
            // error skips the saving, but the success line is still logged.
            try {
                JSONObject resObj = new JSONObject(result.getResultString());
                MyApplication.getHostUser().getGroup_Hashlist().put(resObj.getString("group_id"), resObj.getString("group_name") + "(" + resObj.getString("group_id") + ")");
                FuncUtil.saveObject(MainActivity.this, MyApplication.getHostUser(), MyApplication.getHostUser().getUsername());
                MyApplication.getmHisList().addHisItem(resObj.getString("group_id"), resObj.getString("group_name") + "(" + resObj.getString("group_id") + ")");
                FuncUtil.saveObject(MainActivity.this, MyApplication.getmHisList(), "HistoryFile");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.e("加入组成功");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onError(SpeechError error) {
            // Failures are only logged, as the readable description plus the SDK error code;
            // nothing is retried.
            LogUtil.e(ErrorDesc.getDesc(error)+":"+error.getErrorCode());
        }
    };

    @Override
    protected void initViewsAndEvents() {
        // The presenter and fragment manager are set up first, so that checking rbIndex can switch
        // to the index tab.
        mPresenter = new MainPresenter(this);
        mFragmnetManager = getFragmentManager();
        rbIndex.setChecked(true);
        updateManager = new UpdateManager(this);
        updateManager.checkUpdate(0);
        share = new SharedPrefControl(this);
        //创建快捷方式
        LogUtil.e(share.getSPValue("creatShortCut", "creatShortCut") + "");
        // A non-empty stored value means the shortcut prompt was already offered, so the dialog is
        // skipped. creatCut writes that same value, so the prompt appears at most once while the
        // preference is kept.
        String shortValue = share.getSPValue("creatShortCut", "creatShortCut");
        if (shortValue != null && !TextUtils.isEmpty(shortValue)) {
            LogUtil.e("快捷方式已存在");
            share.setSPValue("creatShortCut","creatShortCut","creatShortCut");

        }else {
            creatCut();
        }
        MyApplication.getInstance().initDefaultHouse();
        initStateListener();

        //声纹方式开门
        User user = DataManager.getInstance().getLocalUser();
        //初始化推送
        JPushManager.getInstance().setAlias(user.get_id());
        // Both the push alias and the voiceprint lookup use the locally stored user's id.
        getXfUserInfo(user);


    }

    /**
     * 获取声纹用户信息及所在的组
     * @param user
     */
    private void getXfUserInfo(User user) {
        // Posts the user id. The JSON reply is parsed into GroupList, whose state field decides
        // whether voiceprint door opening exists for this user.
        PostRequest post = OkGo.post("http://api.community-cloud.example/voiceCheck/user")
                .params("userId", user.get_id());
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    GroupList groupList = new Gson().fromJson(s, GroupList.class);
                    if ("ERROR".equals(groupList.getState())) {
                        LogUtil.e("kang,该用户所在社区没有声纹开门");
                    } else {
                        // The returned voice user id becomes the app-wide auth id. The XFUser
                        // saved under that id is read back, given the id as its username and saved
                        // again, so later reads of the host user find it.
                        String xfName = groupList.getResults().getUser().getVoiceUserId();
                        MyApplication.mAuth_id = xfName;
                        LogUtil.e("xfName,"+xfName);
                        MyApplication.setHostUser((XFUser) FuncUtil.readObject(MainActivity.this, xfName));
                        MyApplication.getHostUser().setUsername(xfName);
                        FuncUtil.saveObject(MainActivity.this, MyApplication.getHostUser(), xfName);
                        // All group ids are saved locally whatever the setting, but the groups are
                        // joined only when the user's voiceCheck flag is true.
                        List<String> groupIdList = new ArrayList<>();
                        List<GroupList.ResultsBean.GroupsBean> groups = groupList.getResults().getGroups();
                        for (GroupList.ResultsBean.GroupsBean group : groups) {
                            String groupId = group.getGroupId();
                            groupIdList.add(groupId);
                        }
                        DataManager.getInstance().saveGroupIdList(groupIdList);
                        boolean voiceCheck = user.isVoiceCheck();
                        if (voiceCheck) {
                            initVoiceOpen(groupIdList);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in parsing or in the chain above, including missing fields, is
                    // printed and otherwise ignored, so the later steps are skipped.
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                LogUtil.e("kang,error");
            }
        });
    }


    /**
     * 初始化加入所有组
     *
     * @param groupIdList
     */
    private void initVoiceOpen(final List<String> groupIdList) {
        // The verifier starts asynchronously. The groups are joined only from onInit, and only
        // when the error code is 0.
        mIdVerifier = IdentityVerifier.createVerifier(this, new InitListener() {
            @Override
            public void onInit(int errorCode) {
                if (errorCode == 0) {
                    LogUtil.e("引擎初始化成功");
                    // Spaces the joins 500 ms apart through the handler, so three groups are
                    // joined at 0, 500 and 1000 ms instead of all at once.
                    int delay = 0;
                    for (final String groupId : groupIdList) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                joinGroup(groupId);
                            }
                        }, delay);
                        delay += 500;
                    }
                } else {
                    LogUtil.e("引擎初始化失败，错误码：" + errorCode);
                }
            }
        });
    }

    private void joinGroup(String groupId) {
        LogUtil.e("joinGroup:"+groupId);
        // Clears the earlier parameters before setting the scene and auth id, so settings from a
        // previous join do not carry over.
        mIdVerifier.setParameter("params", null);
        // 设置会话场景
        mIdVerifier.setParameter("scenes", "ipt");
        mIdVerifier.setParameter("auth_id", MyApplication.getHostUser().getUsername());
        StringBuffer params2 = new StringBuffer();
        // Builds the add request, for example "auth_id=u1,scope=person,group_id=g1"; the result
        // arrives in mAddListener.
        params2.append("auth_id=" + MyApplication.getHostUser().getUsername());
        params2.append(",scope=person");
        params2.append(",group_id=" + groupId);

        // 加入组
        mIdVerifier.execute("ipt", "add", params2.toString(),
                mAddListener);
    }

    private void initStateListener() {
        IMManager imManager = IMManager.getInstance(getApplicationContext());
        // Registers this activity with the IM SDK, which is how onSdkStatus receives connection
        // status reasons.
        imManager.setISdkStatusListener(this);
    }

    private void creatCut() {
        Log.d("qin", "creatCut");

        // The confirm button closes the dialog, sends the shortcut broadcast and shows a success
        // toast. The cancel button only closes the dialog.
        showDialogYesOrNo(this, "是否创建快捷方式？", "该方式可以实现桌面快捷开锁", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                creatShortCut();
                showMessage("创建成功");
                Log.d("qin", "SweetAlertDialog+Yes+onClick");

            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                Log.d("qin", "SweetAlertDialog+onClick");
            }
        });
        // Runs right after the dialog is shown, not inside either button, so the preference is
        // written whichever answer is chosen.
        share.setSPValue("creatShortCut", "creatShortCut", "creatShortCut");
    }

    public void showDialogYesOrNo(Context context, String title, String content, SweetAlertDialog.OnSweetClickListener listener, SweetAlertDialog.OnSweetClickListener listenerCancle) {
        // Builds a warning-style dialog whose confirm and cancel buttons run the two given
        // listeners, then shows it at once.
        shutCutDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText("是")
                .setConfirmClickListener(listener)
                .setCancelText("否")
                .setCancelClickListener(listenerCancle);
        shutCutDialog.show();
    }

    //创建快捷方式
    private void creatShortCut() {
        // Asks the launcher, through the install-shortcut broadcast, to add a desktop icon that
        // opens ShortCutActivity. The "duplicate" extra set to false asks the launcher not to add
        // a second copy.
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 是否允许重复创建
        shortcutintent.putExtra("duplicate", false);
        // 快捷方式的标题
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "快捷开锁");
        // 快捷方式的图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.button_key);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        Intent it = new Intent(getApplicationContext(), ShortCutActivity.class);//点击快捷方式后会跳转的Activity

        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
        sendBroadcast(shortcutintent);//这里就开始创建了  
    }


    @Override
    public void onBackPressed() {
        // 如果在短时间内, 又触发了Back事件, 则真正退出app
        if (System.currentTimeMillis() - mExitTime > TIME_DIFF) {
            mExitTime = System.currentTimeMillis();
            showMessage("再按一次退出程序");
        } else {
            close();
        }
    }

    @Override
    public void toIndexFragment() {
        LogUtil.e("mIndexFragment");
        if (mIndexFragment == null) {
            LogUtil.e("mIndexFragment");
            // Created once with this activity as its argument; later calls reuse the same
            // instance.
            mIndexFragment = new IndexFragment(this);
        }
        toFragment(mIndexFragment);

    }

    @Override
    public void toAppointmentFragment() {
        if (mAppointmentListFragment == null) {
            mAppointmentListFragment = new AppointmentListFragment(this);
        }
        toFragment(mAppointmentListFragment);

    }

    /**
     * Declared by the view contract; it has an empty body and switches nothing.
     */
    @Override
    public void toKeyFragnent() {

    }

    @Override
    public void toCommunityFragnent() {
        if (mCommunityFragment == null) {
            mCommunityFragment = new CommunityFragment(this);
        }
        toFragment(mCommunityFragment);

    }

    @Override
    public void toMyFragment() {
        if (mMyFragment == null) {
            mMyFragment = new MyFragment();
        }
        toFragment(mMyFragment);
    }

    /**
     * 替换Fragemtn
     *
     * @param fragment
     */
    private void toFragment(Fragment fragment) {
        // replace removes whatever fragment is in the fg_context container and adds this one. The
        // cached instance is re-added on later switches rather than rebuilt.
        mTransaction = mFragmnetManager.beginTransaction();
        mTransaction.replace(R.id.fg_context, fragment).commit();
    }

    @Event({R.id.btn_key, R.id.rb_index,R.id.rb_community})
    private void onClick(View v) {
        LogUtil.e(v.getId() + "");
        // btn_key opens ShortCutActivity, the same screen the desktop shortcut launches. Repeat
        // taps on the index or community tab reset that fragment through toIndex.
        switch (v.getId()) {
            case R.id.rb_index:
                if (mIndexFlag > 0) {
                    mIndexFragment.toIndex();
                }
                mIndexFlag++;
                break;
            case R.id.rb_community:
                if (mCommunityFlag > 0) {
                    mCommunityFragment.toIndex();
                }
                mCommunityFlag++;
                break;
            case R.id.btn_key:
                startActivity(new Intent(this, ShortCutActivity.class));

                break;
        }
    }

    @Event(value = {R.id.rg_main}, type = RadioGroup.OnCheckedChangeListener.class)
    private void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtil.e(checkedId + "");
        // Runs when the selection in the radio group changes. Selecting the index or community tab
        // zeroes its tap counter before switching, so the first tap after selection does not
        // trigger toIndex.
        switch (checkedId) {
            case R.id.rb_index:
                mIndexFlag = 0;
                toIndexFragment();
                break;
            case R.id.rb_community:
                mCommunityFlag = 0;
                toCommunityFragnent();
                break;
            case R.id.rb_order:
                toAppointmentFragment();
                break;
            case R.id.rb_my:
                toMyFragment();
                break;
        }
    }

    @Override
    protected void onResume() {
        LogUtil.e("onResume");
        super.onResume();

        // Each resume restarts the chain of loadUser, getUserHouses and getWaitingTask, so the
        // news icon reflects current house applications. It also sets the scan receiver flag back
        // on, after the forced logout turned it off.
        loadUser();
        ScanLoginReceiver.isRun = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            final int checkSDWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            final int checkSDReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            final int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            final int checkRecordAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            // On Android 6.0 and above, if any of the four permissions is missing, all four are
            // requested together with request code 1; no result callback for that code is handled
            // in this class.
            if (checkSDReadPermission == PackageManager.PERMISSION_GRANTED
                    && checkSDWritePermission == PackageManager.PERMISSION_GRANTED
                    && checkCameraPermission == PackageManager.PERMISSION_GRANTED
                    && checkRecordAudioPermission == PackageManager.PERMISSION_GRANTED) {


            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);

            }
        }

    }


    @Override
    protected void onPause() {
        LogUtil.e("onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are handled, and only if the appointment list fragment has
        // already been created; otherwise nothing reloads.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_APPOINTMENT:
                case REQUEST_CODE_APPOINTMENT_KEY:
                    if (mAppointmentListFragment != null) {
                        // 刷新预约数据
                        mAppointmentListFragment.getPresenter().loadData();
                    }
                    break;
            }

        }
    }

    @Override
    public void onSdkStatus(UcsReason reason) {
        // 服务器强制下线
        if (reason.getReason() == 300102) {
            // The reason is forwarded to the handler, whose handleMessage performs the logout on
            // the main thread.
            handler.sendEmptyMessage(0);
        }
    }

    public void loadUser() {
        // Looks up users by the stored user's mobile number and continues with the first match. An
        // empty or null list ends the chain, and a network error only shows a toast.
        Map<String, String> map = new HashMap<>();
        map.put("filter[mobile]", DataManager.getInstance().getLocalUser().getMobile());
        HttpManager.getInstance().getUser(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Type type = new TypeToken<ArrayList<User>>() {
                }.getType();
                ArrayList<User> users = DataManager.getInstance().getGson().fromJson(s, type);
                if (users != null && users.size() > 0) {
                    User user = users.get(0);
                    getUserHouses(user);

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.getInstance().showToastS("网络连接失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        }, map);

    }

    /**
     * 获取用户房屋
     *
     * @param user
     */
    private void getUserHouses(final User user) {
        // Collects the house ids from the reply, sets them on the user and saves the user as the
        // local user before querying applications. Any parsing failure stops the chain quietly.
        GetRequest get = OkGo.get("http://api.community-cloud.example/user/" + user.get_id() + "/house")
                .params("project[_id]", "1");
        get.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    UserHouse userHouse = new Gson().fromJson(s, UserHouse.class);
                    List<UserHouse.ResultsBean> houseIds = userHouse.getResults();
                    List<String> houses = new ArrayList<String>();
                    for (UserHouse.ResultsBean houseId : houseIds) {
                        houses.add(houseId.get_id());
                    }
                    user.setHouses((ArrayList) houses);
                    DataManager.getInstance().setLocalUser(user);
                    LogUtil.e(user.toString());
                    ArrayList<String> houseList = user.getHouses();
                    getWaitingTask(houseList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                LogUtil.e("获取用户房屋失败");
            }
        });
    }

    /**
     * 获得待审核任务
     *
     * @param houseList
     */
    private void getWaitingTask(ArrayList houseList) {

        // The house ids are sent as a JSON array inside the $in filter, for example ["h1","h2"],
        // together with applyType=member.
        GetRequest request = OkGo.get("http://api.community-cloud.example/houseApply?filter[houseId][$in]=" + new Gson().toJson(houseList) + "&filter[applyType]=member").tag("kang");

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                HouseApply[] houseApplies = new Gson().fromJson(s, HouseApply[].class);
                // The news icon is shown when at least one application is returned and hidden when
                // the array is empty.
                newsIv.setVisibility(houseApplies.length > 0 ? View.VISIBLE : View.GONE);
            }


            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                LogUtil.e("获取房屋申请失败");
            }
        });
    }
}
