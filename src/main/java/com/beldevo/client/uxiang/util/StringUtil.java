/*
 * Null-tolerant string helpers: blank and empty checks, a null-to-empty conversion, and extraction
 * of the first number in a text through one shared precompiled pattern.
 */
package com.beldevo.client.uxiang.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * Digits with an optional fraction, so "满9.9元" yields "9.9"; a minus sign or a leading dot is
     * never part of the match.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    /**
     * null, 空串或只有空白字符时返回true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * null或空串时返回true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null返回空串, 其他用String.valueOf
     */
    public static String toString(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    /**
     * 取出字符串中的第一个数字, 例如 "满99元包邮" 返回 "99"; 没有数字时返回空串
     */
    public static String getNum(String str) {
        if (str == null) {
            return "";
        }
        Matcher matcher = NUMBER.matcher(str);
        return matcher.find() ? matcher.group() : "";
    }
}
