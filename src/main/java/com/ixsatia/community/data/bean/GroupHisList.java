/*
 * Serializable, insertion-ordered map from group id to display name; adding an existing id
 * replaces its name but keeps its original position.
 */
package com.ixsatia.community.data.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 加入过的声纹组记录（组id -> 显示名）
 */
public class GroupHisList implements Serializable {
    private static final long serialVersionUID = 1L;

    private LinkedHashMap<String, String> hisList = new LinkedHashMap<>();

    public void addHisItem(String groupId, String name) {
        hisList.put(groupId, name);
    }
}
