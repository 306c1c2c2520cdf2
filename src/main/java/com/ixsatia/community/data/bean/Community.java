/*
 * Serializable record of one community's id and name, with a toString that prints both for
 * logging.
 */
package com.ixsatia.community.data.bean;

import java.io.Serializable;

/**
 * 小区
 */
public class Community implements Serializable {
    private String _id;
    private String name;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Community{_id='" + _id + "', name='" + name + "'}";
    }
}
