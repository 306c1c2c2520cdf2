/*
 * Read-only record of one door device. DataManager stores lists of it as JSON and matches
 * getAccount against the id the lock reports. toString leaves out pwd.
 */
package com.ixsatia.community.data.bean;

/**
 * 蓝牙门禁设备，account 为锁上报的设备id
 */
public class BLEDevice {
    private String _id;
    private String account;
    private String pwd;
    private String at;

    public String get_id() {
        return _id;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getAt() {
        return at;
    }

    @Override
    public String toString() {
        return "BLEDevice{_id='" + _id + "', account='" + account + "', at='" + at + "'}";
    }
}
