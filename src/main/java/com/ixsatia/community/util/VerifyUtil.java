/*
 * Checks that a string is exactly 11 digits, starts with 1 and has 3 to 9 second; e.g.
 * "13812345678" passes, "12812345678" fails, and null gives false.
 */
package com.ixsatia.community.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class VerifyUtil {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为11位大陆手机号
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
