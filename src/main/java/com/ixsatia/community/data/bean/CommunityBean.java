/*
 * Holds only a community name; there is no setter.
 */
package com.ixsatia.community.data.bean;

/**
 * community?filter[_id][$regex] 返回数组中的小区
 */
public class CommunityBean {
    private String name;

    public String getName() {
        return name;
    }
}
