/*
 * Formats amounts to two decimals with Locale.US, so the separator is always a dot.
 */
package com.c3.jbz.util;

import java.util.Locale;

/**
 * 金额格式化
 */
public class DecimalUtil {

    /** 保留两位小数，如 12.5 -> "12.50" */
    public static String doubleToString(double num) {
        return String.format(Locale.US, "%.2f", num);
    }
}
