/*
 * Wraps a results list whose entries each hold one group id; both classes have getters only.
 */
package com.ixsatia.community.data.bean;

import java.util.List;

/**
 * 门口机声纹组：{results:[{groupId}]}
 */
public class GroupInfo {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String groupId;

        public String getGroupId() {
            return groupId;
        }
    }
}
