// Stand-in for the Bluetooth door-lock SDK's device record, written from this app's calls: id, password, signal.
package com.dh.bluelock.object;

public class LEDevice {
    private String deviceId;
    private String devicePsw;
    private int rssi;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevicePsw() {
        return devicePsw;
    }

    public void setDevicePsw(String devicePsw) {
        this.devicePsw = devicePsw;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "LEDevice{" + deviceId + ", rssi=" + rssi + "}";
    }
}
