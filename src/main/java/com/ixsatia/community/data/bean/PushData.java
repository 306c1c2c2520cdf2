/*
 * Two-string envelope with getters only; data is JSON text that callers must parse a second time,
 * and toString prints both fields.
 */
package com.ixsatia.community.data.bean;

/**
 * 自定义推送消息：{action, data}，data 为 JSON 字符串
 */
public class PushData {
    private String action;
    private String data;

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PushData{action='" + action + "', data='" + data + "'}";
    }
}
