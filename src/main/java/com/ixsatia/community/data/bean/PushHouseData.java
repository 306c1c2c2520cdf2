/*
 * Mutable holder for the four strings sent about a join request: the requester's id and name, and
 * the house's id and shortname. Unlike the read-only beans it has a setter for each field, so it
 * can be built in code as well as parsed. toString prints all four for logs.
 */
package com.ixsatia.community.data.bean;

/**
 * 申请加入房屋时推送给户主的数据
 */
public class PushHouseData {
    private String shortname;
    private String fromUserId;
    private String fromUserName;
    private String houseId;

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    @Override
    public String toString() {
        return "PushHouseData{shortname='" + shortname + "', fromUserId='" + fromUserId + "', fromUserName='"
                + fromUserName + "', houseId='" + houseId + "'}";
    }
}
