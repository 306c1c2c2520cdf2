/*
 * Formats the current date as yyyy-MM-dd with Locale.US, so digits stay ASCII whatever the device
 * locale is.
 */
package com.ixsatia.community.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateTimeUtil {

    /**
     * 今天的日期 yyyy-MM-dd，与日期选择器 WheelMain.getTime() 的格式相同，可按字符串比较
     */
    public static String getSystemDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
