/*
 * Drives the one-tap key screen: it sets up the Bluetooth lock library with the locks cached on
 * the device, opens a door with a sound, books a visit for the default house, and logs successful
 * opens to the server. Setup in initData first builds the lock list from the local cache. Only
 * then does it ask the server for the user's places and their locks, and that reply replaces the
 * cache for the next setup. Open results arrive in LockCallBack, which unregisters itself on each
 * one, so the view must call addBleCallBack again, as KeyActivity does in onResume.
 */
package com.ixsatia.community.ui.activity.activity_opendoor.key;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.BLEDevice;
import com.ixsatia.community.data.bean.House;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.UserAt;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.util.DateTimeUtil;
import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class KeyPresenter implements KeyContract.Presenter {

    private KeyContract.View mView;
    private Context mContext;

    private User mUser;
    private House mHouse;

    /**
     * Set by any scan report and never cleared here; it lets a no-device result tell an unfound
     * lock apart from a failed open.
     */
    private boolean hasScannedDaHaoLock;

    private LockCallBack lockCallback;
    private BlueLockPub blueLockPub;
    private MediaPlayer mMediaPlayer;


    /**
     * mContext must be set before initData, which uses it for the lock library, the permission
     * check and the sound.
     */
    public KeyPresenter(KeyContract.View view) {
        attachView(view);

        this.mContext = (Context) view;

        initData();
    }


    public KeyPresenter() {
        initData();
    }


    @Override
    public void attachView(KeyContract.View view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        this.mView = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void initData() {
        // Both come from the local cache; mHouse may be null, which oneKeyAppoint checks.
        mUser = DataManager.getInstance().getLocalUser();

        mHouse = DataManager.getInstance().getDefaultHouse();

        blueLockPub = BlueLockPub.bleLockInit(mContext);

        lockCallback = new LockCallBack();

        mMediaPlayer = new MediaPlayer();

        // Uses the locks cached by an earlier run, since the refresh started by loadUserAt below
        // only saves to the cache and does not rebuild the library's list.
        initMyLockKeyList();

        loadUserAt();
    }

    /**
     * Fetches the user's places, then passes their id list to loadBLEDevice and tells the view;
     * errors are ignored, so the cache keeps its old locks.
     */
    @Override
    public void loadUserAt() {
        Map<String,String> map = new HashMap<>();
        map.put("userId", mUser.get_id());
        HttpManager.getInstance().getUserAt(new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                UserAt userAt = DataManager.getInstance().getGson().fromJson(jsonObject.toString(), UserAt.class);
                LogUtil.e(DataManager.getInstance().getGson().toJson(userAt.getAllAt()));
                loadBLEDevice(userAt.getAllAt());

                // The screen may have been left before the reply came.
                if (mView != null) {
                    mView.openDoor();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        }, map);
    }



    @Override
    public void loadBLEDevice(ArrayList<String> atList) {
        Map<String,String> map = new HashMap<>();
        // The list goes as one JSON array in an $in filter, so a list of a1 and b2 becomes the
        // value ["a1","b2"].
        map.put("filter[at][$in]", DataManager.getInstance().getGson().toJson(atList));

        HttpManager.getInstance().getBleDeviceList(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(s);
                Type type = new TypeToken<ArrayList<BLEDevice>>() {}.getType();
                ArrayList<BLEDevice> bleDevices = DataManager.getInstance().getGson().fromJson(s, type);
                // A null parse, which Gson gives for an empty body, keeps the cached list as it
                // was.
                if (bleDevices != null) {
                    DataManager.getInstance().saveBLEDevicesToLocal(bleDevices);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e(""+throwable.getMessage());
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
     * reset returns the player to its idle state so a new data source can be set even after an
     * earlier play; prepare loads the sound synchronously before start.
     */
    private void playOpenMusic() {
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mContext, Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.door_open));
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // A released player cannot be used again, so the next open gets a new one.
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
        }
    }

    @Override
    public void oneKeyOpenDoor() {
        // The sound plays as soon as the request is made, not on the lock's reply; the result
        // comes to LockCallBack, which needs addBleCallBack to have run.
        playOpenMusic();
        blueLockPub.oneKeyOpenDevice(null, null, null);
        LogUtil.e("onKeyOpenDoor");
    }

    /**
     * Books a one-off visit for the default house at the current system time.
     */
    @Override
    public void oneKeyAppoint() {
        if (mHouse == null) {
            mView.showMessage("没有设置默认房屋，无法一键预约！");
        } else {
            mView.showProgress("正在预约...");
            Map<String,String> map = new HashMap<>();
            map.put("userId",DataManager.getInstance().getLocalUser().get_id());
            map.put("houseId",mHouse.get_id());
            map.put("repeat", "false");
            map.put("time", DateTimeUtil.getSystemDate());
            map.put("shortname", mHouse.getShortname());

            HttpManager.getInstance().appointPwd(new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    mView.hideProgress();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // The community id is the first four characters of the house id, so a
                        // house id of abcd1234 gives abcd. A reply without _id is caught below,
                        // and nothing more is shown after the progress is hidden.
                        mView.showDetail(jsonObject.getString("_id"), mHouse.get_id().substring(0,4));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    LogUtil.e(""+throwable.getMessage());
                    mView.hideProgress();
                    mView.showErrorMessage("失败", "预约失败");
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            }, map);
        }
    }

    @Override
    public void addBleCallBack() {
        // Pairs with removeBleCallBack; the same lockCallback instance is added and later removed.
        blueLockPub.addResultCallBack(lockCallback);
    }

    @Override
    public void removeBleCallBack() {
        blueLockPub.removeResultCallBack(lockCallback);
        LogUtil.e("blueLockPub.removeResultCallBack()");
        stopScanDevice();
    }

    @Override
    public void stopScanDevice() {
        blueLockPub.setLockMode(2, null, false);
        LogUtil.e("blueLockPub.stopScanDevice()");
    }



    /**
     * Loads the lock library with the cached locks, after making sure location permission is
     * granted on Android 6.0 and above, which Bluetooth scanning there requires.
     */
    public void initMyLockKeyList() {
        // 6.0以上，判断权限是否打开
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int locationPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                // Asks for fine and coarse location with request code 1 and returns, so bleInit
                // and the lock list are skipped for this presenter.
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
                return;
            }
        }

        int result = blueLockPub.bleInit(mContext);
        LogUtil.e("result:" + result);
        // A bleInit return of 0 is taken as success; any other value only shows a message.
        if (result == 0) {
            List<BLEDevice> bleDevices = DataManager.getInstance().getBLEDevicesFromeLocal();
            LogUtil.e("" + bleDevices);
            // With no cached list, nothing is passed to the library.
            if (bleDevices != null) {
                List<LEDevice> list = new ArrayList<>();
                // Each cached lock becomes an LEDevice with its account as the device id and its
                // pwd as the password.
                for (BLEDevice bleDevice : bleDevices) {
                    LEDevice tempDev = new LEDevice();

                    tempDev.setDeviceId(bleDevice.getAccount());
                    tempDev.setDevicePsw(bleDevice.getPwd());
                    tempDev.setRssi(-100);
                    list.add(tempDev);
                }
                LogUtil.e("initMyLockKeyList:" + list.size());
                blueLockPub.setLockMode(1, list, true);
            }
        }else {
            mView.showMessage("蓝牙开门模块初始化失败");
        }
    }

    /**
     * Records a successful open: it looks up the lock by account in the local cache and posts the
     * lock's id, its place and the local user's id; the reply is only logged.
     */
    private void uploadOpenLog(String deviceAccount) {
        LogUtil.e(deviceAccount);
        Map<String,Object> map = new HashMap<>();
        LogUtil.e(""+DataManager.getInstance().getBLEDeviceByAccount(deviceAccount));
        // A lock no longer in the refreshed local cache has no device id or place to log.
        BLEDevice bleDevice = DataManager.getInstance().getBLEDeviceByAccount(deviceAccount);
        if (bleDevice == null) {
            return;
        }

        map.put("bluetoothDevice", bleDevice.get_id());
        map.put("type", 6);
        map.put("user", DataManager.getInstance().getLocalUser().get_id());
        map.put("at", bleDevice.getAt());
        LogUtil.e(""+map);
        HttpManager.getInstance().uploadOpenLog(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e(""+throwable);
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
     * Receives the lock library's results for this presenter; registered by addBleCallBack.
     */
    class LockCallBack extends BlueLockPubCallBackBase {
        @Override
        public void openCloseDeviceCallBack(int result, int battery, String... deviceAccount) {
            // Unregisters first, so each registration gets one open result; the view registers
            // again on its next resume.
            removeBleCallBack();

            LogUtil.e(" =============openCloseDeviceCallBack result: " + result);
            if (deviceAccount != null && deviceAccount.length > 0)
                LogUtil.e(" ============device Id: " + deviceAccount[0]);
            // 0 蓝牙门禁开门成功
            if (0 == result) {
                mView.showMessage("开门成功");

                //上传开锁记录
                uploadOpenLog(deviceAccount[0]);
            }
            else if (11 == result) {
            }
            // 没有扫描到门禁设备
            else if (-9 == result) {
                // Once any scan report has arrived, a -9 is shown as a failed open instead.
                if (hasScannedDaHaoLock) {
                    mView.showMessage("开门失败");
                } else {
                    mView.showMessage("没有扫描到门禁设备");
                }
            }
            else if (-6 == result) {
                // A -6 shows a plain failure; 11 and codes not listed here show nothing.
                mView.showMessage("开门失败");
            }
        }

        @Override
        public void scanDeviceCallBack(LEDevice device, int currentResult, int rssiLevel) {
            // Only records that scanning saw a lock; the device and signal values are not used.
            hasScannedDaHaoLock = true;
        }
    }
}
