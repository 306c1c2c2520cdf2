package com.ixsatia.community.data;

/**
 * 全局配置
 */
public class Config {
    /**
     * 云之讯登录token，未登录时为空串
     */
    public static String token = "";
}
