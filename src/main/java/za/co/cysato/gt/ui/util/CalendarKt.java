/*
 * Calendar helpers that classify a day as weekday or weekend, format the gap between two times in
 * hours and minutes, and overwrite a calendar's hour and minute.
 */
package za.co.cysato.gt.ui.util;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class CalendarKt {
	public static final int getDayType(Calendar calendar) {
		Intrinsics.checkParameterIsNotNull(calendar, "$receiver");
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Monday to Friday give 1; Saturday and Sunday give 0.
		return day != Calendar.SATURDAY && day != Calendar.SUNDAY ? 1 : 0;
	}

	public static final String formatTimeDifference(Calendar time, Calendar calendar) {
		String formatted;
		Intrinsics.checkParameterIsNotNull(time, "$receiver");
		Intrinsics.checkParameterIsNotNull(calendar, "calendar");
		// The result is positive when time is later than calendar.
		long duration = time.getTime().getTime() - calendar.getTime().getTime();
		long diffHours = TimeUnit.MILLISECONDS.toHours(duration);
		long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(duration);
		long absHours = Math.abs(diffHours);
		// diffMinutes holds the whole span, not the remainder, so the hours are subtracted below.
		// For 90 minutes: absHours 1, diffMinutes 90, result "1 h 30 mins". A gap of under one
		// minute in either direction gives "Now".
		diffMinutes = Math.abs(diffMinutes);
		String result = "";
		if(absHours != 0L) {
			result = result + absHours + " h ";
		}

		if(diffMinutes != 0L) {
			formatted = result + (diffMinutes - absHours * 60) + " mins";
		} else if(absHours == 0L) {
			formatted = "Now";
		} else {
			formatted = result;
		}

		return formatted;
	}

	public static final Calendar setTimeOfDay(Calendar calendar, Date time) {
		Intrinsics.checkParameterIsNotNull(calendar, "$receiver");
		Intrinsics.checkParameterIsNotNull(time, "time");
		Calendar timeOfDay = Calendar.getInstance();
		timeOfDay.setTime(time);
		// Only the hour and minute are copied; seconds and milliseconds keep calendar's values.
		// calendar is changed in place and returned.
		calendar.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
		return calendar;
	}
}
