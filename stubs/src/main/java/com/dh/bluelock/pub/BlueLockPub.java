// Stand-in for the Bluetooth door-lock SDK's entry point, written from this app's calls. The locks "in range" are
// set by a run: the system property bluelock.inRange=<id>:<pwd>[:<rssi>[:<battery>]],... or setLocksInRange(String)
// (stand-in-only). oneKeyOpenDevice reports every lock in range to scanDeviceCallBack, then opens the first one whose
// id is in the key list (setLockMode 1 or 3) if the password matches; results go to the added callbacks on the main
// thread: 0 opened (connect, open, disconnect), -6 wrong password, -9 no key lock in range or Bluetooth off.
package com.dh.bluelock.pub;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlueLockPub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_WRONG_PASSWORD = -6;
    public static final int RESULT_NOT_FOUND = -9;
    public static final int INIT_NO_ADAPTER = -1;
    public static final int INIT_BLUETOOTH_OFF = -2;

    private static BlueLockPub instance;
    private static volatile String locksInRange;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BlueLockPubCallBackBase> callbacks = new CopyOnWriteArrayList<>();
    private final List<LEDevice> keys = new ArrayList<>();

    public static synchronized BlueLockPub bleLockInit(Context context) {
        if (instance == null) instance = new BlueLockPub();
        return instance;
    }

    /** Stand-in only: the locks in range, same format as the bluelock.inRange property; null goes back to it. */
    public static void setLocksInRange(String spec) {
        locksInRange = spec;
    }

    public int bleInit(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return INIT_NO_ADAPTER;
        return adapter.isEnabled() ? 0 : INIT_BLUETOOTH_OFF;
    }

    public void addResultCallBack(BlueLockPubCallBackBase cb) {
        if (cb != null && !callbacks.contains(cb)) callbacks.add(cb);
    }

    public void removeResultCallBack(BlueLockPubCallBackBase cb) {
        callbacks.remove(cb);
    }

    /** Modes 1 and 3 load the key list, 2 clears it (stops key scanning), others keep it. */
    public synchronized void setLockMode(int mode, List<LEDevice> list, boolean flag) {
        if (mode == 2) {
            keys.clear();
        } else if ((mode == 1 || mode == 3) && list != null) {
            keys.clear();
            keys.addAll(list);
        }
    }

    public void oneKeyOpenDevice(Object a, Object b, Object c) {
        final List<LEDevice> seen = new ArrayList<>();
        final List<Integer> battery = new ArrayList<>();
        int result = RESULT_NOT_FOUND;
        LEDevice target = null;
        int targetBattery = 0;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            parse(seen, battery);
            synchronized (this) {
                for (int i = 0; i < seen.size() && target == null; i++) {
                    LEDevice lock = seen.get(i);
                    for (LEDevice key : keys) {
                        if (lock.getDeviceId().equals(key.getDeviceId())) {
                            target = lock;
                            if (lock.getDevicePsw().equals(key.getDevicePsw())) {
                                result = RESULT_OK;
                                targetBattery = battery.get(i);
                                break;
                            }
                            result = RESULT_WRONG_PASSWORD;
                        }
                    }
                }
            }
        }
        final int code = result;
        final int level = targetBattery;
        final String id = target == null ? null : target.getDeviceId();
        main.post(new Runnable() {
            @Override
            public void run() {
                for (LEDevice lock : seen) {
                    LEDevice reported = new LEDevice();
                    reported.setDeviceId(lock.getDeviceId());
                    reported.setRssi(lock.getRssi());
                    for (BlueLockPubCallBackBase cb : callbacks) cb.scanDeviceCallBack(reported, 0, lock.getRssi());
                }
                if (id != null) {
                    for (BlueLockPubCallBackBase cb : callbacks) cb.connectDeviceCallBack(0, 0);
                }
                String[] ids = id == null ? new String[0] : new String[]{id};
                for (BlueLockPubCallBackBase cb : callbacks) cb.openCloseDeviceCallBack(code, level, ids);
                if (code == RESULT_OK) {
                    for (BlueLockPubCallBackBase cb : callbacks) cb.disconnectDeviceCallBack(0, 0);
                }
            }
        });
    }

    private static void parse(List<LEDevice> locks, List<Integer> battery) {
        String spec = locksInRange != null ? locksInRange : System.getProperty("bluelock.inRange", "");
        for (String item : spec.split(",")) {
            String[] f = item.trim().split(":");
            if (f.length < 2 || f[0].isEmpty()) continue;
            LEDevice lock = new LEDevice();
            lock.setDeviceId(f[0]);
            lock.setDevicePsw(f[1]);
            lock.setRssi(f.length > 2 ? Integer.parseInt(f[2].trim()) : -60);
            locks.add(lock);
            battery.add(f.length > 3 ? Integer.parseInt(f[3].trim()) : 100);
        }
    }
}
