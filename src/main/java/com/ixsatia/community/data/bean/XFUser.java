/*
 * Serializable voiceprint user with a name and a map from group id to display name.
 * getGroup_Hashlist replaces a null map with an empty one, so callers can add entries without a
 * null check.
 */
package com.ixsatia.community.data.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 讯飞声纹用户及其加入的组（组id -> 显示名）
 */
public class XFUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;
    private HashMap<String, String> group_Hashlist = new HashMap<>();

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public HashMap<String, String> getGroup_Hashlist() {
        if (group_Hashlist == null) {
            group_Hashlist = new HashMap<>();
        }
        return group_Hashlist;
    }
}
