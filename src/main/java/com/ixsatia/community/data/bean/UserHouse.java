/*
 * Nested read-only wrapper for a results list whose entries carry only a house _id.
 */
package com.ixsatia.community.data.bean;

import java.util.List;

/**
 * user/{id}/house 的返回：{results:[{_id}]}
 */
public class UserHouse {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String _id;

        public String get_id() {
            return _id;
        }
    }
}
