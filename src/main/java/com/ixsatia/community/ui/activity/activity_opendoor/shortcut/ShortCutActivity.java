/*
 * A one-tap door-opening screen that checks the Android version and makes sure Bluetooth is on,
 * turning it on and waiting for it if needed. It then loads the stored lock credentials into
 * BlueLockPub and issues a one-key open, while a one-second countdown closes the screen if nothing
 * finishes in time. Results arrive through LockCallBack: a successful open is reported to the
 * server and completed by the disconnect that follows, which shows text, plays a sound and closes
 * the screen, while failures show a toast and close it. When no device list is stored, the user's
 * locations and then their device list are fetched from the server and saved, and the screen
 * closes. If this screen turned Bluetooth on, it turns it off again in onDestroy.
 */
package com.ixsatia.community.ui.activity.activity_opendoor.shortcut;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.BLEDevice;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.UserAt;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.util.ToastUtils;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class ShortCutActivity extends Activity {

    private TextView textView;
    /**
     * Seconds left before the timeout closes the screen: 10 when Bluetooth was already on, raised
     * to 20 in checkBlueTooth when this screen has to turn it on first.
     */
    private int count = 10;
    /**
     * Static, so one Timer is shared by every instance of the screen; each start cancels and drops
     * the previous one before scheduling the current task.
     */
    private static Timer timer;
    private Handler mHandler;
    private MediaPlayer mMediaPlayer;
    /**
     * Failed-open retries made so far in this screen, capped at 5 in openCloseDeviceCallBack and
     * never reset.
     */
    private int openTimes = 0;
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * True when Bluetooth was already on at start. False means this screen enabled it, which turns
     * on open retries and makes onDestroy switch Bluetooth off again.
     */
    private boolean isUserOpenBluetooth = true;

    private BlueLockPub blueLockPub;
    private LockCallBack lockCallback;
    private Handler delayOpenHandler;
    /**
     * Set by any scan callback; it only picks the toast wording when the open fails with -9.
     */
    private boolean hasScannedDaHaoLock;
    /**
     * Set on a successful open, so that only the following disconnect shows the success text and
     * sound.
     */
    private boolean isDoorOpened;
    private final String TAG = ShortCutActivity.class.getName();
    private User mUser;
    private long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_cut);
        textView = (TextView) findViewById(R.id.shortcut_opendoor);
        mHandler = new Handler();
        mMediaPlayer = new MediaPlayer();

        checkAndroidLevel();
    }

    //检查安卓的版本
    private void checkAndroidLevel() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        Log.d("qin", "currentapiVersion" + currentapiVersion);
        // 4.3以下：！
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 18, Bluetooth Low Energy is unavailable, so no lock work starts; the
            // screen closes only when the dialog is confirmed.
            showErrorDialog(this, "警告", "蓝牙开门不支持安卓4.3以下设备", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    finish();
                }
            }).show();
        } else {
            checkBlueTooth();
        }
    }

    // Error dialog
    public SweetAlertDialog showErrorDialog(Context context, String title, String content, SweetAlertDialog.OnSweetClickListener listener) {
        // Only builds the dialog; the caller must call show().
        return new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setConfirmText("确定").setTitleText(title)
                .setContentText(content).setConfirmClickListener(listener);
    }

    /**
     * Picks one of two start paths. If Bluetooth is off, it requests it on and polls until it is
     * ready. If it is on, it sets up the lock straight away. Both paths start the timeout
     * countdown first.
     */
    private void checkBlueTooth() {
        if (!mBluetoothAdapter.isEnabled()) {
            isUserOpenBluetooth = false;
            try {
                //打开蓝牙
                Log.d("qin", "蓝牙没打开");
                // A slower start gets a longer countdown: 20 ticks instead of 10.
                count = 20;

                isUserOpenBluetooth = false;
                // enable() only starts the asynchronous switch-on and returns at once, so the
                // adapter may still be off here; openDoorTimes waits for it.
                boolean enable = mBluetoothAdapter.enable();
                if (enable) {
                    showProgress("正在打开蓝牙...");
                    Log.d("qin", "蓝牙打开蓝牙");
                    try {
                        // A Timer left over from an earlier instance would keep ticking and
                        // changing its count, so it is cancelled before a new one is made.
                        if (timer!=null){
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }
                    } catch (Exception e) {

                    }
                    timer = new Timer();
                    // First tick one second after scheduling, then one tick per second.
                    timer.schedule(task, 1000, 1000);
                    LogUtil.e("kang====ss");
                    openDoorTimes(0);
                } else {
                    ToastUtils.getInstance().showToastS("请打开蓝牙并重试");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.getInstance().showToastS("请打开蓝牙失败");
                finish();
            }
        } else {
            try {
                if (timer!=null){
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            } catch (Exception e) {
            }
            timer = new Timer();
            timer.schedule(task, 1000, 1000);
            isUserOpenBluetooth = true;
            // initBlueLock must run first, because initData and initHandler both use blueLockPub.
            initBlueLock();
            initData();
            initHandler();
        }
    }

    /**
     * blueLockPub comes from the library's shared instance, and bleInit returns 0 on success.
     */
    private void initBlueLock() {
        //单例模式
        blueLockPub =  BlueLockPub.bleLockInit(this);//初始化核心
        int result = blueLockPub.bleInit(this);//初始化蓝牙

        // finish() does not stop the caller, so initData and initHandler still run afterwards;
        // initHandler checks isFinishing() before it opens.
        if(result != 0){//非0表示初始化失败
            finish();
        }
    }

    private void initData() {
        lockCallback = new LockCallBack();
        blueLockPub.addResultCallBack(lockCallback);//注册回调
        initMyLockKeyListStep();//设置命令模式

    }



    /**
     * Polls the adapter every 500 ms and gives up after 20 tries, about 10 seconds, with a toast
     * and finish. Once the adapter is enabled, it runs the same setup as the already-on path.
     */
    private void openDoorTimes(final int attempt) {
        if (attempt < 20) {
            Log.d("qin", "检查蓝牙" + mBluetoothAdapter.isEnabled());
            if (!mBluetoothAdapter.isEnabled()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openDoorTimes(attempt + 1);
                    }
                }, 500);
            } else {
                initBlueLock();
                initData();
                initHandler();
                showProgress("正在开门中");
            }
        } else {
            ToastUtils.getInstance().showToast("没有蓝牙权限，请打开蓝牙重试");
            finish();
        }
    }

    /**
     * Timeout countdown. Each tick moves onto the UI thread, so count is changed on one thread
     * only. With count 10, the ninth tick, about 9 s in, reaches 1 and shows the timeout text. The
     * tenth tick reaches 0 and closes the screen about one second later.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    count--;
                    LogUtil.e("::::::::::::::::" + count);
                    if (count == 1) {
                        Log.d("qin","查找蓝牙门禁失败count="+count);
                        try {
                            showProgress("开门超时，请重启蓝牙后重试");
                            ToastUtils.getInstance().showToast("开门超时");
                        } catch (Exception e) {
                        }
                    }
                    // Ticks that fire before the delayed cancel runs also land here, because count
                    // keeps going below 0.
                    if (count <= 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                timer.cancel();
                            }
                        }, 1000);
                    }
                }
            });
        }
    };

    /**
     * Safe to call from library callback threads, because the text is always set on the UI thread.
     */
    private void showProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(message+"");
            }
        });
    }

    private void initHandler() {
        // This handler receives no messages and does nothing with them.
        delayOpenHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        // Loads the device list into the library, or asks for location permission and returns
        // without a scan.
        initMyLockKeyListStep();

        // A closing screen issues no open. Without location permission the step has only asked
        // for it, and onRequestPermissionsResult runs this again once it is granted.
        if (isFinishing() || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        blueLockPub.oneKeyOpenDevice(null, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Switches Bluetooth off only if this screen turned it on, so a user who had it on keeps
        // it on.
        if (!isUserOpenBluetooth) {
            BluetoothAdapter.getDefaultAdapter().disable();
        }
    }

    @Override
    protected void onPause() {
        // Lock results are not delivered while the screen is paused; onResume registers the
        // callback again.
        if (blueLockPub != null) {
            blueLockPub.removeResultCallBack(lockCallback);
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (blueLockPub != null) {
            blueLockPub.addResultCallBack(lockCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches initMyLockKeyListStep. Only the first result is checked, which is
        // fine location because it is listed first. A denial does nothing, and the countdown later
        // closes the screen.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initHandler();
        }
    }


    /*初始化搜索以及开门步骤*/
    private void initMyLockKeyListStep() {
        // 检查版本和权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 验证是否许可权限
            int locationPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // Without location permission, scanning is not started. Permission is requested with
            // request code 1, and the method returns. onRequestPermissionsResult resumes the scan
            // after the user grants it.
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {

                // 申请权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            }
        }

        /*设置蓝牙模式,准备扫描门禁设备*/
        int result = blueLockPub.bleInit(this);//初始化蓝牙
        LogUtil.e("result:" + result);
        Log.d("qin", "bleInit+result=" + result);
        // Any non-zero result ends the screen, and the early return keeps the device list from
        // loading.
        if (result != 0) {
            ToastUtils.getInstance().showToastS("初始化失败");
            LogUtil.e("kang====初始化失败");
            finish();
            return;
        }
        // Credentials saved by an earlier loadBLEDevice call.
        List<BLEDevice> bleDevices = DataManager.getInstance().getBLEDevicesFromeLocal();
        Log.e("bleDevices", "" + bleDevices);
        // loadUserAt is asynchronous, so its fetch and save continue after finish() has been
        // called here.
        if (bleDevices == null) {
            ToastUtils.getInstance().showToastS("获取设备信息失败,请重试");
            //重新加载蓝牙设备信息
            loadUserAt();//获取用户所在的点的信息接口
            finish();
        } else {
            // Each stored device becomes an LEDevice with its account as the id and its pwd as the
            // password. An empty list is still passed on.
            List<LEDevice> list = new ArrayList<LEDevice>();
            for (BLEDevice bleDevice : bleDevices) {
                LEDevice tempDev = new LEDevice();
                tempDev.setDeviceId(bleDevice.getAccount());
                tempDev.setDevicePsw(bleDevice.getPwd());
                tempDev.setRssi(-100);
                list.add(tempDev);
            }

            blueLockPub.setLockMode(3, list, false);
        }


    }

    /**
     * Receives BlueLockPub results on library threads and moves all UI work onto the UI thread. A
     * successful open and the later disconnect share state through isDoorOpened.
     */
    class LockCallBack extends BlueLockPubCallBackBase {

        @Override
        public void openCloseDeviceCallBack(final int resultCode, int battery, final String... params) {
            // params[0]: 设备Id

            if (!isUserOpenBluetooth && resultCode != 0 && openTimes < 5) {//失败时最多重试5次

                // Retries only when this screen enabled Bluetooth. Each failure waits 1 s, so
                // there are at most 6 attempts: the first plus 5 retries. After that, the failure
                // falls through to the else branch.
                openTimes++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blueLockPub.oneKeyOpenDevice(null, null, null);
                    }
                }, 1000);
            } else {
                // Runs for every final result, success or failure, before the result is shown.
                BlueLockPub.bleLockInit(ShortCutActivity.this).setLockMode(4, null, false);//4：关锁模式

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, " =============openCloseDeviceCallBack result: " + resultCode);
                        if (null != params && params.length > 0) {
                            Log.e(TAG, " ============device Id: " + params[0]);
                        }
                                            /*开锁成功 报告服务器 */
                        if (0 == resultCode) {
                            // Success does not close the screen here. disconnectDeviceCallBack
                            // does that, and the countdown keeps running until then.
                            Log.d("qin", "开锁成功");
                            isDoorOpened = true;
                            // params[0] is the device id of the opened lock, sent as the open
                            // record.
                            HttpManager.getInstance().commitOpenRecord(params[0], true);

                        } else if (11 == resultCode) {
                            // Result 11 closes the screen with no message.
                            finish();
                        } else {
                                /*开锁失败*/
                            if (-9 == resultCode) {
                                // -9 produces one of two toasts, depending on whether any device
                                // was seen during scanning.
                                if (hasScannedDaHaoLock) {
                                    ToastUtils.getInstance().showToast("您走错门了！");
                                } else {
                                    ToastUtils.getInstance().showToast("没有扫描到门禁设备！");
                                }

                            } else if (-6 == resultCode) {

                            }
                            // Every other failure code ends the screen, after a toast if one was
                            // shown.
                            finish();
                        }
                    }


                });
            }
        }


        @Override
        public void disconnectDeviceCallBack(final int result, int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("qin", "断开连接");
                    // The success text, the sound and the closing are driven by the disconnect
                    // that follows a successful open; a drop after a failed or retried attempt
                    // shows nothing. The timer is cancelled so the timeout countdown cannot
                    // overwrite this text.
                    if (!isDoorOpened) {
                        return;
                    }
                    textView.setText("开门成功！");
                    timer.cancel();
                    // The screen stays open 2 s with the success text while the sound, started
                    // just after this, plays.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    playOpenMusic();
                }
            });


        }

        @Override
        public void connectDeviceCallBack(final int result, final int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (result == 0 || -6 == result) {

                    } else if (status == 0) {

                    }

                }
            });

        }

        @Override
        public void scanDeviceCallBack(LEDevice ledevice, int result, int rssi) {
            Log.e(TAG, "ledevice  " + ledevice.getDeviceId());
            // Any reported device sets the flag. It is not checked against the stored list.
            hasScannedDaHaoLock = true;

        }


    }

    /**
     * Plays the door-open sound from a raw resource, reusing one MediaPlayer.
     */
    private void playOpenMusic() {
        /*播放开门的音乐*/

        try {

            // reset returns the player to idle, which setDataSource requires if the player was
            // used before.
            mMediaPlayer.reset();//重置为初始状态
            //设置要播放的文件
            mMediaPlayer.setDataSource(ShortCutActivity.this,
                    Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.door_open));
            // prepare is synchronous and runs on the UI thread here, since it is called from
            // disconnectDeviceCallBack's runnable.
            mMediaPlayer.prepare();//播放之前先准备

            mMediaPlayer.start();//开始播放

        } catch (IOException e) {
            e.printStackTrace();
            // A released player cannot be reset, so a further play in the same screen gets a new one.
            mMediaPlayer.release();//释放资源
            mMediaPlayer = new MediaPlayer();
        }
    }


    /**
     * 根据用户的id去请求用户所在的锁点信息的接口
     */
    public void loadUserAt() {
        Map<String, String> map = new HashMap<>();
        mUser = DataManager.getInstance().getLocalUser();
        // Without a local user or user id, nothing is requested and no message is shown.
        if (mUser == null || mUser.get_id() == null) {
            return;
        }
        map.put("userId", mUser.get_id());
        HttpManager.getInstance().getUserAt(new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Chained request: the user's locations from this reply drive the device-list
                // request in loadBLEDevice.
                UserAt userAt = DataManager.getInstance().getGson().fromJson(jsonObject.toString(), UserAt.class);
                LogUtil.e(DataManager.getInstance().getGson().toJson(userAt.getAllAt()));
                loadBLEDevice(userAt.getAllAt());
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

                ToastUtils.getInstance().showToastS("获取用户所在失败");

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
     * 根据锁的所在点去获取前台开门列表
     *
     * @param atList
     */
    public void loadBLEDevice(ArrayList<String> atList) {
        Map<String, String> map = new HashMap<>();
        // The locations are sent as a JSON array under one filter key. For example, the list a, b
        // becomes the value ["a","b"].
        map.put("filter[at][$in]", DataManager.getInstance().getGson().toJson(atList));
        HttpManager.getInstance().getBleDeviceList(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(s);
                Type type = new TypeToken<ArrayList<BLEDevice>>() {
                }.getType();
                ArrayList<BLEDevice> bleDevices = DataManager.getInstance().getGson().fromJson(s, type);
                // Only a successfully parsed list is stored for initMyLockKeyListStep to read on a
                // later start.
                if (null != bleDevices) {
                    DataManager.getInstance().saveBLEDevicesToLocal(bleDevices);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e(throwable.getMessage() + "");
                ToastUtils.getInstance().showToastS("加载蓝牙设备失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        }, map);
    }
}
