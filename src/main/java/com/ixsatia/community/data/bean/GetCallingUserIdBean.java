/*
 * Nested read-only holders for a result list whose entries carry just a name; neither class has
 * setters.
 */
package com.ixsatia.community.data.bean;

import java.util.List;

/**
 * 呼叫方名称：{result:[{name}]}
 */
public class GetCallingUserIdBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
