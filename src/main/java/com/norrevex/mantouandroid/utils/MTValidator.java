/*
 * Static, null-tolerant format checks built on precompiled patterns. Each check requires the whole
 * string to match, not just a substring.
 */
package com.norrevex.mantouandroid.utils;

import java.util.regex.Pattern;

/**
 * 格式校验工具类
 */
public final class MTValidator {

    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
    // 11位手机号, 以1开头
    private static final Pattern MOBILE = Pattern.compile("1[0-9]{10}");
    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    private MTValidator() {
    }

    /**
     * 是否全是数字, null 和 "" 返回 false
     */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        // Only the email check trims its input, so surrounding spaces are accepted here but
        // rejected by the other two checks.
        return str != null && EMAIL.matcher(str.trim()).matches();
    }
}
