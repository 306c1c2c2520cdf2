/*
 * Current-user record that DataManager.setLocalUser stores as JSON. The identity fields _id,
 * mobile and name are read-only, while nickname, sex, voiceCheck and houses have setters, so the
 * app can change a copy and store it again. toString prints every field, the mobile number
 * included.
 */
package com.ixsatia.community.data.bean;

import java.util.ArrayList;

/**
 * 用户，houses 为本地从 user/{id}/house 填入的房屋id
 */
public class User {
    private String _id;
    private String mobile;
    private String name;
    private String nickname;
    private boolean sex;
    private boolean voiceCheck;
    /**
     * Holds house ids only; the House rows themselves are kept in DataManager's database.
     */
    private ArrayList<String> houses;

    public String get_id() {
        return _id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isSex() {
        return sex;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    public boolean isVoiceCheck() {
        return voiceCheck;
    }

    public void setVoiceCheck(boolean voiceCheck) {
        this.voiceCheck = voiceCheck;
    }

    public ArrayList<String> getHouses() {
        return houses;
    }

    public void setHouses(ArrayList<String> houses) {
        this.houses = houses;
    }

    @Override
    public String toString() {
        return "User{_id='" + _id + "', mobile='" + mobile + "', name='" + name + "', nickname='" + nickname
                + "', sex=" + sex + ", voiceCheck=" + voiceCheck + ", houses=" + houses + "}";
    }
}
