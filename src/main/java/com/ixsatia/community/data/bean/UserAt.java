/*
 * Holds one list of location ids behind a getter; no order or uniqueness is enforced.
 */
package com.ixsatia.community.data.bean;

import java.util.ArrayList;

/**
 * 用户所在位置（房屋、楼栋、小区）的id
 */
public class UserAt {
    private ArrayList<String> allAt;

    public ArrayList<String> getAllAt() {
        return allAt;
    }
}
