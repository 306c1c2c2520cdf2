/*
 * LitePal model for one door-open event. Extending DataSupport lets instances be saved to and
 * queried from LitePal's database, and id is the row id LitePal assigns, which is why it has no
 * setter. The other seven fields are plain get/set properties mapped to columns.
 */
package com.ixsatia.community.data.bean;

import org.litepal.crud.DataSupport;

/**
 * 未能上传的开门记录，保存在本地，下次启动时重新上传
 */
public class OpenRecord extends DataSupport {
    /**
     * Stays 0 until the record has been saved.
     */
    private long id;
    private String device;
    private String deviceType;
    private int type;
    private String user;
    private boolean status;
    private String at;
    private long on;

    public long getId() {
        return id;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public long getOn() {
        return on;
    }

    public void setOn(long on) {
        this.on = on;
    }
}
