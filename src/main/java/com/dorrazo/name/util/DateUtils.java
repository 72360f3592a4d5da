/*
 * Formats epoch milliseconds in the default time zone; for example, 0 in UTC gives 1970-01-01
 * 00:00:00.
 */
package com.dorrazo.name.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * 毫秒时间戳转 yyyy-MM-dd HH:mm:ss
     */
    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
