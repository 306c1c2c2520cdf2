/*
 * Read-only record of one visitor appointment: five string fields with getters and no setters, and
 * a toString that prints all five, the visitor code included.
 */
package com.ixsatia.community.data.bean;

/**
 * 访客预约，code 为访客密码
 */
public class Appointment {
    private String _id;
    private String code;
    private String houseId;
    private String shortname;
    private String time;

    public String get_id() {
        return _id;
    }

    public String getCode() {
        return code;
    }

    public String getHouseId() {
        return houseId;
    }

    public String getShortname() {
        return shortname;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Appointment{_id='" + _id + "', code='" + code + "', houseId='" + houseId + "', shortname='"
                + shortname + "', time='" + time + "'}";
    }
}
