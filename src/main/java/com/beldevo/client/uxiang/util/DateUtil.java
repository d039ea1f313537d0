package com.beldevo.client.uxiang.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类. The server sends dates as "yyyy-MM-dd HH:mm:ss"; they are shown as
 * "yyyy-MM-dd HH:mm".
 */
public class DateUtil {

    private static final String PARSE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String SHOW_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * 格式化显示日期, null返回空串
     */
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(SHOW_PATTERN).format(date);
    }

    /**
     * 解析服务器返回的日期, 失败时返回null
     */
    public static Date parseNoException(String str) {
        if (StringUtil.isBlank(str)) {
            return null;
        }
        try {
            return new SimpleDateFormat(PARSE_PATTERN).parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
