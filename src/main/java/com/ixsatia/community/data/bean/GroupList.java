/*
 * Nested read-only mirror of a reply with a state string and a results object, which holds one
 * voiceprint user and that user's list of groups. Every level has only getters, so callers reach
 * group ids through getResults and then getGroups.
 */
package com.ixsatia.community.data.bean;

import java.util.List;

/**
 * 声纹用户及其所在组：{state, results:{user:{voiceUserId}, groups:[{groupId}]}}
 */
public class GroupList {
    private String state;
    private ResultsBean results;

    public String getState() {
        return state;
    }

    public ResultsBean getResults() {
        return results;
    }

    public static class ResultsBean {
        private UserBean user;
        private List<GroupsBean> groups;

        public UserBean getUser() {
            return user;
        }

        public List<GroupsBean> getGroups() {
            return groups;
        }

        public static class UserBean {
            private String voiceUserId;

            public String getVoiceUserId() {
                return voiceUserId;
            }
        }

        /**
         * Same shape as GroupInfo.ResultsBean but a distinct class, so the two are not
         * interchangeable.
         */
        public static class GroupsBean {
            private String groupId;

            public String getGroupId() {
                return groupId;
            }
        }
    }
}
