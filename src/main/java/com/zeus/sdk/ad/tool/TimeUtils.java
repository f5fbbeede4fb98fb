/*
 * Reads the current hour from a calendar in the default time zone.
 */
package com.zeus.sdk.ad.tool;

import java.util.Calendar;

public class TimeUtils {

    /**
     * The hour of day, 0-23.
     */
    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
