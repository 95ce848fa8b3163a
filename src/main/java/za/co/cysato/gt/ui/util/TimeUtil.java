/*
 * Whole-unit differences between two Dates, and a check for clock-time strings.
 */
package za.co.cysato.gt.ui.util;

import java.util.Date;

public class TimeUtil {

    /**
     * Integer division truncates toward zero, and the result is negative when olderDate is the
     * later date.
     */
    public static int getTimeDiffHours(Date olderDate, Date newerDate){
        return (int) ((newerDate.getTime() - olderDate.getTime()) / (1000 * 60 * 60));
    }

    public static int getTimeDiffMinutes(Date olderDate, Date newerDate){
        return (int) ((newerDate.getTime() - olderDate.getTime()) / (1000 * 60));
    }

    public static int getTimeDiffSeconds(Date olderDate, Date newerDate){
        return (int) ((newerDate.getTime() - olderDate.getTime()) / (1000));
    }

    /**
     * Minutes left after removing whole hours, e.g. 135 minutes gives 15.
     */
    public static int getTimeDiffMinutesModded(Date olderDate, Date newerDate){
        return getTimeDiffMinutes(olderDate, newerDate) % 60;
    }

    public static int getTimeDiffSecondsModded(Date olderDate, Date newerDate){
        return getTimeDiffSeconds(olderDate, newerDate) % 60;
    }

    /**
     * Accepts H:mm or HH:mm with an optional :ss and hours 0 to 23, e.g. 9:05 or 23:59:59; null
     * gives false.
     */
    public static boolean isTimeString(String time){
        return time != null ? time.matches("^(20|21|22|23|[01]\\d|\\d)(([:][0-5]\\d){1,2})$") : false;
    }

}
