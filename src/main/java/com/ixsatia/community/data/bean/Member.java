/*
 * Read-only house member with six fields and getters only. toString prints four of them, leaving
 * out memberSex and shortname. DataManager keeps lists of it as JSON under a single cache key.
 */
package com.ixsatia.community.data.bean;

/**
 * 房屋成员。house/{id} 中 _id 为用户id；user/{id}/houseMember 中 _id 为房屋id，用户为 memberId
 */
public class Member {
    private String _id;
    private String role;
    private String memberId;
    private String memberName;
    private boolean memberSex;
    private String shortname;

    public String get_id() {
        return _id;
    }

    public String getRole() {
        return role;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public boolean isMemberSex() {
        return memberSex;
    }

    public String getShortname() {
        return shortname;
    }

    @Override
    public String toString() {
        return "Member{_id='" + _id + "', role='" + role + "', memberId='" + memberId + "', memberName='" + memberName + "'}";
    }
}
