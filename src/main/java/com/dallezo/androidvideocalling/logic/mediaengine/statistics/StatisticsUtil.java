/*
 * Formatting and summing helpers for statistics, where -1 (INT_NAN) marks a missing int and NaN a
 * missing double, and both format as "N/A".
 */
package com.dallezo.androidvideocalling.logic.mediaengine.statistics;

import java.util.Locale;

public class StatisticsUtil
{
    public static final double DOUBLE_NAN = Double.NaN;
    public static final int INT_NAN = -1;
    private static final String NA_STRING = "N/A";
    
    public static String formatDoubleValue(double value)
    {
        // Uses the default locale, so the decimal separator follows the device settings, e.g.
        // "1.50" or "1,50".
        return Double.isNaN(value) ? NA_STRING : String.format(Locale.getDefault(), "%.2f", value);
    }
    
    public static String formatIntegerValue(int value)
    {
        return value == INT_NAN ? NA_STRING : Integer.toString(value);
    }
    
    public static String formatStringValue(String value)
    {
        return value == null ? NA_STRING : value;
    }
    
    public static int sum(int hs, int rs)
    {
        // Missing operands are skipped: sum(-1, 5) is 5, sum(3, 4) is 7, and sum(-1, -1) stays -1.
        return hs == INT_NAN ? rs : (rs == INT_NAN ? hs : hs + rs);
    }
}
