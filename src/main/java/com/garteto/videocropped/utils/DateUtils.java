/*
 * Reports whether a date is day 1 of its month, using Calendar.getInstance's default time zone and
 * locale.
 */
package com.garteto.videocropped.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {


    public static boolean isFirstDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Prints the zero-based month to standard output; the result does not depend on it.
        System.out.println(calendar.get(Calendar.MONTH));

        return calendar.get(Calendar.DAY_OF_MONTH) == 1;
    }

}
