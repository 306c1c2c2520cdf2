// Stand-in for the Bluetooth door-lock SDK's result callback base, written from this app's calls: the app overrides
// the methods it needs; every method here does nothing.
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

public class BlueLockPubCallBackBase {
    /** A lock was seen during the scan. */
    public void scanDeviceCallBack(LEDevice device, int status, int rssi) {
    }

    public void connectDeviceCallBack(int result, int status) {
    }

    /** 0 opened (ids[0] = the lock's id), -6 wrong password, -9 no key lock in range. */
    public void openCloseDeviceCallBack(int result, int battery, String... ids) {
    }

    public void disconnectDeviceCallBack(int result, int status) {
    }
}
