/*
 * Formats a Date with a caller-given pattern in the default locale and time zone.
 */
package com.dorrazo.name.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
    /**
     * Date转字符串
     */
    public static String parseDate(String format, Date date) {
        return new SimpleDateFormat(format).format(date);
    }
}
