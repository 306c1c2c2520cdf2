/*
 * Serializable record of a building's id, name and shortname; only shortname can be changed after
 * creation, for example to relabel it when it stands for a house.
 */
package com.ixsatia.community.data.bean;

import java.io.Serializable;

/**
 * 楼栋（选择房屋时也用于房屋）
 */
public class Building implements Serializable {
    private String _id;
    private String name;
    private String shortname;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }
}
