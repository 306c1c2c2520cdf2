/*
 * Read-only wrapper whose result entries each hold one login token; DataManager stores the whole
 * object as JSON under one key.
 */
package com.ixsatia.community.data.bean;

import java.util.List;

/**
 * 云之讯账号：{result:[{loginToken}]}
 */
public class YZXUserInfo {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String loginToken;

        public String getLoginToken() {
            return loginToken;
        }
    }
}
