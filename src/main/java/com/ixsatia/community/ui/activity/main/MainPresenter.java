/*
 * Drives the main screen's Bluetooth door locks and its messaging login. The constructor loads the
 * stored user and asks the server for the places that user belongs to. It then fetches the lock
 * devices for those places and saves them locally, resends any open records still stored on the
 * phone, and starts a repeating login check. To open a door, initMyLockKeyList hands the saved
 * devices to BlueLockPub, and onKeyOpenDoor asks the library to open; the result comes back in
 * LockCallBack, which plays a sound, shows a message and posts an open record. The static
 * Config.token and the static scheduler are shared by every presenter instance.
 */
package com.ixsatia.community.ui.activity.main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.MyApplication;
import com.ixsatia.community.R;
import com.ixsatia.community.data.Config;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.BLEDevice;
import com.ixsatia.community.data.bean.OpenRecord;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.UserAt;
import com.ixsatia.community.data.bean.YZXUserInfo;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.data.http.OkGoHttpManager;
import com.ixsatia.community.ui.widget.DialogFactory;
import com.ixsatia.community.util.ToastUtils;
import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.callback.StringCallback;
import com.lanlevio.api.UCSService;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * The view given to the constructor must also be a Context, since it is cast to one;
 * initMyLockKeyList further casts that Context to an Activity to request permissions.
 */
public class MainPresenter implements MainContract.Presenter {

    private BluetoothAdapter mBluetoothAdapter;
    private MainContract.View mView;

    private Context mContext;
    private BlueLockPub blueLockPub;
    private LockCallBack lockCallback;
    private User mUser;
    /**
     * Only scanDeviceCallBack sets this, and nothing in this class clears it. After the first scan
     * callback, every later -9 result reports a failed open instead of no device found.
     */
    private boolean hasScannedDaHaoLock;
    /**
     * One player is reused for every successful open. detachView releases it, and playOpenMusic
     * replaces it after a load failure.
     */
    private  MediaPlayer mMediaPlayer;

    public MainPresenter(MainContract.View view) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The view is attached before the cast below, and BlueLockPub is set up before the three
        // calls that start network and login work.
        attachView(view);
        mContext = (Context) view;
        blueLockPub = BlueLockPub.bleLockInit(mContext);
        lockCallback = new LockCallBack();
        mMediaPlayer = new MediaPlayer();
        loadUserAt();
        getYzxAccount();
        checkOpenRecord();
    }


    @Override
    public void loadUserAt() {
        Map<String, String> map = new HashMap<String, String>();
        // The method returns early, with no request and no device refresh, when there is no stored
        // user or the user has no id.
        mUser = DataManager.getInstance().getLocalUser();
        if (mUser == null || mUser.get_id() == null) {
            return;
        }
        map.put("userId", mUser.get_id());
        // On success the reply is parsed into UserAt, and its list of places is passed straight to
        // loadBLEDevice; on failure only a toast is shown.
        HttpManager.getInstance().getUserAt(new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                UserAt userAt = DataManager.getInstance().getGson().fromJson(result.toString(), UserAt.class);
                LogUtil.e(DataManager.getInstance().getGson().toJson(userAt.getAllAt()));
                loadBLEDevice(userAt.getAllAt());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.getInstance().showToastS("获取用户所在失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        }, map);
    }

    @Override
    public void loadBLEDevice(ArrayList<String> atlist) {

        Map<String, String> map = new HashMap<String, String>();
        // The whole list goes into one filter value as a JSON array string; a list of "a" and "b"
        // is sent as ["a","b"].
        map.put("filter[at][$in]", DataManager.getInstance().getGson().toJson(atlist));

        HttpManager.getInstance().getBleDeviceList(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // BLEDevice objects rather than maps.
                Type listType = new TypeToken<ArrayList<BLEDevice>>() {
                }.getType();
                ArrayList<BLEDevice> bleDeviceList = DataManager.getInstance().getGson().fromJson(result, listType);
                // Gson returns null for an empty body, and then the locally saved device list is
                // left as it was.
                if (bleDeviceList != null) {
                    DataManager.getInstance().saveBLEDevicesToLocal(bleDeviceList);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("" + ex.getMessage());
                ToastUtils.getInstance().showToastS("加载蓝牙设备失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        }, map);
    }

    private void checkOpenRecord() {
        // Every row in the local OpenRecord table is resent, one request per row, with its own id.
        // This method neither waits for the replies nor deletes any rows.
        List<OpenRecord> records = DataSupport.findAll(OpenRecord.class);
        if (records != null && records.size() > 0) {
            for (OpenRecord record : records) {
                HttpManager.getInstance().commitOpenRecordFromLocal(
                        record.getId(),
                        record.getDevice(),
                        record.getDeviceType(),
                        record.getType(),
                        record.getUser(),
                        record.isStatus(),
                        record.getAt(),
                        record.getOn());
            }
        }
    }

    /**
     * Without cached messaging user info, or with an empty result list, the info is fetched by
     * user id, cached, and its first entry's token is used to connect and is uploaded. Otherwise
     * the cached first token is reused and only connect is called.
     */
    private void loginYZX() {
        //获取云之讯的token是否为空(根据user_id)
        if (DataManager.getInstance().getYZXUser() == null
                || DataManager.getInstance().getYZXUser().getResult() == null
                || DataManager.getInstance().getYZXUser().getResult().size() == 0) {


            OkGoHttpManager.getInstance().getYzxUser(DataManager.getInstance().getLocalUser().get_id(), new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {

                    try {
                        YZXUserInfo yzxUserInfo = new Gson().fromJson(s, YZXUserInfo.class);
                        DataManager.getInstance().setYZXUser(yzxUserInfo);
                        // get(0) throws when the result list is empty; the catch below turns that,
                        // like any parse error, into a toast, and Config.token stays unchanged.
                        Config.token = yzxUserInfo.getResult().get(0).getLoginToken();
                        connect();
                        OkGoHttpManager.getInstance().putToken(Config.token, DataManager.getInstance().getLocalUser().get_id(), new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                Log.d("qin", "上传Token成功");
                            }
                        });
                    } catch (Exception e) {
                        ToastUtils.getInstance().showToast("数据解析错误");
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                }

            });

        } else {
            //登陆
            YZXUserInfo yzxUserInfo = DataManager.getInstance().getYZXUser();
            //取token
            Config.token = yzxUserInfo.getResult().get(0).getLoginToken();
            connect();
        }
    }

    @Override
    public void attachView(MainContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;

        // The player is released before the reference is dropped.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    @Override
    public void initData() {
        try {
            // Any exception from reading the user or starting the request is swallowed, so
            // initData never fails for its caller.
            mUser = DataManager.getInstance().getLocalUser();
            loadUserAt();
        } catch (Exception e) {

        }


    }

    private void playOpenMusic() {
        try {
            // reset returns the player to its idle state, which MediaPlayer requires before
            // setDataSource can be called again on a player that has already played.
            mMediaPlayer.reset();// 重置为初始状态
            mMediaPlayer.setDataSource(mContext, Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.door_open));
            // prepare is synchronous, so start is only reached once the sound has loaded.
            mMediaPlayer.prepare();
            // 开始播放音频
            mMediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
            // On a load failure the player is released; it cannot be reset and reused, so the next
            // open gets a new one.
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
        }
    }

    @Override
    public void onKeyOpenDoor() {
        // The open request goes out only when the adapter is on; otherwise the method only logs.
        if (mBluetoothAdapter.isEnabled()) {
            blueLockPub.oneKeyOpenDevice(null, null, null);
        }


        LogUtil.e("onKeyOpenDoor");
    }

    @Override
    public void addBleCallBack() {
        // LockCallBack gets results only while it is registered here, and it unregisters itself
        // after each open result.
        blueLockPub.addResultCallBack(lockCallback);
    }

    @Override
    public void removeBleCallBack() {
        // Removing the callback also stops scanning, so no scan keeps running unobserved.
        blueLockPub.removeResultCallBack(lockCallback);
        LogUtil.e("blueLockPub.removeResultCallBack()");
        stopScanDevice();
    }

    @Override
    public void stopScanDevice() {
        // Mode 2 with no device list is what stops scanning here, while initMyLockKeyList uses
        // mode 1 with the device list.
        blueLockPub.setLockMode(2, null, false);
        LogUtil.e("blueLockPub.stopScanDevice()");
    }


    /***********************
     * 初始化蓝牙对象
     **************/
    public void initMyLockKeyList() throws Exception {

        // On API 23 and above, if fine location has not been granted, the method requests it and
        // returns. Nothing here resumes it, so it has to be called again after the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int checkBluetoothPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        /*若没有权限，向用户请求权限*/
            if (checkBluetoothPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,},
                                1);
                return;
            }
        }

        // A non-zero result means the lock library did not start. The loading dialog is hidden,
        // the user is offered to switch Bluetooth on if it is off, and the method returns without
        // loading devices, even if Bluetooth gets switched on.
        int result = blueLockPub.bleInit(mContext);
        LogUtil.e("result:" + result);
        if (result != 0) {
            DialogFactory.hideProgressLoadingDialog();
            //提示用户打开蓝牙
            try {
                if (!mBluetoothAdapter.isEnabled()) {
                    DialogFactory.showDialogYesOrNo(mContext, "是否开启蓝牙？",
                            "(只有把蓝牙打开才能开锁哦)",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    try {
                                        // The enable call asks the adapter to turn on directly;
                                        // it returns false or throws when the adapter refuses.
                                        if (mBluetoothAdapter.enable()) {
                                            mView.showMessage("蓝牙已经打开");
                                        } else {
                                            mView.showMessage("蓝牙打开失败,请自行设置");
                                        }
                                    } catch (Exception ex) {
                                        mView.showMessage("蓝牙打开失败,请自行设置");
                                    }
                                }
                            }, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            });
                }
            } catch (Exception ex) {

            }
            return;
        }
        //获取本地设备列表
        List<BLEDevice> myBLEDeviceList = DataManager.getInstance().getBLEDevicesFromeLocal();
        // Each saved device becomes an LEDevice, with its account as the id and its pwd as the
        // password. Every entry starts with the same rssi of -100 before the list is passed in
        // with mode 1.
        if (myBLEDeviceList != null) {
            List<LEDevice> DeviceList = new ArrayList<LEDevice>();
            for (BLEDevice device : myBLEDeviceList) {
                LEDevice tempDev = new LEDevice();
                tempDev.setDeviceId(device.getAccount());
                tempDev.setDevicePsw(device.getPwd());
                tempDev.setRssi(-100);
                DeviceList.add(tempDev);
            }
            LogUtil.e("initMyLockKeyList:" + DeviceList.size());
            blueLockPub.setLockMode(1, DeviceList, true);
        }


    }


    /***********************
     * 回调类
     ***************/
    class LockCallBack extends BlueLockPubCallBackBase {
        /**
         * Unregisters itself and stops scanning first, so each addBleCallBack yields at most one
         * handled result. A result of 0 plays the sound, shows success and posts a record for
         * args[0]. A result of 11 shows nothing, and -9 or -6 show failure messages. Any other
         * value shows nothing.
         */
        @Override
        public void openCloseDeviceCallBack(int result, int battery, String... args) {

            removeBleCallBack();
            DialogFactory.hideProgressLoadingDialog();
            LogUtil.e(" =============openCloseDeviceCallBack result: " + result);
            if (args != null && args.length > 0) {
                LogUtil.e(" ============device Id: " + args[0]);
            }
            if (result == 0) {
                playOpenMusic();
                mView.showMessage("开门成功");
                //通过针对锁，上传开门记录
                HttpManager.getInstance().commitOpenRecord(args[0], true);
            } else if (11 != result) {
                // With -9, the message depends on hasScannedDaHaoLock: false gives "no lock
                // scanned", true gives "open failed".
                if (-9 == result) {
                    //是否扫描到过门禁设备决定提示内容
                    if (hasScannedDaHaoLock) {
                        mView.showMessage("开门失败");
                    } else {
                        mView.showMessage("没有扫描到门禁设备");
                    }
                } else if (-6 == result) {
                    mView.showMessage("开门失败");
                }
            }
        }

        @Override
        public void scanDeviceCallBack(LEDevice device, int status, int rssi) {
            // Any scan report counts, whatever its status or signal strength.
            hasScannedDaHaoLock = true;
        }
    }

    /**
     * Builds the upload from the local device whose account matches: its id, type 6, the stored
     * user's id and the device's place. The reply and any error are only logged.
     */
    private void uploadOpenLog(String deviceAccount) {
        LogUtil.e(deviceAccount);
        Map<String, Object> args = new HashMap<>();
        LogUtil.e("" + DataManager.getInstance().getBLEDeviceByAccount(deviceAccount));
        BLEDevice bleDevice = DataManager.getInstance().getBLEDeviceByAccount(deviceAccount);
        args.put("bluetoothDevice",
                bleDevice.get_id());

        args.put("type", 6);
        args.put("user",
                DataManager.getInstance().getLocalUser().get_id());
        args.put("at", bleDevice.getAt());
        LogUtil.e("" + args);

        HttpManager.getInstance().uploadOpenLog(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("" + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        }, args);
    }

    @Override
    public void connect() {

        // Runs on a new thread that waits 500 ms before connecting. It skips the connect when the
        // token is empty, and the login result is only logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);

                    if (!Config.token.isEmpty())
                        UCSManager.connect(Config.token, new ILoginListener() {
                            @Override
                            public void onLogin(UcsReason ucsReason) {
                                // Only reason code 300107 is logged as a successful login; every
                                // other code is logged as a failure with its message.
                                if (ucsReason.getReason() == 300107) {
                                    Log.d("qin", "登录成功");
                                } else {
                                    Log.d("qin", "登陆失败" + ucsReason.getMsg());
                                }
                            }
                        });
                } catch (InterruptedException e) {
                }
            }
        }.start();
    }

    /**
     * Static, so all presenter instances share one check; getYzxAccount replaces it.
     */
    private static ScheduledExecutorService scheduler;

    /**
     * First uploads any token already held. Then it starts a check that runs immediately and every
     * 40 seconds.
     */
    public void getYzxAccount() {
        //如果token存在就上传
        if (!(Config.token == null || Config.token.isEmpty())) {
            OkGoHttpManager.getInstance().putToken(Config.token, DataManager.getInstance().getLocalUser().get_id(), new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    Log.d("qin", "上传Token成功");
                }
            });
        }
        //检测是否在登录
        // One check for the app: the one an earlier presenter started is stopped first.
        if (scheduler != null) {
            // shutdown lets a check already running finish but prevents any further runs of the
            // old schedule.
            scheduler.shutdown();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // While the top activity's name contains LoginActivity, the check only logs.
                if (MyApplication.getInstance().TopActivityName.contains("LoginActivity")) {
                    //在登录页面，不检测
                    LogUtil.e("qin:不检查yzx账号" + UCSService.isConnected());
                } else {
                    LogUtil.e("qin:检查yzx账号" + UCSService.isConnected());
                    // An empty token triggers a fresh fetch through loginYZX. A token that is
                    // present only leads to a reconnect when the service reports no connection.
                    if (Config.token.isEmpty()) {
                        LogUtil.e("qin:我要重新获取yzx账号");
                        loginYZX();
                    } else {
                        if (!Config.token.isEmpty()) {
                            if (!UCSService.isConnected()) {
                                connect();
                                LogUtil.e("qin:yzx未登录");
                            }
                        }
                    }
                }
            }
        }, 0, 40000, TimeUnit.MILLISECONDS);


    }

}
