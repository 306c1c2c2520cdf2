/*
 * Reply holder for one default house id, plus two static fields shared process-wide and kept apart
 * from any instance.
 */
package com.ixsatia.community.data.bean;

/**
 * user/{id}/defaultHouse 的返回：{defaultHouse}
 */
public class DefaultHouseBack {
    public static String defaultHouseId;
    public static String defaultCommunityName;

    private String defaultHouse;

    public String getDefaultHouse() {
        return defaultHouse;
    }
}
