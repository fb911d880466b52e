/*
 * Formats chat timestamps with DateUtils.formatSameDayTime against the current clock on each call,
 * so the same timestamp switches from a time to a date once midnight passes.
 */
package com.valravex.app.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;

/**
 * Dates as the chat screens show them
 */
public class TimeUtils {

    /**
     * Only the time for a moment of today, otherwise only the date, both in the short form of the
     * device's locale (e.g. "17:05" or "3/07/14")
     */
    public static String formatDate(long timeInMillis) {
        return DateUtils.formatSameDayTime(timeInMillis, System.currentTimeMillis(),
                DateFormat.SHORT, DateFormat.SHORT).toString();
    }
}
